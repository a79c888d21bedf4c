// Stand-in for Google Mobile Ads' LoadAdError (the real SDK is not available here): the AdError
// a failed stand-in load reports, plus the ResponseInfo of that load (null: nothing was served).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, ResponseInfo responseInfo) {
        super(code, message, domain);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + getCode() + ", message=" + getMessage()
                + ", responseInfo=" + responseInfo + "}";
    }
}
