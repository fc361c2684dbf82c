// Stand-in for the list ads manager: no ads in this build, so it never has any to give.
package com.ads;

import com.facebook.ads.NativeAd;

import java.util.ArrayList;

public class AdManager {

    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /** Always empty: nothing is loaded. */
    public ArrayList<NativeAd> getNativeAds(int count) {
        return new ArrayList<NativeAd>();
    }
}
