// Stand-in for Amazon Publisher Services' MRAIDPolicy (the real library is not available here): how
// MRAID rich-media ads are handled; only the policy the project picks is here.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
