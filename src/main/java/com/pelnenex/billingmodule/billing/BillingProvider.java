package com.pelnenex.billingmodule.billing;

/**
 * What the purchase dialog asks of the screen that shows it: the billing manager, the user's Gold
 * purchases and language.
 */
public interface BillingProvider {
    BillingManager getBillingManager();
    boolean isPremiumPurchased();
    String whichLangue();
    boolean isGoldMonthlySubscribed();
    boolean isGoldMonthly2Subscribed();
    boolean isGoldMonthly3Subscribed();
    boolean isGoldYearlySubscribed();
}
