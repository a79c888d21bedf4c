// Stand-in for Google Mobile Ads' AdRequest (the real SDK is not available here): keeps the
// network extras bundles a caller adds, keyed by adapter class, and shows them in toString().
package com.google.android.gms.ads;

import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AdRequest{networkExtras={");
        for (Map.Entry<Class<?>, Bundle> e : networkExtras.entrySet()) {
            if (sb.charAt(sb.length() - 1) != '{') {
                sb.append(", ");
            }
            sb.append(e.getKey().getName()).append('=').append(e.getValue());
        }
        return sb.append("}}").toString();
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new LinkedHashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            Log.i("AdMobStub", "AdRequest.Builder.addNetworkExtrasBundle(" + adapterClass.getName()
                    + ", " + networkExtras + ")");
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new LinkedHashMap<>(networkExtras));
        }
    }
}
