/*
 * Holds process-wide mutable ad settings that any SDK code can read or change.
 */
package com.fenlazo

object SdkConfig {
    var adMode = 0

    var testDeviceId = ""

    var autoInitAd = true

}
