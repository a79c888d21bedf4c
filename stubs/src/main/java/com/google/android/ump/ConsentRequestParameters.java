// Stand-in for Google UMP's ConsentRequestParameters (the real SDK is not available here): an
// empty parameter object; callers set nothing on the builder.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    @Override
    public String toString() {
        return "ConsentRequestParameters{}";
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
