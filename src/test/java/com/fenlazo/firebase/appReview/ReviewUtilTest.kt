/*
 * Checks that ReviewUtil.openReviewDialog, given a Robolectric activity, requests a review flow,
 * launches it on that same activity, and calls only the success callback. The calls are read back
 * from the "PlayReview" log, and the backend is started once for the class.
 */
package com.fenlazo.firebase.appReview

import android.app.Activity
import com.fenlazo.PayKit.logs
import com.fenlazo.TestBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ReviewUtilTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    @Test
    fun reviewIsRequestedAndLaunchedOnTheActivityThenOkIsCalled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result = ""
        ReviewUtil.openReviewDialog(activity, { result += "ok" }, { result += "fail" })
        // Waits until either callback has run; the result stays "ok" only if the failure callback
        // never appends to it.
        TestBackend.waitFor { result.isNotEmpty() }
        ShadowLooper.idleMainLooper()
        assertEquals("ok", result)
        // The reviewInfo part of each log line is cut off, because only the call order and the
        // activity are compared.
        assertEquals(
            listOf("create context=$activity", "requestReviewFlow", "launchReviewFlow activity=$activity"),
            logs("PlayReview").map { it.substringBefore(" reviewInfo=") }
        )
    }
}
