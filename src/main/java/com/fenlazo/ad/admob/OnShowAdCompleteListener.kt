package com.fenlazo.ad.admob

/**
 * Told when an app open ad show has ended, or when no ad was ready to show.
 */
interface OnShowAdCompleteListener {
    fun onShowAdComplete()
}
