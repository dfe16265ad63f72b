// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), not that library: the SDK settings callers set (the publisher provided id).
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {
    private String ppid;

    ImaSdkSettings() {}

    public String getPpid() {
        return ppid;
    }

    public void setPpid(String ppid) {
        this.ppid = ppid;
    }
}
