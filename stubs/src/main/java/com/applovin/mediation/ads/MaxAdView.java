// Stand-in for AppLovin MAX's MaxAdView (the real library is not available here): the view a MAX
// banner is shown in. The project only holds a reference to one, so this is an empty view.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxAdView extends FrameLayout {
    public MaxAdView(Context context) {
        super(context);
    }
}
