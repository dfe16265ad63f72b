// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), not that library: an ad event and its listener.
package com.google.ads.interactivemedia.v3.api;

public final class AdEvent {
    public enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        AD_PROGRESS,
        TAPPED,
        SKIPPED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    private final AdEventType type;
    private final Ad ad;

    /** {@code ad} is the loaded ad for LOADED, null for events not about one ad. */
    public AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }
}
