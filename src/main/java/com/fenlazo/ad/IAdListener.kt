/*
 * Callbacks an ad caller passes to ADManager. The ad classes call reward when a full-screen ad
 * closes.
 */
package com.fenlazo.ad

interface IAdListener {

    fun loadAd(extraData: HashMap<String, Any>)

    fun loadAd(placement: String)

    fun close(placement: String)

    fun reward(placement: String, reward: Boolean, extraData: HashMap<String, Any>)
}
