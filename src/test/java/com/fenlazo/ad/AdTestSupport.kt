/*
 * Helpers shared by the Robolectric ad tests: they wait until the started app has stored its ad
 * configuration, run the main looper, read logged messages and analytics events, and build a
 * listener, a MaxAd and a Lifecycle that the test controls. startedActivity blocks until AdSpUtil
 * holds a non-empty "mediationConfig", so TestBackend must already be started when it is called.
 * TestLifecycle keeps its own observer list and state, and only send moves them.
 */
package com.fenlazo.ad

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.fenlazo.TestBackend
import com.fenlazo.ad.utils.AdSpUtil
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** An activity of the started app, once the ad config the start asked for is parsed. */
internal fun startedActivity(): AppCompatActivity {
    // Polls until the ad store holds a non-empty mediation config; an activity built before that
    // would run without any config.
    TestBackend.waitFor { AdSpUtil.instance.getString("mediationConfig").isNotEmpty() }
    return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
}

/**
 * Runs the main-looper tasks that fall due within ms; with the default 0, only tasks already due
 * run.
 */
internal fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

internal fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

/** The analytics events of that name the Firebase stand-in logged. */
internal fun events(name: String) = logs("FirebaseAnalytics").filter { it.startsWith("logEvent $name ") }

/** A listener that hands on the extras of a loaded ad. */
internal fun adListener(onLoad: (HashMap<String, Any>) -> Unit) = object : IAdListener {
    // Only this overload reaches onLoad; the placement, close and reward callbacks do nothing.
    override fun loadAd(extraData: HashMap<String, Any>) = onLoad(extraData)
    override fun loadAd(placement: String) {}
    override fun close(placement: String) {}
    override fun reward(placement: String, reward: Boolean, extraData: HashMap<String, Any>) {}
}

internal val AppCompatActivity.content get() = findViewById<ViewGroup>(android.R.id.content)!!

/**
 * On an empty group the index is -1, and getChildAt answers that with null.
 */
internal val ViewGroup.lastChild get() = getChildAt(childCount - 1)

/**
 * The revenue is the only value that varies; the network, format and ad unit id are fixed to a
 * banner.
 */
internal fun maxAd(revenue: Double) = object : MaxAd {
    override fun getRevenue() = revenue
    override fun getNetworkName() = "AppLovin"
    override fun getFormat() = MaxAdFormat("BANNER")
    override fun getAdUnitId() = "max-banner"
}

/** A fragment's Lifecycle, moved by the test. */
internal class TestLifecycle : Lifecycle(), LifecycleOwner {
    /**
     * Every added observer is cast to LifecycleEventObserver, so adding any other kind of
     * LifecycleObserver throws ClassCastException.
     */
    private val observers = mutableListOf<LifecycleEventObserver>()
    /**
     * Starts at RESUMED, and only send changes it.
     */
    override var currentState = State.RESUMED
    /**
     * Returns the object itself, so one instance serves as both the owner and its lifecycle.
     */
    override val lifecycle get() = this
    override fun addObserver(observer: LifecycleObserver) {
        observers += observer as LifecycleEventObserver
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers -= observer as LifecycleEventObserver
    }

    fun send(event: Event) {
        // The state is set before observers are notified, so an observer that reads currentState
        // inside its callback sees the event's target state.
        currentState = event.targetState
        // Iterates over a copy, so an observer can remove itself during dispatch without a
        // ConcurrentModificationException.
        observers.toList().forEach { it.onStateChanged(this, event) }
    }
}
