/*
 * Inflates the native banner layout into this frame and, when it holds a NativeAdView, binds the
 * ad's headline, body, call to action and icon to that view's children before registering the ad
 * with it.
 */
package com.fenlazo.ad.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fenlazo.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Shows one native ad in R.layout.layout_native_banner. The view keeps the ad so whoever removes
 * the view can destroy it.
 */
@SuppressLint("ViewConstructor")
class NativeBannerView(context: Context, val nativeAd: NativeAd) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_native_banner, this, true)
        // When the layout has no native_ad_view, nothing is bound and the ad is never registered
        // with a view.
        findViewById<NativeAdView>(R.id.native_ad_view)?.let { bindNativeAd(it) }
    }

    private fun bindNativeAd(adView: NativeAdView) {
        val headline = adView.findViewById<TextView>(R.id.tv_title)
        val body = adView.findViewById<TextView>(R.id.tv_desc)
        val callToAction = adView.findViewById<TextView>(R.id.tv_action)
        val icon = adView.findViewById<ImageView>(R.id.iv_logo)
        adView.headlineView = headline
        adView.bodyView = body
        adView.callToActionView = callToAction
        adView.iconView = icon
        headline?.text = nativeAd.headline
        if (nativeAd.body == null) {
            // INVISIBLE rather than GONE keeps the view's space, so the banner's layout does not
            // shift when an asset is absent.
            body?.visibility = View.INVISIBLE
        } else {
            body?.visibility = View.VISIBLE
            body?.text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            callToAction?.visibility = View.INVISIBLE
        } else {
            callToAction?.visibility = View.VISIBLE
            callToAction?.text = nativeAd.callToAction
        }
        // With no icon, the icon view keeps whatever visibility the layout gives it.
        if (nativeAd.icon != null) {
            icon?.setImageDrawable(nativeAd.icon?.drawable)
            icon?.visibility = View.VISIBLE
        }
        // Called last, after every asset view is set and filled.
        adView.setNativeAd(nativeAd)
    }
}
