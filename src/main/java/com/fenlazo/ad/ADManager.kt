/*
 * Fetches an ad configuration and turns it into in-memory lookup tables, then routes each
 * placement's load, ready, show, release and banner requests to the AdMob ad classes. The config
 * comes from a server request; if that fails, it comes from a copy saved by an earlier run, and if
 * there is none, from a bundled asset. Every path ends in parseData, which indexes each group by
 * placement, channel and type, marks groups that contain "tier" units as layered, and can save the
 * result and start the AdMob SDK. Until one of these paths has finished, every placement-based
 * call finds no group and does nothing or returns false/null. A GAID is fetched in the background
 * and read by the level-tracking call.
 */
package com.fenlazo.ad

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

import com.fenlazo.AppUtil
import com.fenlazo.BaseApp
import com.fenlazo.DateUtils
import com.fenlazo.DevicesUtil
import com.fenlazo.SdkConfig
import com.fenlazo.SpUtil
import com.fenlazo.ad.admob.AdmobAdManager
import com.fenlazo.ad.admob.AdmobBannerAd
import com.fenlazo.ad.admob.AdmobHybridBannerAd
import com.fenlazo.ad.admob.AdmobInterstitialAd
import com.fenlazo.ad.admob.AdmobMediationLayerHelper
import com.fenlazo.ad.admob.AdmobNativeAd
import com.fenlazo.ad.admob.AdmobOpend
import com.fenlazo.ad.admob.AdmobRewardAd
import com.fenlazo.ad.admob.CollapsibleBannerManager
import com.fenlazo.ad.bean.ADData
import com.fenlazo.ad.bean.BaseGroup
import com.fenlazo.ad.bean.Mediation
import com.fenlazo.ad.bean.PlacementUnit
import com.fenlazo.ad.net.ApiFactory
import com.fenlazo.ad.ump.UmpManager
import com.fenlazo.ad.utils.AdSpUtil
import com.fenlazo.ad.utils.ReportConfig
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.ad.utils.UserSignalExtrasManager
import com.fenlazo.util.ConfigUtil
import com.fenlazo.util.log.LogUtil
import com.google.android.gms.ads.AdSize
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.track.TrackUtils

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

import java.lang.ref.WeakReference

/**
 *
 * desc   : 广告管理类
 */
class ADManager private constructor() {
    // 存储广告平台和key的映射
    private val mediationAdUnitIdMap by lazy { HashMap<String, HashMap<String, ArrayList<String>>>() }

    // 存储placement广告位置和对应信息的映射
    private val placementTagAdUnitIdMap by lazy { HashMap<String, BaseGroup>() }

    /**
     * Group type to the units of type "tier" in that type's groups, in config order. Only
     * parseData adds to it, and getMediationLayer exposes it.
     */
    private val mediationLayerMap: MutableMap<String, MutableList<PlacementUnit>> by lazy {
        LinkedHashMap<String, MutableList<PlacementUnit>>()
    }

    /**
     * Placement tag to whether its group is layered. Banner creation reads it to decide whether to
     * swap the configured unit id for the layer id from AdmobMediationLayerHelper.
     */
    private val layerPlacementMap by lazy {
        LinkedHashMap<String, Boolean>()
    }

    /**
     * Every unit id, plain or "tier", of every layered group, each mapped to true. Ids of groups
     * that are not layered are never added.
     */
    private val layerUnitIdMap by lazy {
        LinkedHashMap<String, Boolean>()
    }

    companion object {
        /**
         * The constructor is private, so this lazily built, synchronized instance is the only
         * ADManager there is.
         */
        val asInstance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ADManager()
        }
    }
    /**
     * mode and testDeviceId are stored in SdkConfig before the request starts, so the config parse
     * and the later loads already see them. A mode of 2 makes loadAd report the layer ids.
     */
    fun initAd(context: Context, mode: Int = 0,testDeviceId: String="") {
        //SDK调试模式，2：Layer排查模式
        SdkConfig.adMode = mode
        SdkConfig.testDeviceId = testDeviceId
        // When no install time is stored, the current time is used. differentDays then gets the
        // same instant for both arguments.
        val installedDate =
            SpUtil.intance.getLong("user_installed_time", System.currentTimeMillis())

        requestServiceConfig(context, BaseApp.mUserId,installedDate)
        // Runs after the config request has started and does not wait for it. GAID stays as before
        // until the callback arrives.
        GetGAID(context)
    }

    // 定义变量存储 GAID
    var GAID  = ""
    private fun GetGAID(context: Context){
        //调用获取GAID
        GaidHelper.getGaid(context, object : GaidHelper.GaidCallback {
            override fun onGaidReceived(gaid: String?) {
                LogUtil.d("SDK-AD", "GAID: $gaid")
                // A null GAID is stored as an empty string. On error the field keeps whatever
                // value it had.
                GAID=gaid ?: ""
            }

            override fun onError(error: String?) {
                // 处理错误情况
                LogUtil.d("SDK-AD", "GAID Error: $error")
            }
        })
    }

    /**
     * 请求广告配置服务器
     */
    fun requestServiceConfig(
        context: Context,
        userId: String,
        timeMill: Long,
        autoInitSDK: Boolean = true,
        autoLoadAd: Boolean = false
    ) {
        val contextRef = WeakReference<Context>(context)
        val versionName = AppUtil.getAppVersionName(context)
        // Falls back to "US" when the weak reference yields no context. The code is sent to the
        // server upper-cased.
        val countryCode =
            contextRef.get()?.let { DevicesUtil.getDeviceCountryCode(it) } ?: "US"
        // Passed to the server as a decimal string of the day difference between install time and
        // now.
        val differentDays = DateUtils.differentDays(timeMill, System.currentTimeMillis())

        UserSignalExtrasManager.initExtras()

        val productId= ConfigUtil.getManifestValue(context, "SDK-ProductId")
        ApiFactory().adApi
            .getADConfig(productId, userId, countryCode.uppercase(), versionName, differentDays.toString())
            .subscribeOn(Schedulers.io())
            // The maps are filled on the main thread, where the ads read them.
            .observeOn(Schedulers.from(Dispatchers.Main.asExecutor()))
            .subscribe({ adData ->
                LogUtil.d("SDK-AD", "请求服务器广告配置成功")
                // The server path reports success with 1. The saved-config path and the
                // bundled-asset path both report 0.
                ReportUtil.reportUserProperty(adData.tag)
                reportSdkRequest(1)
                // isInActivity is true only when the context passed in is an Activity. In the
                // shown code it is forwarded down to initThirdSdk.
                parseData(context, adData, autoInitSDK, context is Activity, autoLoadAd)
            }, { error ->
                error.run {
                    LogUtil.d("SDK-AD", " Thread = ${Thread.currentThread().name} -->request error $this")
                }
                // Reads the full config JSON that parseData saved the last time it ran with
                // autoInitSDK on.
                val adConfigSp = AdSpUtil.instance.getString("mediationConfig", "")
                if (adConfigSp.isNotEmpty()) {
                    LogUtil.d("SDK-AD", "load sp")
                    // This path rebuilds every map from the saved config with parseData, then
                    // restores mediationAdUnitIdMap and placementTagAdUnitIdMap from the copies
                    // saved by parseData.
                    initDataFromSpOrFile(context, adConfigSp, autoInitSDK, context is Activity, autoLoadAd)
                    // The 0 is reported after the restore returns, even if the restore stopped
                    // early because of an exception.
                    reportSdkRequest(0)
                }else{
                    LogUtil.d("SDK-AD", "load local config")
                    // With no saved config at all, the bundled asset is the last source tried.
                    loadLocalAdConfig(context, autoInitSDK, context is Activity, autoLoadAd)
                }
            })
    }

    /**
     * 存储广告配置
     */
    private fun parseData(context: Context, adData: ADData, autoInitSDK: Boolean, isInActivity: Boolean, autoLoadAd: Boolean) {
        // The first pass over the units only sets isLayer. The second pass reads group.isLayer for
        // every unit, so the flag must be final before it starts, or plain units listed before the
        // tier unit would miss layerUnitIdMap. Each group must have a non-null units list, or
        // units!! throws.
        adData.groups.forEach { group ->
            group.units!!.forEach { unit ->
                if (unit.type == "tier") {  //分层
                    group.isLayer = true
                }
            }
            // A plain unit (null or empty type) goes to mediationAdUnitIdMap under channel then
            // group type. A "tier" unit goes to mediationLayerMap under group type. Units of any
            // other type reach neither map. Example: a "reward" group with units a (Admob, plain)
            // and b (Admob, tier) gives {Admob:{reward:[a]}} and {reward:[b]}, and layerUnitIdMap
            // gets both a and b.
            group.units!!.forEach {
                if (it.type.isNullOrEmpty()) {
                    if (mediationAdUnitIdMap[it.channel].isNullOrEmpty()){
                        mediationAdUnitIdMap[it.channel] = hashMapOf()
                    }

                    // isNullOrEmpty also swaps an existing empty list for a new empty one, which
                    // holds the same contents, so the add below always has a list.
                    if (mediationAdUnitIdMap[it.channel]?.get(group.type).isNullOrEmpty()){
                        mediationAdUnitIdMap[it.channel]?.put(group.type,arrayListOf())
                    }
                    mediationAdUnitIdMap[it.channel]?.get(group.type)?.add(it.unitId)
                } else if (it.type == "tier") { // 分层存储
                    if (mediationLayerMap[group.type].isNullOrEmpty()) {
                        mediationLayerMap[group.type] = arrayListOf()
                    }
                    mediationLayerMap[group.type]?.add(it)
                }
                // Runs for plain, tier and any other unit type alike, as long as the group is
                // layered.
                if(group.isLayer){
                    layerUnitIdMap[it.unitId] = true
                }
            }
            // Blank placement tags are skipped. If two groups list the same tag, the later group
            // replaces the earlier one in both placement maps.
            group.placements.forEach {
                if (it.isNotBlank()) {
                    placementTagAdUnitIdMap[it] = group
                    layerPlacementMap[it] = group.isLayer
                }
            }
        }
        // Only this branch starts the SDK and saves anything. The restore path calls parseData
        // with false so it can start the SDK itself after swapping in the saved maps.
        if (autoInitSDK) {
            if (adData.mediations.isNotEmpty()) {
                adData.mediations.forEach {
                    initThirdSdk(context, it, isInActivity, autoLoadAd)
                }
            }
            // The whole config is saved, along with the two unit maps (each only when it is
            // non-empty). requestServiceConfig reads the config back on a network failure, and
            // initDataFromSpOrFile reads the maps back.
            AdSpUtil.instance.putString("mediationConfig", Gson().toJson(adData))
            if (mediationAdUnitIdMap.isNotEmpty()) {
                AdSpUtil.instance
                    .putString("mediationAdUnitIdList", Gson().toJson(mediationAdUnitIdMap))
            }
            if (placementTagAdUnitIdMap.isNotEmpty()) {
                AdSpUtil.instance
                    .putString("placementAdUnitIdList", Gson().toJson(placementTagAdUnitIdMap))
            }
            // The same three keys are removed from the SpUtil store, so the config is kept only in
            // AdSpUtil.
            if (SpUtil.intance.contains("mediationConfig")) {
                SpUtil.intance.remove("mediationConfig")
            }
            if (SpUtil.intance.contains("mediationAdUnitIdList")) {
                SpUtil.intance.remove("mediationAdUnitIdList")
            }
            if (SpUtil.intance.contains("placementAdUnitIdList")) {
                SpUtil.intance.remove("placementAdUnitIdList")
            }
        }
    }
    /**
     * 从SharedPreferences中获取广告数据
     */
    private fun initDataFromSpOrFile(context: Context, adDataStr: String, autoInitSDK: Boolean, isInActivity: Boolean, autoLoadAd: Boolean) {
        // Any exception, such as malformed JSON, ends this method silently. The maps keep whatever
        // was filled before the throw, and no SDK is started.
        try {
            val adData = Gson().fromJson(adDataStr, ADData::class.java)
            ReportUtil.reportUserProperty(adData.tag)
            // parseData fills all five maps first. The two maps saved as JSON are then overwritten
            // below with their saved copies, while the layer maps keep what parseData just
            // derived.
            parseData(context, adData, false, isInActivity, autoLoadAd)
            val mediationAdUnitIdListSp = AdSpUtil.instance.getString("mediationAdUnitIdList", "")
            if (mediationAdUnitIdListSp.isNotEmpty()) {
                val stringMapType = object : TypeToken<HashMap<String, HashMap<String, ArrayList<String>>>>() {}.type
                // The TypeToken keeps the nested generic types, so Gson builds real HashMaps and
                // ArrayLists instead of its default map types.
                val mediationAdUnitIdListSpMap: HashMap<String, HashMap<String, ArrayList<String>>> = Gson().fromJson(mediationAdUnitIdListSp, stringMapType)
                // clear then putAll replaces, rather than merges, the entries that parseData just
                // built.
                mediationAdUnitIdMap.clear()
                mediationAdUnitIdMap.putAll(mediationAdUnitIdListSpMap)
            }
            val placementAdUnitIdListSp = AdSpUtil.instance.getString("placementAdUnitIdList")
            if (placementAdUnitIdListSp.isNotEmpty()) {
                val type = object : TypeToken<HashMap<String, BaseGroup>>() {}.type
                val placementAdUnitIdListSpMap: HashMap<String, BaseGroup> = Gson().fromJson(placementAdUnitIdListSp, type)
                placementTagAdUnitIdMap.clear()
                placementTagAdUnitIdMap.putAll(placementAdUnitIdListSpMap)
            }
            // The SDK starts only after the maps have been restored, so anything it loads can
            // already resolve placements.
            if (autoInitSDK) {
                if (adData.mediations.isNotEmpty()) {
                    adData.mediations.forEach {
                        initThirdSdk(context, it, isInActivity, autoLoadAd)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 读取本地广告配置文件
     */
    fun loadLocalAdConfig(context: Context, autoInitSDK: Boolean, isInActivity: Boolean, autoLoadAd: Boolean) {
        // No scheduler is set, so the asset is read and parsed on the calling thread. When this is
        // reached from the error callback, that is the main thread. A missing asset makes
        // open throw, which lands in the error handler. An empty file is only logged.
        Flowable.just("config/localAdConfig.json")
            .map { fileName ->
                context.assets.open(fileName).bufferedReader().use { it.readText() }
            }
            .subscribe({ adDataStr ->
                if (adDataStr.isBlank()) {
                    // Reached when the asset opens but holds only whitespace. Nothing is parsed or
                    // reported.
                    LogUtil.e("SDK-AD", "config/localAdConfig.json not found")
                    return@subscribe
                }
                LogUtil.d("SDK-AD", "获取本地数据成功 $adDataStr")
                val adData = Gson().fromJson(adDataStr, ADData::class.java)
                ReportUtil.reportUserProperty(adData.tag)
                // Reported before parsing, so a Gson failure on the next line still leaves the 0
                // event sent.
                reportSdkRequest(0)
                parseData(context, adData, autoInitSDK, context is Activity, autoLoadAd)
            }, {
                it.printStackTrace()
                LogUtil.e("SDK-AD", "config/localAdConfig.json not found ")
            })
    }

    /**
     * 三方聚合SDK初始化
     */
    private fun initThirdSdk(context: Context, mediationBean: Mediation, isInActivity: Boolean, autoLoadAd: Boolean) {
        // Only the "Admob" channel starts anything. Mediations for other channels are passed over.
        if (mediationBean.channel == "Admob") {
            LogUtil.d("SDK-AD", "当前选择了Admob")
            AdmobAdManager.asInstance().initSdk(context)
        }
    }

    /**
     * 根据placement位置加载广告
     * @param activity 上下文
     * @param placementArr 广告位
     */
    public fun loadAdByPlacement(activity: Activity, placementArr: Array<String>) {
        // The unit map is built and loaded only inside the block handed to UmpManager.init, so
        // nothing loads until that block runs.
        UmpManager.init(activity) {
            val adUnitMap = hashMapOf<String, HashMap<String, ArrayList<String>>>()
            // The loop walks the configured placements, not placementArr. Names in placementArr
            // that have no configured group are ignored without a log line. Configured placements
            // missing from placementArr are logged as excluded.
            placementTagAdUnitIdMap.forEach { placement ->
                if (placementArr.contains(placement.key)) {
                    val unitList = placement.value.units
                    if (unitList != null) {
                        for (ad in unitList) {
                            //去除分层广告位
                            if (ad.type.isNullOrEmpty()) {
                                // In a layered group, an Admob plain unit's own id is not loaded.
                                // Instead the layer id for the group type is added, once, for
                                // reward, interstitial, splash or native. A layered group of any
                                // other type, such as banner, ends up with an empty list. Tier
                                // units never reach this point.
                                if (placement.value.isLayer && ad.channel == "Admob") {
                                    if (adUnitMap[ad.channel].isNullOrEmpty()){
                                        adUnitMap[ad.channel] = hashMapOf()
                                    }

                                    if (adUnitMap[ad.channel]?.get(placement.value.type).isNullOrEmpty()){
                                        adUnitMap[ad.channel]?.put(placement.value.type,arrayListOf())
                                    }

                                    adUnitMap[ad.channel]?.get(placement.value.type)?.let {
                                        when(placement.value.type){
                                            "reward"->{
                                                val adId = AdmobMediationLayerHelper.getLayerAdUnitId("reward")
                                                if(!it.contains(adId)){
                                                    LogUtil.d("SDK-AD", "add-rewardId:$adId")
                                                    it.add(adId)
                                                }
                                            }
                                            "interstitial"->{
                                                val adId = AdmobMediationLayerHelper.getLayerAdUnitId("interstitial")
                                                if(!it.contains(adId)){
                                                    LogUtil.d("SDK-AD", "add-intId:$adId")
                                                    it.add(adId)
                                                }
                                            }
                                            "splash"->{
                                                val adId = AdmobMediationLayerHelper.getLayerAdUnitId("splash")
                                                if(!it.contains(adId)){
                                                    LogUtil.d("SDK-AD", "add-intId:$adId")
                                                    it.add(adId)
                                                }
                                            }
                                            "native"->{
                                                val adId = AdmobMediationLayerHelper.getLayerAdUnitId("native")
                                                if(!it.contains(adId)){
                                                    LogUtil.d("SDK-AD", "add-intId:$adId")
                                                    it.add(adId)
                                                }
                                            }
                                        }

                                    }
                                }else{
                                    // Units that are not layered are added by their own id. The
                                    // contains check keeps an id once even when several requested
                                    // placements share a group. Example: p1 and p2 both on an
                                    // interstitial group with unit x give
                                    // {Admob:{interstitial:[x]}}.
                                    if (adUnitMap[ad.channel].isNullOrEmpty()){
                                        adUnitMap[ad.channel] = hashMapOf()
                                    }

                                    if (adUnitMap[ad.channel]?.get(placement.value.type).isNullOrEmpty()){
                                        adUnitMap[ad.channel]?.put(placement.value.type,arrayListOf())
                                    }

                                    adUnitMap[ad.channel]?.get(placement.value.type)?.let {
                                        if (!it.contains(ad.unitId)) it.add(ad.unitId)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    LogUtil.d("SDK-AD", "排除了placement：" + placement.key)
                }
            }
            // The loads are started from inside the same callback, right after the map is built.
            loadAd(activity, adUnitMap)

        }
    }



    /**
     * 根据广告平台加载广告
     * @param activity 上下文
     * @param adUnitMap 获取广告平台和id
     */
    fun loadAd(activity: Context, adUnitMap: HashMap<String, HashMap<String, ArrayList<String>>>) {

        // Runs before any load, so the extras are in place for every ad request made below.
        UserSignalExtrasManager.putInmobiExtras()
        //Layer排查模式下上报分层广告id
        val adBanner = AdmobMediationLayerHelper.getLayerAdUnitId("banner")
        // These layer ids are fetched on every call but used only in the report below.
        val adInterstitial = AdmobMediationLayerHelper.getLayerAdUnitId("interstitial")
        val adReward = AdmobMediationLayerHelper.getLayerAdUnitId("reward")

        // Mode 2 comes from initAd. Only then are the three layer ids sent together with the
        // stored revenue values.
        if(SdkConfig.adMode == 2){
            Log.d("ReportUtil-AD", "reportAdmobLayerTestEvent")
            val bannerValue = SpUtil.intance.getDouble("key_revenue_banner")
            val interValue = SpUtil.intance.getDouble("key_revenue_interstitial")
            val rewardValue = SpUtil.intance.getDouble("key_revenue_reward")
            ReportUtil.reportAdmobLayerTestEvent(adBanner,adInterstitial,adReward,bannerValue,interValue,rewardValue)
        }else{
            Log.d("ReportUtil-AD", "------------")
        }

        // Only the "Admob" channel and the native, reward, splash and interstitial types start
        // loads. Each id in a list gets its own load call. splash is handled by AdmobOpend. Banner
        // and other types are skipped here.
        adUnitMap.forEach { map ->
            if (map.key == "Admob") {
                map.value.forEach { entry ->
                    when (entry.key) {
                        "native" -> {
                            LogUtil.d("SDK-AD", "native start load")
                            entry.value.forEach {
                                AdmobNativeAd.asInstance().loadNativeAd(activity, it)
                            }
                        }
                        "reward" -> {
                            entry.value.forEach {
                                AdmobRewardAd.asInstance().loadRewardAd(activity, it)
                            }
                        }
                        "splash" -> {
                            entry.value.forEach {
                                AdmobOpend.asInstance().loadAd(activity, it)
                            }
                        }
                        "interstitial" -> {
                            entry.value.forEach {
                                AdmobInterstitialAd.asInstance().loadInterstitialAd(activity, it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据广告位置加载广告
     * @param activity 上下文
     * @param placement 广告位置
     */
    fun loadAd(
        activity: Activity,
        placement: String,
        customerListener: IAdListener? = null,
        extraData: HashMap<String, Any>? = null
    ) {
        // Returns with no effect when the placement is unknown or its group has no units.
        val adData = getUnitsByPlacement(placement) ?: return

        adData.units!!.forEach {
            when (it.channel) {
                "Admob" -> {
                    // When the caller passes extraData, that same map receives the "placement"
                    // entry. Only the interstitial load gets a copy of it.
                    val ext = extraData ?: HashMap()
                    // 更新placement
                    val newPlacement = AdmobInterstitialAd.asInstance().updatePlacement(placement)
                    // updatePlacement runs once per Admob unit, whatever the group type. Its
                    // result reaches only the interstitial load.
                    ext["placement"] = newPlacement
                    // No filter on unit type is applied, so tier units are loaded too. The reward
                    // load gets neither ext nor the updated placement.
                    when (adData.type) {
                        "interstitial" -> AdmobInterstitialAd.asInstance().loadInterstitialAd(
                            activity,
                            it.unitId,
                            customerListener,
                            HashMap<String, Any?>(ext)
                        )

                        "reward" -> {
                            AdmobRewardAd.asInstance()
                                .loadRewardAd(activity, it.unitId, customerListener)
                        }
                    }
                }
            }
        }
    }

    /**
     * 广告是否已经准备好了
     */
    fun isAdReady(placement: String): Boolean {
        // Returns true as soon as one unit of the placement reports ready. Only Admob interstitial
        // and reward units can report ready, and every other case yields false.
        return isReadyAndShow(placement) { channel, type, adUnitId, _ ->
            var result = false
            when (channel) {
                "Admob" -> {
                    when (type) {
                        "interstitial" -> {
                            result = AdmobInterstitialAd.asInstance().isInterstitialReady(adUnitId, placement)
                            if (result) {
                                LogUtil.d(
                                    "SDK-AD",
                                    "Admob 广告类型为【Interstitial】中的【$placement】广告位isReady"
                                )
                            } else {
                                LogUtil.d(
                                    "SDK-AD",
                                    "Admob 广告类型为【Interstitial】中的【$placement】广告位notReady"
                                )
                            }
                        }
                        "reward" -> {
                            result = AdmobRewardAd.asInstance().isRewardReady(adUnitId, placement)
                            if (result) {
                                LogUtil.d(
                                    "SDK-AD",
                                    "Admob 广告类型为【reward】中的【$placement】广告位isReady"
                                )
                            } else {
                                LogUtil.d(
                                    "SDK-AD",
                                    "Admob 广告类型为【reward】中的【$placement】广告位notReady"
                                )
                            }
                        }
                    }
                }
            }
            result
        }
    }

    /**
     *
     * desc   : 释放广告
     */
    fun releaseAd(placement: String) {
        // Releases each unit of an Admob interstitial or reward placement. Other types, and
        // unknown placements, do nothing.
        val adData = getUnitsByPlacement(placement) ?: return

        adData.units!!.forEach {
            when (it.channel) {
                "Admob" -> {
                    when (adData.type) {
                        "interstitial" -> AdmobInterstitialAd.asInstance().releaseAd(it.unitId)
                        "reward" -> AdmobRewardAd.asInstance().releaseAd(it.unitId)
                    }
                }
            }
        }


    }

    /**
     * 主动显示广告
     */
    fun showAd(
        activity: Activity,
        placement: String,
        newAdListener: IAdListener? = null
    ): Boolean {
        // Units are tried in config order and the first successful show ends the loop. isFirst is
        // true only for the first unit, so later attempts run as fallbacks.
        return isReadyAndShow(placement, { channel, type, adUnitId, isFirst ->
            var result = false
            when (channel) {
                "Admob" -> {
                    when (type) {
                        "interstitial" -> {
                            // 更新placement
                            val newPlacement =
                                AdmobInterstitialAd.asInstance().updatePlacement(placement)
                            LogUtil.d(
                                "SDK-AD",
                                "showInterstitialAd  placement:$newPlacement , adUnitId:$adUnitId"
                            )
                            // Interstitials are shown under the placement returned by
                            // updatePlacement, while rewards below use the placement as given.
                            result = AdmobInterstitialAd.asInstance()
                                .showInterstitialAd(
                                    activity,
                                    adUnitId,
                                    newPlacement,
                                    isFirst,
                                    newAdListener
                                )
                        }

                        "reward" -> {
                            LogUtil.d(
                                "SDK-AD",
                                "showRewardAd  placement:$placement , adUnitId:$adUnitId"
                            )
                            result = AdmobRewardAd.asInstance().showRewardAd(
                                activity,
                                adUnitId,
                                placement,
                                isFirst,
                                newAdListener
                            )
                        }
                    }
                }
            }
            if (result) {
                LogUtil.d(
                    "SDK-AD",
                    "Admob 广告类型为【" + type + "】, id = 【" + adUnitId + "】的广告show成功"
                )
            }
            result
        })
    }

    /**
     * Delegates to AdmobOpend with no placement lookup, so it does not depend on a parsed config.
     */
    fun ShowOpenAD(activity: Activity) {
        AdmobOpend.asInstance().showOpenAD(activity)
    }

    /**
     * "0", "1" and "2" map to level start, failure and success, and any other state is ignored.
     * GAID is still empty if the background lookup has not finished or has failed.
     */
    fun TrackLevelInfo(activity: Activity, levelState:String,levelId: String){
        when(levelState){
            "0"->{
                TrackUtils.trackGameLevelStart("YOUR_GAME_ID", GAID, levelId)
            }
            "1"->{
                TrackUtils.trackGameLevelFailed("YOUR_GAME_ID", GAID, levelId)
            }
            "2"->{
                TrackUtils.trackGameLevelSuccessful("YOUR_GAME_ID", GAID, levelId)
            }
        }

    }

    // 控制Native广告
    fun ShowNativeAD(activity: Activity) {
        // Delegates straight to AdmobNativeAd with no placement lookup.
        AdmobNativeAd.asInstance().displayNative(activity)
    }

    /**
     * 创建支持Collapsible Banner的Banner广告
     * @param activity
     * @param viewGroup
     * @param placement
     * @param customerListener
     * @return
     */
    fun createBanner(
        activity: AppCompatActivity,
        viewGroup: ViewGroup,
        placement: String,
        customerListener: IAdListener? = null
    ): ADManager {
        // The extras are set before the banner request is made. Returning this allows calls to be
        // chained on the manager.
        UserSignalExtrasManager.putInmobiExtras()
        createBannerOrMREC(
            WeakReference(activity),
            viewGroup,
            placement,
            true,
            customerListener
        )
        // The same instance is returned whether or not a banner was created, since unknown
        // placements fail silently.
        return this
    }

    fun createBannerFromFragment(
        context: Context,
        lifecycle: Lifecycle,
        viewGroup: ViewGroup,
        placement: String,
        customerListener: IAdListener? = null
    ): ADManager {
        UserSignalExtrasManager.putInmobiExtras()
        createBannerOrMRECFromFragment(
            WeakReference(context),
            lifecycle,
            viewGroup,
            placement,
            true,
            customerListener
        )
        return this
    }

    fun createMREC(
        activity: AppCompatActivity,
        viewGroup: ViewGroup,
        placement: String
    ): ADManager {
        // Unlike the banner calls, this does not set the InMobi extras before loading.
        createBannerOrMREC(WeakReference(activity), viewGroup, placement, false)
        return this
    }

    private fun createBannerOrMREC(
        activity: WeakReference<AppCompatActivity>,
        bannerContainer: ViewGroup,
        placement: String,
        isBannerAd: Boolean = true,
        listener: IAdListener? = null
    ) {
        // An unknown placement, or a group with no units, returns before anything is created.
        val adData = getUnitsByPlacement(placement) ?: return

        // Only plain units take part. Each one that matches starts its own load into the same
        // container.
        adData.units!!.forEach {
            if (it.type.isNullOrEmpty()) {
                when (it.channel) {
                    "Admob" -> {
                        if (isBannerAd && adData.type == "banner") {
                            // Example: placement p1 is layered and AdmobMediationLayerHelper
                            // returns "L" for "banner", so "L" is loaded in place of the
                            // configured id. An empty or null layer id keeps the configured id.
                            var bannerId = it.unitId
                            //替换bannerId
                            if(layerPlacementMap[placement] == true) {
                                val mediationBannerId =
                                    AdmobMediationLayerHelper.getLayerAdUnitId("banner")
                                if (!mediationBannerId.isNullOrEmpty()) {
                                    bannerId = mediationBannerId
                                }
                            }
                            LogUtil.d("SDK-AD", "创建banner bannerId =$bannerId- , 原id:${it.unitId}-")
                            val ext = HashMap<String, Any>()
                            ext.put("placement", placement)
                            // activity.get()!! throws if the activity has already been collected
                            // by the time this runs.
                            CollapsibleBannerManager().load(activity.get()!!, bannerId, bannerContainer, listener, ext)
                        } else if (!isBannerAd && adData.type == ADType.MREC) {
                            LogUtil.d("SDK-AD", "创建mrec mrecId =${it.unitId}-")
                            // The MREC path runs only for a group whose type equals ADType.MREC.
                            // It passes no lifecycle and does no layer-id swap.
                            AdmobBannerAd().createAndLoadBannerAd(
                                WeakReference(activity.get()),
                                null,
                                adData.fake,
                                bannerContainer,
                                it.unitId,
                                listener,
                                hashMapOf("placement" to placement),
                                AdSize.MEDIUM_RECTANGLE,
                                ReportConfig.FORMAT_AD_MREC
                            )
                        }
                    }
                }
            }
        }
    }

    private fun createBannerOrMRECFromFragment(
        context: WeakReference<Context>,
        lifecycle: Lifecycle,
        bannerContainer: ViewGroup,
        placement: String,
        isBannerAd: Boolean = true,
        listener: IAdListener? = null
    ) {
        // Only banner groups are handled: isBannerAd is true from the one shown caller and no MREC
        // branch exists here.
        val adData = getUnitsByPlacement(placement) ?: return

        adData.units!!.forEach {
            if (it.type.isNullOrEmpty()) {
                when (it.channel) {
                    "Admob" -> {
                        if (isBannerAd && adData.type == "banner") {
                            var bannerId = it.unitId
                            //替换bannerId
                            if(layerPlacementMap[placement] == true) {
                                val mediationBannerId =
                                    AdmobMediationLayerHelper.getLayerAdUnitId("banner")
                                if (!mediationBannerId.isNullOrEmpty()) {
                                    bannerId = mediationBannerId
                                }
                            }
                            LogUtil.d("SDK-AD", "创建banner bannerId =$bannerId- , 原id:${it.unitId}-")
                            val ext = HashMap<String, Any>()
                            ext.put("placement", placement)
                            // The fragment path loads through AdmobBannerAd bound to the caller's
                            // lifecycle, not through CollapsibleBannerManager.
                            AdmobBannerAd().createAndLoadBannerAd(
                                context,
                                lifecycle,
                                adData.fake,
                                bannerContainer,
                                bannerId,
                                listener,
                                ext
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 创建admob组合native+banner广告
     * @param context
     * @param bannerPlacement
     * @param nativePlacement
     * @param refreshTime
     * @param adLayout
     * @return
     */
    fun createAdmobHybridBanner(
        context: WeakReference<Context>,
        bannerPlacement: String,
        nativePlacement: String,
        refreshTime: Int,
        adLayout: ViewGroup
    ): AdmobHybridBannerAd? {
        Log.d("createAdmobHybridBanner","fun----")
        // Returns null if either placement is unknown or has no units. It also returns null if
        // either group has no plain unit.
        val adBannerData = getUnitsByPlacement(bannerPlacement) ?: return null
        val adNativeData = getUnitsByPlacement(nativePlacement) ?: return null
        // Only the first plain unit of each group is used, and its channel is not checked.
        val bannerUnit = adBannerData.units?.firstOrNull { it.type.isNullOrEmpty() } ?: return null
        val nativeUnit = adNativeData.units?.firstOrNull { it.type.isNullOrEmpty() } ?: return null
        //替换bannerId
        val bannerId = if(layerPlacementMap[bannerPlacement] == true) {
            val mediationBannerId = AdmobMediationLayerHelper.getLayerAdUnitId("banner")
            if (!mediationBannerId.isNullOrEmpty()) {
                mediationBannerId
            } else {
                bannerUnit.unitId
            }
        } else {
            bannerUnit.unitId
        }
        //替换nativeId
        val nativeId = if(layerPlacementMap[nativePlacement] == true) {
            val mediationNativeId = AdmobMediationLayerHelper.getLayerAdUnitId("native")
            if (!mediationNativeId.isNullOrEmpty()) {
                mediationNativeId
            } else {
                nativeUnit.unitId
            }
        } else {
            nativeUnit.unitId
        }
        Log.d("createAdmobHybridBanner","$bannerId , $nativeId")
        val hybridBannerAd = AdmobHybridBannerAd(context, bannerId, nativeId, adLayout)
        // The refresh time is set before createAd. The caller keeps the returned instance, since
        // the manager stores no reference to it.
        hybridBannerAd.setRefreshTime(refreshTime)
        hybridBannerAd.createAd()
        return hybridBannerAd
    }

    /**
     * Returns the live map typed as read-only, so later parses show up through the same reference.
     */
    public fun getMediationLayer(): Map<String, List<PlacementUnit>>{
        return mediationLayerMap
    }
    /**
     * Also returns the live map, holding unit ids of layered groups only.
     */
    public fun getAdUnitIdMap(): Map<String,Boolean>{
        return layerUnitIdMap
    }

    /**
     * 根据placement获取广告单元信息
     * @param placement 广告位置
     */
    private fun getUnitsByPlacement(placement: String): BaseGroup? {
        // A stored group whose units list is null or empty counts as absent. Callers that get a
        // group can therefore rely on units being non-null and non-empty.
        if (placementTagAdUnitIdMap.containsKey(placement)) {
            val group = placementTagAdUnitIdMap[placement] ?: return null
            if(group.units.isNullOrEmpty()){
                return null
            }
            return group
        }
        return null
    }

    /**
     * 依次对placement下的广告单元执行action，有一个成功即返回
     * @param placement
     * @param action 根据不同广告类型和广告ID完成广告show, 并将show结果最终返回；isFirst表示是否为第一个广告单元
     * @return
     */
    private fun isReadyAndShow(
        placement: String,
        action: (channel: String, type: String, unitId: String, isFirst: Boolean) -> Boolean
    ): Boolean {
        val adData = getUnitsByPlacement(placement) ?: return false
        // Example: units [a, b]. action(a, isFirst = true) returns false, then action(b, isFirst =
        // false) returns true, so the result is true and any later units are never tried.
        adData.units!!.forEachIndexed { index, unit ->
            val result =
                action.invoke(unit.channel, adData.type, unit.unitId, index == 0)
            if (result) {
                return result
            }
        }
        return false
    }

    /**
     * SDK被激活事件上报
     */
    private fun reportSdkRequest(requestSuccess: Int) {
        LogUtil.d("SDK-AD", "上报埋点 requestSuccess =  $requestSuccess")
        // isNew carries 1 for a server config and 0 for a saved or bundled config, sent as the
        // "adsdk_init" event.
        val bundle = Bundle().apply {
            putInt("isNew", requestSuccess)
        }
        ReportUtil.report("adsdk_init", bundle)
    }
}
