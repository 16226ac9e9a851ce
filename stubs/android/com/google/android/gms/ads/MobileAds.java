package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' (before 20.0) MobileAds (see AdView): there is no SDK to start,
 * so initialize has nothing to do.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
