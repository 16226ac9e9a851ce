/*
 * Tracks which of five store products the user owns and passes billing events on to the game
 * screen. The inner listener is handed to the billing manager through getUpdateListener, and its
 * callbacks are the only code that changes the ownership flags. Each purchases update rebuilds
 * every flag from the full list, and the getters then read them. A new purchase is sent to
 * mActivity.contactSer on its own thread. Setup's end, a refreshed list and failures go straight
 * to the activity.
 */
package com.pelnenex.billingmodule;

import com.android.billingclient.api.Purchase;
import com.pelnenex.billingmodule.billing.BillingManager.BillingUpdatesListener;

import java.util.List;

/**
 * Keeps which Gold products the user owns, from the billing manager's updates, and tells the
 * screen: the setup's end, a new purchase for the site, the refreshed purchases, a failed one.
 */
public class MainViewController {
    /** The store's product ids: one in-app product and four subscriptions. */
    public static final String SKU_PREMIUM = "premium";
    public static final String SKU_GOLD_MONTHLY = "goldmonthly";
    public static final String SKU_GOLD_MONTHLY2 = "goldmonthly2";
    public static final String SKU_GOLD_MONTHLY3 = "goldmonthly3";
    public static final String SKU_GOLD_YEARLY = "goldyearly";

    /**
     * Receives every callback of the inner listener.
     */
    private final BaseGamePlayActivity mActivity;
    /**
     * Created once, so getUpdateListener returns the same object on each call.
     */
    private final UpdateListener mUpdateListener = new UpdateListener();
    /**
     * These flags show the last onPurchasesUpdated call and stay false until the first one.
     */
    private boolean mIsPremium;
    private boolean mGoldMonthly;
    private boolean mGoldMonthly2;
    private boolean mGoldMonthly3;
    private boolean mGoldYearly;

    public MainViewController(BaseGamePlayActivity activity) {
        mActivity = activity;
    }

    public BillingUpdatesListener getUpdateListener() {
        return mUpdateListener;
    }

    public boolean isPremiumPurchased() {
        return mIsPremium;
    }

    public boolean isGoldMonthlySubscribed() {
        return mGoldMonthly;
    }

    public boolean isGoldMonthly2Subscribed() {
        return mGoldMonthly2;
    }

    public boolean isGoldMonthly3Subscribed() {
        return mGoldMonthly3;
    }

    public boolean isGoldYearlySubscribed() {
        return mGoldYearly;
    }

    /**
     * It is not static, so its callbacks write the flags of the enclosing controller.
     */
    private class UpdateListener implements BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            mActivity.onBillingManagerSetupFinished();
        }

        @Override
        public void onNewPurchase(final Purchase purchase) {
            // The site is reached off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // contactSer runs on the new thread, not the main one; the purchase time, a
                    // long, is passed as its decimal string.
                    mActivity.contactSer(purchase.getOrderId(), purchase.getPackageName(), purchase.getSku(),
                            String.valueOf(purchase.getPurchaseTime()));
                }
            }).start();
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Clearing first makes any product missing from the new list read false, so an ended
            // subscription no longer counts as owned.
            mIsPremium = mGoldMonthly = mGoldMonthly2 = mGoldMonthly3 = mGoldYearly = false;
            for (Purchase purchase : purchases) {
                String sku = purchase.getSku();
                // The |= keeps a match from an earlier purchase; for [goldmonthly, premium],
                // mGoldMonthly turns true on the first item and stays true on the second.
                mIsPremium |= SKU_PREMIUM.equals(sku);
                mGoldMonthly |= SKU_GOLD_MONTHLY.equals(sku);
                mGoldMonthly2 |= SKU_GOLD_MONTHLY2.equals(sku);
                mGoldMonthly3 |= SKU_GOLD_MONTHLY3.equals(sku);
                mGoldYearly |= SKU_GOLD_YEARLY.equals(sku);
            }
            // Called after every flag is set, so the screen reads the new values.
            mActivity.showRefreshedUi();
        }

        @Override
        public void onPurchaseFailed(int responseCode) {
            // The billing response code goes along with the message.
            mActivity.alert(R.string.gold_purchase_failed, responseCode);
        }
    }
}
