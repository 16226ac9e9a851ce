/*
 * Owns one billing client connection and turns its results into calls on one
 * BillingUpdatesListener. The constructor connects at once, and a successful setup tells the
 * listener and queries purchases. Requests go through executeServiceRequest, which runs them now
 * when connected or after a new successful setup. mPurchases is shared by both paths:
 * queryPurchases refills it, flow results append to it, and the listener is given this same list
 * object each time. destroy ends the connection and drops the client.
 */
package com.pelnenex.billingmodule.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the billing library: connects, reads the user's purchases, starts purchase flows and
 * tells the update listener what comes of them.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    /** The response code until the billing client has answered the setup. */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /** What the screen hears of billing. */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        /** All the user's purchases, after a query or a new purchase. */
        void onPurchasesUpdated(List<Purchase> purchases);
        void onNewPurchase(Purchase purchase);
        void onPurchaseFailed(int responseCode);
    }

    /**
     * Needed by launchBillingFlow to show the purchase screen.
     */
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * The listener is handed this very list, not a copy.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Set to null by destroy; the setup callback checks for that before running a request.
     */
    private BillingClient mBillingClient;
    /**
     * Set only when a setup answer arrives: true for OK and false for any other code.
     */
    private boolean mIsServiceConnected;
    /**
     * Holds the last setup answer, including failures, so callers can see why the connection is
     * down.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // Passing this as the listener sends purchase-flow results to onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // This runs only on an OK setup, so after a failed setup the listener never hears
        // onBillingClientSetupFinished.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /**
     * Each call starts a new connection attempt; executeOnSuccess runs once if that attempt
     * answers OK, and is dropped otherwise.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d(TAG, "Setup finished. Response code: " + responseCode);
                mBillingClientResponseCode = responseCode;
                mIsServiceConnected = responseCode == BillingResponse.OK;
                // The null check keeps a setup answer that arrives after destroy from running the
                // request.
                if (mIsServiceConnected && mBillingClient != null)
                    executeOnSuccess.run();
            }
        });
    }

    /**
     * When connected, the request runs at once on the caller's thread; when not, it waits for the
     * setup callback.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected)
            runnable.run();
        else
            startServiceConnection(runnable);
    }

    /** Starts the purchase flow of one product (skuId) of a BillingClient.SkuType. */
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        // When not connected, the flow starts only after a successful reconnection; a failed setup
        // calls neither the flow nor onPurchaseFailed.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                int responseCode = mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType).build());
                // A flow that cannot even launch is reported the same way as one that ends badly.
                if (responseCode != BillingResponse.OK)
                    mBillingUpdatesListener.onPurchaseFailed(responseCode);
            }
        });
    }

    /** Reads all the user's purchases and hands them to the update listener. */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Clearing first leaves only what these two queries return, which replaces
                // purchases appended by earlier flows.
                mPurchases.clear();
                // In-app products are queried first, then subscriptions, so premium comes before
                // any Gold subscription in the list.
                for (String skuType : new String[] {BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
                    Purchase.PurchasesResult result = mBillingClient.queryPurchases(skuType);
                    // A failed query skips only its own type. If SUBS fails, the list holds just
                    // the in-app purchases, and a listener that rebuilds its flags would then
                    // treat every subscription as not owned.
                    if (result.getResponseCode() == BillingResponse.OK && result.getPurchasesList() != null)
                        mPurchases.addAll(result.getPurchasesList());
                    else
                        Log.w(TAG, "queryPurchases(" + skuType + ") got response code " + result.getResponseCode());
                }
                mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
            }
        });
    }

    /**
     * Receives the results of flows launched by initiatePurchaseFlow.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Any other code, such as the user cancelling, or a null list goes to onPurchaseFailed.
        if (responseCode == BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Each purchase is appended and also reported on its own, so the listener sees the
                // old and new purchases without a new query.
                mPurchases.add(purchase);
                mBillingUpdatesListener.onNewPurchase(purchase);
            }
            // Called once for the whole batch, after every onNewPurchase.
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        } else {
            Log.i(TAG, "Purchase flow ended with response code " + responseCode);
            mBillingUpdatesListener.onPurchaseFailed(responseCode);
        }
    }

    /**
     * Returns BILLING_MANAGER_NOT_INITIALIZED (-1) until the setup has answered.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void destroy() {
        // When the client is not ready, nothing is ended and the reference is kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
