// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), not that library: the ad UI parts an app may ask for.
package com.google.ads.interactivemedia.v3.api;

public enum UiElement {}
