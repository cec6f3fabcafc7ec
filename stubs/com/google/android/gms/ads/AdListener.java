// Stand-in for the ads SDK's AdListener: the callbacks that the stand-in InterstitialAd never calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
