// Stand-in for InMobi's InMobiSdk (the real library is not available here): publisher signals handed
// to it are kept (the last set handed) and logged under the tag "InMobiSdk".
package com.inmobi.sdk;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class InMobiSdk {
    private static final String TAG = "InMobiSdk";

    private InMobiSdk() {
    }

    public static final class PublisherSignals {
        private static volatile Map<String, Object> signals = Collections.emptyMap();

        private PublisherSignals() {
        }

        public static void putPublisherSignals(Map<String, Object> publisherSignals) {
            signals = publisherSignals == null
                    ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(publisherSignals));
            Log.i(TAG, "putPublisherSignals " + signals);
        }

        /** The signals last handed to putPublisherSignals (empty before the first call). */
        public static Map<String, Object> getPublisherSignals() {
            return signals;
        }
    }
}
