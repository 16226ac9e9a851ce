package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' (before 20.0) AdListener (see AdView): the ad events. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
