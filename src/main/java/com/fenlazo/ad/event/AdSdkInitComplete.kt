/*
 * Posted sticky on EventBus once an ad SDK has finished starting; channel names the SDK.
 */
package com.fenlazo.ad.event

class AdSdkInitComplete(val channel: String)
