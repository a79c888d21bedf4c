// Stand-in for Google Mobile Ads' AdValue (the real SDK is not available here): the value of a
// paid event. The stand-ins never create one; a test builds it with the public constructor and
// hands it to the OnPaidEventListener it reads back from the ad.
package com.google.android.gms.ads;

public class AdValue {
    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    @Override
    public String toString() {
        return "AdValue{precisionType=" + precisionType + ", currencyCode=" + currencyCode
                + ", valueMicros=" + valueMicros + "}";
    }
}
