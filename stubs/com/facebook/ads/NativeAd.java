// Stand-in for an ad network's native ad type: no ads in this build, so it holds nothing.
package com.facebook.ads;

public class NativeAd {
}
