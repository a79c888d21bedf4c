/*
 * Picks an ad unit id for each ad type (banner, interstitial, reward) from the mediation layer
 * list that ADManager supplies, choosing the highest-priced tier that a given revenue reaches. The
 * revenue-based setLayerAdUnitId reports the choice together with the previous revenue, then
 * stores both the revenue and the chosen unit id in SpUtil. getLayerAdUnitId reads the stored unit
 * id back. If nothing is stored, it falls back to a unit named "Default", then to the first unit
 * with no type.
 */
package com.fenlazo.ad.admob

import android.util.Log

import com.fenlazo.SpUtil
import com.fenlazo.ad.ADManager
import com.fenlazo.ad.bean.PlacementUnit
import com.fenlazo.ad.utils.ReportUtil

object AdmobMediationLayerHelper {
    const val KEY_REVENUE: String = "key_revenue_"
    private const val MEDIATION_LAYER = "mediation_layer_"

    val TAG: String = "AdmobMediationLayer"

    /**
     * 根据ad类型设置广告单元
     * banner / interstitial / reward
     * @param revenue 用户广告收益
     */
    fun setLayerAdUnitId(adType: String, revenue: Double): String {
        Log.d(TAG, "$adType , $revenue")

        // A type with no list in the mediation layer map yields "" and stores nothing.
        val layerUnits = ADManager.asInstance.getMediationLayer()[adType]
        if (null == layerUnits) {
            return ""
        }

        // A null result means the revenue is below every tier, so the method returns "" and the
        // previous stored unit stays in effect.
        val layerAdUnitItem: PlacementUnit? = findLayerUnitByRevenue(layerUnits, revenue)
        if (layerAdUnitItem != null) {
            // Read before the putDouble below, so the report gets the prior revenue; on the first
            // call for a type it is 0.0.
            val lastRevenue = SpUtil.intance.getDouble(KEY_REVENUE + adType, 0.0)
            // Any other adType skips reporting, but its revenue and unit id are still stored.
            when (adType) {
                "banner" -> {
                    ReportUtil.reportAdmobBannerLayerTestEvent(
                        layerAdUnitItem.unitId,
                        revenue,
                        lastRevenue
                    )
                }

                "reward" -> {
                    ReportUtil.reportAdmobRewardLayerTestEvent(
                        layerAdUnitItem.unitId,
                        revenue,
                        lastRevenue
                    )
                }

                "interstitial" -> {
                    ReportUtil.reportAdmobIntLayerTestEvent(
                        layerAdUnitItem.unitId,
                        revenue,
                        lastRevenue
                    )
                }
            }
            SpUtil.intance.putDouble(KEY_REVENUE + adType, revenue)
            Log.d(
                "setLayerAdUnitId-test", "ecpm:$revenue , unitId:${layerAdUnitItem.unitId}"
            )
            //设置广告单元id
            setLayerAdUnitId(adType, layerAdUnitItem.unitId)
            return layerAdUnitItem.unitId
        }
        return ""
    }

    private fun findLayerUnitByRevenue(
        layerUnits: List<PlacementUnit>,
        inputRevenue: Double
    ): PlacementUnit? {
        // Sorting by descending price makes the first match the highest tier at or below the
        // revenue, e.g. prices 0.5, 5.0, 2.0 with revenue 3.0 are checked as 5.0, then 2.0, and
        // the 2.0 unit is returned.
        layerUnits.sortedByDescending {
            it.price
        }.forEach { layerUnit ->
            if (inputRevenue >= layerUnit.price) {
                return layerUnit
            }
        }
        return null
    }

    fun getNormalLayerAdUnitId(adType: String): String {
        val ecpmList = ADManager.asInstance.getMediationLayer()[adType] ?: return ""
        // The name match runs over the whole list before the type check, so a "Default" unit wins
        // even if a typeless unit comes earlier.
        ecpmList.forEach {
            if (it.name == "Default") {
                return it.unitId
            }
        }
        // Fall back to the first unit without a type
        ecpmList.forEach {
            if (it.type == null) {
                return it.unitId
            }
        }
        return ""
    }

    //adType banner/interstitial/reward
    fun setLayerAdUnitId(adType: String, adUnitId: String) {
        Log.d(TAG, "$adType , $adUnitId")
        SpUtil.intance.putString(MEDIATION_LAYER + adType, adUnitId)
    }

    fun getLayerAdUnitId(adType: String): String {
        val adId = SpUtil.intance.getString(MEDIATION_LAYER + adType)
        // An empty stored id counts as unset, so the default lookup is used.
        if (adId.isNotEmpty()) {
            return adId
        }
        return getNormalLayerAdUnitId(adType)
    }
}
