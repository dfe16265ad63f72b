// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), not that library: the ad that was loaded.
package com.google.ads.interactivemedia.v3.api;

public final class Ad {
    private final String title;
    private final String description;

    public Ad(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
