/*
 * A Track that also carries a Facebook native ad object.
 */
package com.lanlevan.model;

import com.facebook.ads.NativeAd;

/**
 * Ads
 */
public class TrackAd extends Track {
    public NativeAd nativeAd;

    public TrackAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
