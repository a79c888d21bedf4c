// Stand-in for AppLovin MAX's MaxAdFormat (the real library is not available here): the kind of a
// MAX ad, known by its display name.
package com.applovin.mediation;

public final class MaxAdFormat {
    private final String displayName;

    public MaxAdFormat(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
