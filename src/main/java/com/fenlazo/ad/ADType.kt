/*
 * Holds string constants that name each ad format, the none case, and a tier key.
 */
package com.fenlazo.ad

object ADType {

    const val LAYER_TYPE = "tier"

    const val None = "none"
    const val Open = "splash"
    const val Banner = "banner"
    const val Interstitial = "interstitial"
    const val MREC = "mrec"
    const val Native = "native"
    const val Reward = "reward"
}
