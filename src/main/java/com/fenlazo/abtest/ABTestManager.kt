/*
 * Fetches A/B test assignments for a user, stores them in MMKV and answers lookups of single test
 * values. init first seeds defaults from the bundled config/test.json asset if no fetched data was
 * ever stored, and then starts the network request. Both run on the IO scheduler and may finish in
 * either order. Whichever finishes first posts one sticky completion event, so listeners are
 * released even when the request fails.
 */
package com.fenlazo.abtest

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.fenlazo.AppUtil
import com.fenlazo.DateUtils
import com.fenlazo.DevicesUtil
import com.fenlazo.SpUtil
import com.fenlazo.abtest.ABTestConst.SP_CURR_TEST_KEY
import com.fenlazo.abtest.ABTestConst.SP_LATEST_TEST_KEY
import com.fenlazo.abtest.bean.ABTestInitComplete
import com.fenlazo.abtest.bean.TestConfigBean
import com.fenlazo.abtest.bean.TestInfo
import com.fenlazo.abtest.net.ApiFactory
import com.fenlazo.abtest.utils.ReportUtil
import com.fenlazo.abtest.utils.TestSPUtil
import com.fenlazo.abtest.utils.TestUtil
import com.fenlazo.util.ConfigUtil
import com.fenlazo.util.log.LogUtil
import com.google.gson.Gson
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class ABTestManager private constructor(){

    companion object{
        @Volatile
        private var singleInstance : ABTestManager? = null

        fun getInstance(): ABTestManager {
            return singleInstance ?: synchronized(this) {
                singleInstance ?: ABTestManager().also { singleInstance = it }
            }
        }

    }

    /**
     * Guards postABEvent so the completion event goes out at most once per manager instance.
     */
    private var isEventPost = false

    /**
     * Holds the running request so that a repeated init cancels the earlier one.
     */
    private var mDisposable: Disposable? = null

    private var saveLocalTestConfigDisposable: Disposable? = null

    /**
     * 全局唯一实验数据的实例化入口
     */
    fun init(context: Context, userId : String, installTime : Long) {
        // The asset check is asynchronous, so it neither delays nor blocks the network request
        // started next.
        parseLocalTestConfig(context,userId)
        apply(context, userId,installTime)
    }


    /**
     * 去请求数据
     */
    private fun apply(context: Context, userId : String,installTime : Long) {
        val versionName = AppUtil.getAppVersionName(context)
        val countryCode: String = DevicesUtil.getDeviceCountryCode(context)
        val differentDays = DateUtils.differentDays(installTime, System.currentTimeMillis()).toString()
        if (mDisposable != null) {
            if (!mDisposable!!.isDisposed) mDisposable!!.dispose()
        }

        val productId = ConfigUtil.getManifestValue(context, "SDK-ProductId")

        mDisposable = ApiFactory().testApi.adForABTest(productId,userId,countryCode,versionName,differentDays)  //测试请求
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer<TestInfo> { testInfo ->
                    LogUtil.e("abtest---",testInfo.toString())
                    val tests = Gson().toJson(testInfo)
                    //如果请求数据为空
                    if(TextUtils.isEmpty(tests)) return@Consumer
                    // Storage keeps two snapshots, where latest is the newest fetch and curr
                    // trails it by one fetch. For example, starting empty, fetch R1 sets both to
                    // R1, and the next fetch R2 moves R1 into curr and stores R2 as latest.
                    val latest = SpUtil.intance.getString(SP_LATEST_TEST_KEY,"")
                    val curr = SpUtil.intance.getString(SP_CURR_TEST_KEY)

                    //now保存为上次的数据
                    if(!TextUtils.isEmpty(latest)){
                        SpUtil.intance.putString(SP_CURR_TEST_KEY,latest)
                    }else{
                        //如果当前数据没有，则设置请求的数据为当前数据
                        if(TextUtils.isEmpty(curr)){
                            // The fresh response becomes curr at once only on a first fetch, when
                            // neither snapshot is stored.
                            SpUtil.intance.putString(SP_CURR_TEST_KEY,tests)
                        }
                    }
                    SpUtil.intance.putString(SP_LATEST_TEST_KEY,tests)

                    //设置测试分组数据
                    val tags = HashMap<String, String>()
                    // Inverts the group-to-tags map, so {A: [x], B: [y]} becomes {x: A, y: B}. A
                    // tag listed under two groups keeps the group iterated last.
                    testInfo.tags!!.forEach{
                        (k,v) -> v.forEach { tags[it] = k }
                    }

                    TestSPUtil.setTagsMap2SP(tags)
                    // The event is posted even if the asset path already did so, and postABEvent
                    // drops the repeat.
                    postABEvent()
                },
                Consumer<Throwable> {
                    // Posting on failure keeps listeners from waiting forever when the request
                    // errors.
                    postABEvent()
                    if (mDisposable != null) {
                        if (!mDisposable!!.isDisposed) mDisposable!!.dispose()
                    }
                },
                Action{
                    if (mDisposable != null) {
                        if (!mDisposable!!.isDisposed) mDisposable!!.dispose()
                    }
                }
            )
    }

    /**
     * AB test 获取app的测试tag
     * @param key tags的name
     * @return 对应name的value
     */
    fun getAppTestValue(key: String):Any?{
        // Returns null when nothing is stored and an empty string when the key is absent.
        // Otherwise it returns the stored value after saving that key's tags.
        val testInfo = TestSPUtil.getTestInfo()
            ?: return null
        var value: Any = ""
        if(testInfo.data!!.containsKey(key)){
            value = testInfo.data!![key]!!
            TestSPUtil.saveAppTags2Sp(key, testInfo)
        }
        ReportUtil.reportUserProperty()
        return value
    }

    /**
     * 检查实验数据，如果服务端数据为空，那么需要初始化保底数据
     * 会设置到shareopreference里
     */
    private fun parseLocalTestConfig(context: Context,userId: String) {
        // Bundled defaults load only when no fetched snapshot has ever been stored.
        val testConfig = SpUtil.intance.getString(SP_LATEST_TEST_KEY,"")
        if(TextUtils.isEmpty(testConfig)){
            //保存本地
            doInitLocalRes(context,userId)
        }
    }

    /**
     * 保存本地数据
     */
    private fun doInitLocalRes(context: Context,userId: String) {
        if (saveLocalTestConfigDisposable != null) {
            if (!saveLocalTestConfigDisposable!!.isDisposed) saveLocalTestConfigDisposable!!.dispose()
        }
        // A missing asset throws inside map and reaches the error consumer, which only logs and
        // posts nothing.
        saveLocalTestConfigDisposable = Flowable.just("config/test.json")
            .subscribeOn(Schedulers.io()).map { fileName -> context.assets.open(fileName).bufferedReader().use { it.readText() } }
            .subscribe(Consumer<String>
            { content ->
                if (content.isBlank()) {
                    // A blank file is skipped without posting, which leaves the completion event
                    // to the network path.
                    LogUtil.d("abtest---","config/test.json not found")
                    return@Consumer
                }
                val mGson = Gson()
                val testConfig = mGson.fromJson(content, TestConfigBean.TestConfig::class.java)
                TestUtil.getTestType(context, userId, testConfig)
                postABEvent()
            }) { LogUtil.e("abtest---","config/test.json not found") }
    }

    /**
     * 发送AbTest初始化完毕的事件
     */
    @Synchronized
    internal fun postABEvent() {
        // Synchronized because the network and asset paths can call this from different IO
        // threads. The sticky post still reaches subscribers that register later.
        if (!isEventPost) {
            Log.d("abtest---", "post")
            isEventPost = true
            EventBus.getDefault().postSticky(ABTestInitComplete())
        }
    }



}
