package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Play Billing stand-in (not a type of the library): the Play store that the stand-in
 * BillingClient asks. This store can take no payment: the user owns nothing, and every purchase
 * flow ends as cancelled by the user, so the app stays unpaid. Only a test installs another store.
 */
public class PlayStore {
    private static PlayStore installed = new PlayStore();

    public static PlayStore get() {
        return installed;
    }

    public static void install(PlayStore store) {
        installed = store;
    }

    /** The purchases the user owns, of one BillingClient.SkuType. */
    public List<Purchase> owned(String skuType) {
        return new ArrayList<Purchase>();
    }

    /** Runs a purchase flow: its response code, and the purchases it made. */
    public Purchase.PurchasesResult buy(Activity activity, BillingFlowParams params) {
        return new Purchase.PurchasesResult(BillingClient.BillingResponse.USER_CANCELED, null);
    }
}
