/*
 * Runs the User Messaging Platform consent flow before ads load and reports the outcome through
 * one boolean callback. init must run first, because it fetches consent info and stores it in
 * consentInformation, which loadForm reads. loadForm loads a form and acts on the consent status,
 * showing the form and reloading it while consent is still required. The callback gets true when
 * consent is obtained, not needed or the form is unavailable, and false when the info update or
 * the form load fails.
 */
package com.fenlazo.ad.ump

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

@SuppressLint("StaticFieldLeak")
object UmpManager {

    private val tag = "UmpManager"

    private lateinit var consentInformation: ConsentInformation
    private lateinit var consentForm: ConsentForm

    fun init(context: Activity, loadAdListener: (success: Boolean) -> Unit) {
        Log.d(tag, "initCMP")
        val parameters = ConsentRequestParameters.Builder()
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(context)
        consentInformation.requestConsentInfoUpdate(
            context,
            parameters,
            {
                Log.d(
                    tag,
                    "OnConsentFormLoadSuccessListener - ${consentInformation.isConsentFormAvailable}"
                )
                // When no form is available the user has nothing to answer, so ads may load at
                // once.
                if (consentInformation.isConsentFormAvailable) {
                    loadForm(context, loadAdListener)
                } else {
                    Log.d(tag, "loadAdListener")
                    loadAdListener(true)
                }
            },
            {
                Log.d(tag, "OnConsentInfoUpdateFailureListener ${it.message}")
                Log.d(tag, "loadAdListener")
                loadAdListener(false)
            }
        )
    }

    private fun loadForm(context: Activity, loadAdListener: (success: Boolean) -> Unit) {
        UserMessagingPlatform.loadConsentForm(
            context,
            { consentForm ->
                Log.d(tag, "OnConsentFormLoadSuccessListener - ${consentInformation.consentStatus}")
                this.consentForm = consentForm
                // Each load reads consentStatus again, so after a dismissal the callback fires
                // only once the status leaves REQUIRED or a load fails. Any other status, such as
                // not required or unknown, goes to the else branch and allows ads.
                when {
                    consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED -> {
                        Log.d(tag, "loadAdListener-OBTAINED")
                        loadAdListener(true)
                    }
                    consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED -> {
                        // Show the form, then reload it once dismissed to re-check the status
                        consentForm.show(context) {
                            loadForm(context, loadAdListener)
                        }
                    }
                    else -> {
                        Log.d(tag, "loadAdListener-else")
                        loadAdListener(true)
                    }
                }
            },
            {
                Log.d(tag, "OnConsentFormLoadFailureListener ${it.message}")
                Log.d(tag, "loadAdListener")
                loadAdListener(false)
            }
        )
    }

}
