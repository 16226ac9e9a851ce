package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play Billing Library 1.x's BillingClient (not served by the registries, and
 * the Play store app it talks to can't be had here). It answers from a PlayStore: the stand-in
 * store owns nothing and ends every purchase flow unpaid; only a test may install another.
 * Answers reach the listeners on the main thread, as the library's do.
 */
public class BillingClient {

    /** The library's response codes (1.x). */
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    /** Product types. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        public BillingClient build() {
            if (listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready)
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        return new Purchase.PurchasesResult(BillingResponse.OK, PlayStore.get().owned(skuType));
    }

    /** Runs the store's purchase flow; its answer reaches the PurchasesUpdatedListener. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return BillingResponse.SERVICE_DISCONNECTED;
        final Purchase.PurchasesResult result = PlayStore.get().buy(activity, params);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ready)
                    listener.onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
            }
        });
        return BillingResponse.OK;
    }
}
