/*
 * Asks the Play in-app review API for review info, launches the review flow on success and then
 * calls successCall; if the request fails, it calls failCall and prints the exception.
 */
package com.fenlazo.firebase.appReview

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory
import java.lang.ref.SoftReference

class ReviewUtil {

    companion object {
        fun openReviewDialog(
            activity: Activity,
            successCall: (() -> Unit)? = null,
            failCall: (() -> Unit)? = null
        ) {
            val mActivity = SoftReference(activity).get()
            mActivity?.let {

                val reviewManager = ReviewManagerFactory.create(it)

                reviewManager.requestReviewFlow().addOnCompleteListener { request ->
                    if (request.isSuccessful) {
                        val reviewInfo = request.result
                        val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                        // successCall fires when the launch task completes, whatever its result,
                        // since the task argument is ignored.
                        flow.addOnCompleteListener { _ ->
                            successCall?.invoke()
                        }
                    } else { //request fail
                        // failCall runs only when requestReviewFlow itself fails; a failed launch
                        // still ends in successCall.
                        failCall?.invoke()
                        request.exception?.printStackTrace()
                    }
                }
            }
        }
    }

}
