/*
 * Builds property animators for a given View: a constant-speed full-circle spin, a spin that
 * drives a separate alpha pulse through its listener, and a hop-and-grow set that replays itself
 * after a pause. Each call makes fresh animators, and the caller keeps the returned object to stop
 * it. Only startInfiniteRotationAnimation starts what it returns.
 */
package com.fenlazo.util.animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator

object AnimatorUtil {

    /**
     * Starts the spin at once, so it must be called on a thread with a Looper, normally the main
     * thread.
     */
    @JvmStatic
    fun startInfiniteRotationAnimation(
        view: View,
        duration: Long = 2000,
        repeatCount: Int = ValueAnimator.INFINITE
    ): ObjectAnimator {
        // LinearInterpolator keeps the speed constant so each repeat joins the last without
        // easing; at 2000 ms per turn that is 180 degrees per second.
        val rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f).apply {
            this.duration = duration
            this.repeatCount = repeatCount
            interpolator = LinearInterpolator()
        }
        rotationAnimator.start()
        return rotationAnimator
    }

    @JvmStatic
    fun getInfiniteRotationAndAlphaAnimation(
        view: View,
        duration: Long = 2000,
        repeatCount: Int = ValueAnimator.INFINITE
    ): ObjectAnimator {

        // Returned without being started; the caller must call start(). Its start() and cancel()
        // also start and stop the alpha pulse.
        val rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f).apply {
            this.duration = duration
            this.repeatCount = repeatCount
            interpolator = LinearInterpolator()
        }

        // The pulse ignores the duration and repeatCount arguments and, restarting each cycle,
        // jumps from full opacity back to half.
        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1f).apply {
            this.duration = 2000
            this.repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }

        rotationAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                alphaAnimator.start()
            }

            // This also fires when a finite repeatCount runs out, so the pulse never outlives the
            // spin.
            override fun onAnimationEnd(animation: Animator) {
                alphaAnimator.cancel()
            }
        })

        return rotationAnimator
    }

    @JvmStatic
    fun getGiftBoxAnimation(
        view: View,
        duration: Long = 2000
    ): AnimatorSet {
        // Rises 50 px and comes back within one duration; the bounce interpolation runs over the
        // whole keyframe path, not each half.
        val translationY =
            ObjectAnimator.ofFloat(view, "translationY", 0f, -50f, 0f).apply {
                this.duration = duration
                interpolator = BounceInterpolator()
            }

        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f).apply {
            this.duration = duration
            interpolator = BounceInterpolator()
        }

        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f).apply {
            this.duration = duration
            interpolator = BounceInterpolator()
        }

        // All three run in step, so with defaults one cycle is 2000 ms of motion plus the 2000 ms
        // wait below.
        val animatorSet = AnimatorSet().apply {
            playTogether(translationY, scaleX, scaleY)
        }

        // Every end schedules a restart on the main thread 2000 ms later. cancel() also reaches
        // onAnimationEnd, after onAnimationCancel, so a cancelled set is not restarted until the
        // caller starts it again.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            private var isCanceled = false

            override fun onAnimationStart(animation: Animator) {
                isCanceled = false
            }

            override fun onAnimationCancel(animation: Animator) {
                isCanceled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (isCanceled) return
                Handler(Looper.getMainLooper()).postDelayed({
                    animatorSet.start() // 2秒后再次开始动画
                }, 2000)
            }
        })

        return animatorSet
    }

}
