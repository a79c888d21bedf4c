/*
 * Copies the tag stored under sp_test_tags_key into Firebase Analytics as the abTestTag user
 * property, but only after FirebaseManager reports that it is initialised.
 */
package com.fenlazo.abtest.utils

import android.text.TextUtils
import com.fenlazo.SpUtil
import com.fenlazo.firebase.FirebaseManager

object ReportUtil {
    /**
     * 上报用户属性
     */
    fun reportUserProperty() {
        val testTag = SpUtil.intance.getString("sp_test_tags_key")
        if (TextUtils.isEmpty(
                testTag
            )
        ) {
            // TextUtils.isEmpty is true for both null and "", so neither case reaches Firebase.
            return
        }
        if (FirebaseManager.getInstance().initState) {
            FirebaseManager.getInstance().firebaseAnalytics
                .setUserProperty("abTestTag", testTag)
        }
    }
}
