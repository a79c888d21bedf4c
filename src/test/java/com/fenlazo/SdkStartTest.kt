/*
 * Checks that creating the app under Robolectric runs the SDK start. BaseApp becomes the
 * application, gets a user id, brings up Firebase, posts sticky ABTest and AdSdk init events and
 * fills the GAID. It also checks that the user id and install time persist across calls, and that
 * the native banner layout inflates with its view ids.
 */
package com.fenlazo

import android.app.Activity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.fenlazo.abtest.bean.ABTestInitComplete
import com.fenlazo.ad.ADManager
import com.fenlazo.ad.event.AdSdkInitComplete
import com.fenlazo.firebase.FirebaseManager
import com.google.android.gms.ads.nativead.NativeAdView
import com.unity3d.player.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    @Test
    fun androidCreatesBaseAppWhichStartsTheSdk() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric builds the application named in the manifest, so this checks that BaseApp,
        // which runs the start, is the one created.
        assertTrue("application is ${app.javaClass}", app is BaseApp)
        assertEquals("com.dravorio.fun.free.colorballsort", app.packageName)
        assertTrue(BaseApp.mUserId.isNotEmpty())
        assertTrue(FirebaseManager.getInstance().initState)
        // Sticky events stay on EventBus after posting, so these waits succeed even if the events
        // arrived before the test began.
        assertNotNull(TestBackend.waitForSticky(ABTestInitComplete::class.java))
        assertEquals("Admob", TestBackend.waitForSticky(AdSdkInitComplete::class.java).channel)
        TestBackend.waitFor { ADManager.asInstance.GAID.isNotEmpty() }
    }

    @Test
    fun userIdIsCreatedOnceWithItsInstallTime() {
        // The install time is written together with the first user id.
        val installed = SpUtil.intance.getLong("user_installed_time")
        assertTrue(installed > 0)
        assertEquals(BaseApp.mUserId, UserHelper.createUserId())
        // Asking again returns the stored id and leaves the install time unchanged.
        assertEquals(installed, SpUtil.intance.getLong("user_installed_time"))

        // Blanking the stored uuid makes the next call generate and store a different id, which
        // later calls return unchanged.
        SpUtil.intance.putString("uuid", "")
        val newId = UserHelper.createUserId()
        assertTrue(newId.isNotEmpty() && newId != BaseApp.mUserId)
        assertEquals(newId, UserHelper.createUserId())
    }

    @Test
    fun inflatesNativeAdLayoutWithTheFirstCommitIds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = LayoutInflater.from(activity).inflate(R.layout.ad_native_banner_view, null)
        assertTrue(root is NativeAdView)
        assertNotNull(root.findViewById<TextView>(R.id.tv_title))
        assertNotNull(root.findViewById<TextView>(R.id.tv_desc))
        assertNotNull(root.findViewById<TextView>(R.id.tv_action))
        assertNotNull(root.findViewById<ImageView>(R.id.iv_logo))
        // The full resource name carries the app package, showing the ids resolve to the app's own
        // resources.
        assertEquals(
            "com.dravorio.fun.free.colorballsort:id/tv_title",
            activity.resources.getResourceName(R.id.tv_title)
        )
    }
}
