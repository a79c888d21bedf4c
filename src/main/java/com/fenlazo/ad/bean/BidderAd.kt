package com.fenlazo.ad.bean

import com.fenlazo.ad.IAdListener

/**
 * What every loaded ad keeps besides the ad itself: the caller's listener and extra data such as
 * the placement. Subclasses narrow extraData to the value type their callers hand in.
 */
open class BidderAd {
    var adListener: IAdListener? = null
    open val extraData: HashMap<String, *> = HashMap<String, Any>()
}
