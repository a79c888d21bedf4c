/*
 * Plays the host's part once: what the Unity game's C# scripts do with the SDK, on a real start of the
 * app under Robolectric, against the stand-ins in stubs/ and the backend stand-in. What reaches them is
 * printed. Run: mvn -B -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package example

import androidx.appcompat.app.AppCompatActivity
import com.fenlazo.abtest.ABTestManager
import com.fenlazo.abtest.bean.ABTestInitComplete
import com.fenlazo.ad.ADManager
import com.fenlazo.ad.AdHelper
import com.fenlazo.ad.event.AdSdkInitComplete
import com.fenlazo.firebase.appReview.ReviewUtil
import com.unity3d.player.AndroidCallUnityHelper
import com.unity3d.player.GooglePayNHelper
import com.unity3d.player.UnityConst
import com.unity3d.player.UserHelper
import org.greenrobot.eventbus.EventBus
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import sdkbackend.SdkBackendServer

@RunWith(RobolectricTestRunner::class)
class UnityHostExample {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Sends Robolectric's android.util.Log output to standard output, so the SDK's own log
            // lines print beside the [host] lines.
            ShadowLog.stream = System.out
            // Runs once for the class, before any test method.
            val backend = SdkBackendServer.start()
            // Set before Robolectric creates BaseApp, which starts the SDK.
            System.setProperty("fenlazo.backend.url", backend.baseUrl())
            println("[host] backend stand-in at ${backend.baseUrl()}")
        }
    }

    /**
     * Pumps the main looper every 20 ms until the condition holds or 10 seconds pass, then prints
     * whether it held. A timeout is printed as false, not thrown, so the script carries on.
     */
    private fun runUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper so far, so work posted to the main thread
            // can progress while waiting.
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        println("[host] $what: ${condition()}")
    }

    @Test
    fun playTheGameScriptsOnce() {
        // Both signals are sticky events, so they are seen even if they were posted before this
        // test started.
        runUntil("A/B test ready") { EventBus.getDefault().getStickyEvent(ABTestInitComplete::class.java) != null }
        runUntil("ad SDK ready") { EventBus.getDefault().getStickyEvent(AdSdkInitComplete::class.java) != null }
        // Creates, starts and resumes a plain activity to host the ads and dialogs below.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        AndroidCallUnityHelper.setCallParams("SDKManager", "OnAndroidMessage")
        println("[host] user id: ${UserHelper.createUserId()}")
        println("[host] A/B value testReversal: ${ABTestManager.getInstance().getAppTestValue("testReversal")}")

        // Requests all three placements at once; only the rewarded one is then polled until it is
        // ready.
        ADManager.asInstance.loadAdByPlacement(activity, arrayOf("reward_main", "interstitial_main", "native_main"))
        runUntil("rewarded ad ready") { ADManager.asInstance.isAdReady("reward_main") }
        // The lambda is the host's end-of-show callback; here it sends UnityConst.APP_ADRESULT
        // through AndroidCallUnityHelper.
        AdHelper.showAd(activity, "reward_main", "reward_floor") {
            AndroidCallUnityHelper.invokeMethod(UnityConst.APP_ADRESULT)
        }
        // Drains the looper after each SDK call, so callbacks it posted run before the next step.
        ShadowLooper.idleMainLooper()

        ADManager.asInstance.ShowNativeAD(activity)
        ShadowLooper.idleMainLooper()
        // The activity's content view is the banner's container; the !! asserts that it exists.
        ADManager.asInstance.createBanner(activity, activity.findViewById(android.R.id.content)!!, "banner_main")
        ShadowLooper.idleMainLooper()

        // The last lambda prints once the purchase connection reports that it is ready.
        GooglePayNHelper(activity).startConnection("coins_100", "inapp", true, false) {
            println("[host] purchase connection ready")
        }
        ShadowLooper.idleMainLooper()
        // Takes a success callback and a failure callback, each printing its own line.
        ReviewUtil.openReviewDialog(activity, { println("[host] review done") }, { println("[host] review failed") })
        ShadowLooper.idleMainLooper()
    }
}
