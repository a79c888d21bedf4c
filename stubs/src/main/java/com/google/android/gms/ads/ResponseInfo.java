// Stand-in for Google Mobile Ads' ResponseInfo (the real SDK is not available here): callers only
// print it, so it carries a response id and the adapter class name of a stand-in load.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String responseId;
    private final String mediationAdapterClassName;

    public ResponseInfo(String responseId, String mediationAdapterClassName) {
        this.responseId = responseId;
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    @Override
    public String toString() {
        return "ResponseInfo{responseId=" + responseId
                + ", mediationAdapterClassName=" + mediationAdapterClassName + "}";
    }
}
