/*
 * Shows an ad through ADManager. It uses the main placement when that one is ready and otherwise
 * falls back to a floor placement, and it returns whether a show was requested. The overload
 * without floorId passes "", so it tries only the main placement. The listener it supplies ignores
 * load and close events and forwards only earned rewards to the caller's callback.
 */
package com.fenlazo.ad

import android.app.Activity

object AdHelper {

    /**
     * 通用广告显示方法
     * @param activity：展示广告时需要Activity
     * @param placementId：广告位ID
     * @param onRewardedCallback：获得奖励时的回调
     */
    fun showAd(
        activity: Activity,
        placementId: String,
        onRewardedCallback: () -> Unit = {}
    ) = showAd(activity, placementId, "", onRewardedCallback)

    /**
     * 通用广告显示方法
     * @param activity：展示广告时需要Activity
     * @param placementId：广告位ID
     * @param floorId：降级广告位
     * @param onRewardedCallback：获得奖励时的回调
     */
    fun showAd(
        activity: Activity,
        placementId: String,
        floorId: String = "",
        onRewardedCallback: () -> Unit = {}
    ): Boolean {
        var targetId = ""
        if (ADManager.asInstance.isAdReady(placementId)) {
            targetId = placementId
        }else if (floorId.isNotEmpty() && ADManager.asInstance.isAdReady(floorId)){
            targetId = floorId
        }
        // The ID stays empty when neither ID is ready. For example, if the placement is not ready
        // and floorId is "", the method returns false and nothing is shown.
        if (targetId.isEmpty()) {
            return false
        }
        ADManager.asInstance.showAd(activity, targetId, object : IAdListener {
            override fun loadAd(extraData: HashMap<String, Any>) {

            }

            override fun loadAd(placement: String) {

            }

            override fun close(placement: String) {

            }

            override fun reward(
                placement: String,
                reward: Boolean,
                extraData: HashMap<String, Any>
            ) {
                if (reward) onRewardedCallback()
            }

        })
        // True only means that ADManager was asked to show the ad, not that the ad finished.
        return true
    }
}
