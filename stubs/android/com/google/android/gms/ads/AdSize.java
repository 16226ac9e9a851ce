package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' (before 20.0) AdSize (see AdView): the banner size. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
