// Stand-in for Google UMP's ConsentForm (the real SDK is not available here): the stand-in UMP
// never has a form to load, so none is ever made; show() would just report a dismissal.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConsentForm {
    private static final String TAG = "UmpStub";

    private ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        Log.i(TAG, "ConsentForm.show(" + activity + ")");
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
