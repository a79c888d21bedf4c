// Stand-in for Google UMP's UserMessagingPlatform (the real SDK is not available here): one
// ConsentInformation per process; loadConsentForm fails on the main looper because the stand-in
// has no consent form to offer.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UserMessagingPlatform {
    private static final String TAG = "UmpStub";
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        Log.i(TAG, "UserMessagingPlatform.getConsentInformation(" + context + ")");
        return CONSENT_INFORMATION;
    }

    public static void loadConsentForm(Context context,
                                       OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        Log.i(TAG, "UserMessagingPlatform.loadConsentForm(" + context + ")");
        new Handler(Looper.getMainLooper()).post(() -> {
            FormError error = new FormError(1, "Stand-in: no consent form available");
            Log.i(TAG, "UserMessagingPlatform onConsentFormLoadFailure(" + error + ")");
            failureListener.onConsentFormLoadFailure(error);
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
