// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), not that library: why ads could not be shown.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
