/*
 * Tests three utilities under Robolectric. ImageUtil converts between views, drawables, bitmaps
 * and bytes. AnimatorUtil builds rotation and gift-box animators, whose time is moved by idling
 * the main looper. AppLauncherStatisticsUtils times app launch stages, which mark() feeds while
 * advancing the system clock. The launch stages are kept in static state that BaseApp also marks
 * at startup, and once a launch is reported a second request returns null. Results therefore
 * depend on the order of marks and on each clock advance.
 */
package com.fenlazo.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import com.fenlazo.TestBackend
import com.fenlazo.util.AppLauncherStatisticsUtils.Companion as Launch
import com.fenlazo.util.animator.AnimatorUtil
import com.fenlazo.util.bean.TimeStatistics
import com.fenlazo.util.view.ImageUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewAndTimingTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * idleFor moves the clock forward by ms and runs every task that falls due in that span.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Marks a stage that takes ms, then lets gapMs pass before the next one. */
    private fun mark(stage: TimeStatistics, ms: Long, gapMs: Long = 0) {
        // The time between beginTime and endTime is the stage's cost; the gap only moves the clock
        // before the next stage begins.
        Launch.beginTime(stage)
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        Launch.endTime(stage)
        ShadowSystemClock.advanceBy(Duration.ofMillis(gapMs))
    }

    @Test
    fun imageUtilTurnsViewsDrawablesBitmapsAndBytesIntoEachOther() {
        // An unmeasured view that has only minimum sizes gives a 30 by 20 bitmap.
        val view = View(app).apply { minimumWidth = 30; minimumHeight = 20 }
        val shot = ImageUtil.view2Bitmap(view)!!
        assertEquals(30 to 20, shot.width to shot.height)
        val blue = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val drawable = ImageUtil.byte2Drawable(app, ImageUtil.bitmap2Bytes(blue)!!) as BitmapDrawable
        val back = ImageUtil.drawable2Bitmap(drawable)!!
        // For a BitmapDrawable, drawable2Bitmap returns the drawable's own bitmap object rather
        // than a new one.
        assertSame(drawable.bitmap, back)
        assertEquals(4 to 3, back.width to back.height)
        assertEquals(Color.BLUE, back.getPixel(2, 1))
        assertArrayEquals(ImageUtil.bitmap2Bytes(back), ImageUtil.drawable2Bytes(drawable))
        // A ColorDrawable has no intrinsic size, yet the result is still 1 pixel wide.
        assertEquals(1, ImageUtil.drawable2Bitmap(ColorDrawable(Color.RED))!!.width)
        // Empty bytes decode to null rather than throwing.
        assertNull(ImageUtil.bytes2Bitmap(ByteArray(0)))
    }

    @Test
    fun animatorUtilSpinsAndBouncesTheGiftBoxAgainTwoSecondsAfterEachRunUntilCancelled() {
        val view = View(app)
        val spin = AnimatorUtil.startInfiniteRotationAnimation(view)
        assertTrue(spin.isStarted)
        idle(10) // Robolectric plays an endless animation through twice, then ends it
        assertEquals(360f, view.rotation)
        val spinAndFade = AnimatorUtil.getInfiniteRotationAndAlphaAnimation(view)
        // The animator comes back unstarted; once started, it also lowers the view's alpha.
        assertFalse(spinAndFade.isStarted)
        spinAndFade.start()
        assertTrue(spinAndFade.isRunning && view.alpha < 1f)
        spinAndFade.cancel()
        val gift = AnimatorUtil.getGiftBoxAnimation(view, 500)
        var runs = 0
        gift.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                runs++
            }
        })
        // A run cancelled right after it starts is never started again, so three seconds later the
        // count is still 1.
        gift.start()
        gift.cancel()
        idle(3_000)
        assertEquals(1, runs)
        // A run that ends by itself is started again two seconds after it ends, which gives the
        // third start.
        gift.start()
        idle(10)
        assertEquals(2, runs)
        assertFalse(gift.isRunning)
        idle(2_000)
        assertEquals(3, runs)
    }

    @Test
    fun launchTimingReportsEachStageOnceAndTheHomePageCost() {
        // The application stages are those BaseApp marked when Android created it for this test.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10))
        mark(Launch.splashAttachBaseContext, 20)
        mark(Launch.splashOnContext, 300)
        mark(Launch.mainAttachBaseContext, 30)
        mark(Launch.mainOnContext, 400)
        mark(Launch.mainOnWindowFocusChanged, 50)
        // The cold launch is measured from the application stages BaseApp marked, and the app
        // stages took no clock time.
        val launch = Launch.appLaunchTimeData(coldLauncher = true)!!
        // Traced: 10 + 20 + 300 + 30 + 400 + 50 = 810 from app start to the end of window focus.
        // The main-to-focus cost is 400 + 50 = 450 from the start of mainOnContext. App-to-splash
        // is 10 + 20 = 30 before splashOnContext begins. The three app stage costs are 0.
        assertEquals(
            listOf(810L, 0L, 0L, 0L, 300L, 400L, 450L, 30L),
            listOf("cost", "providerCost", "appAttachBaseContext", "appOnContextCost", "splashOnContextCost",
                "mainOnContextCost", "main2windowFocusCost", "app2SplashOnContext").map { launch.getLong(it) }
        )
        assertNull(Launch.appLaunchTimeData(coldLauncher = true)) // reported once
        // The home cost is 40 + 60 + 80 + 100 = 280, from the start of the category load to the
        // end of the list render.
        mark(Launch.mainImgCategoryLoad, 40)
        mark(Launch.mainImgCategoryRender, 60)
        mark(Launch.mainImgListLoad, 80)
        mark(Launch.mainImgListRender, 100)
        val home = Launch.appHomeDataShow()
        assertEquals(
            listOf(280L, 40L, 60L, 80L, 100L),
            listOf("cost", "mainCategoryLoadCost", "mainCategoryRenderCost", "mainImgListLoadCost",
                "mainImgListRenderCost").map { home.getLong(it) }
        )
    }

    @Test
    fun launchTimingRejectsLaunchesOverThirtySecondsOrOutOfOrder() {
        // With no gaps, the warm cost counts splashAttachBaseContext, splashOnContext and window
        // focus: 10 + 10 + 10 = 30.
        mark(Launch.appAttachBaseContext, 10)
        mark(Launch.splashAttachBaseContext, 10)
        mark(Launch.splashOnContext, 10)
        mark(Launch.mainOnWindowFocusChanged, 10)
        assertEquals(30L, Launch.appLaunchTimeData(coldLauncher = false)!!.getLong("cost")) // from the splash
        // The 30,000 ms gap after the app stage makes the launch 10 + 30,000 + 10 + 10 = 30,030
        // ms, which is over the limit, so no data is returned.
        mark(Launch.appAttachBaseContext, 10, gapMs = 30_000)
        mark(Launch.splashOnContext, 10)
        mark(Launch.mainOnWindowFocusChanged, 10)
        assertNull(Launch.appLaunchTimeData(coldLauncher = true))
        // splashOnContext is marked before appAttachBaseContext, and stages out of order give no
        // data.
        mark(Launch.splashOnContext, 10)
        mark(Launch.appAttachBaseContext, 10)
        mark(Launch.mainOnWindowFocusChanged, 10)
        assertNull(Launch.appLaunchTimeData(coldLauncher = true))
        // The list render ends 5 ms before it begins, which gives a negative cost, so the home
        // report comes back empty.
        Launch.endTime(Launch.mainImgListRender)
        ShadowSystemClock.advanceBy(Duration.ofMillis(5))
        Launch.beginTime(Launch.mainImgListRender)
        assertTrue(Launch.appHomeDataShow().isEmpty)
    }
}
