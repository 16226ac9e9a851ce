/*
 * Shows a purchase list dialog for five products and starts the chosen purchase through the
 * provider's billing manager. refreshUI fills the list only once onCreateView has built the
 * ListView and onManagerReady has supplied the provider, so these two can happen in either order.
 * Each row's GameEntity carries its index into SKUS and TITLES. owns uses that index to read the
 * provider's ownership flag, and the buy button uses it to pick the product and its billing type.
 */
package com.pelnenex.billingmodule.skulist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.pelnenex.billingmodule.MainViewController;
import com.pelnenex.billingmodule.R;
import com.pelnenex.billingmodule.billing.BillingProvider;
import com.valretra.imageloader.core.ImageLoader;
import com.valretra.isnsocial.GameEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase dialog: lists the Gold offers, each with its purchase button, once the billing
 * manager is ready. An offer the user already owns can't be bought again.
 */
public class AcquireFragment extends DialogFragment {
    /** The offers; a row's GameEntity productId is its index here. The last one is not a subscription. */
    private static final String[] SKUS = {MainViewController.SKU_GOLD_MONTHLY, MainViewController.SKU_GOLD_MONTHLY2,
            MainViewController.SKU_GOLD_MONTHLY3, MainViewController.SKU_GOLD_YEARLY, MainViewController.SKU_PREMIUM};
    /**
     * Parallel to SKUS: entry i is the title of product SKUS[i], so both arrays must keep the same
     * length and order.
     */
    private static final int[] TITLES = {R.string.gold_offer_monthly, R.string.gold_offer_monthly2,
            R.string.gold_offer_monthly3, R.string.gold_offer_yearly, R.string.gold_offer_premium};

    /**
     * Null until onCreateView, so refreshUI does nothing before the view exists.
     */
    private ListView mListView;
    /**
     * Null until onManagerReady.
     */
    private BillingProvider mBillingProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.gold_offers_title);
        mListView = new ListView(getActivity());
        // This fills the list now if the manager is already ready; otherwise the list stays empty
        // until onManagerReady.
        refreshUI();
        return mListView;
    }

    public void onManagerReady(BillingProvider billingProvider) {
        mBillingProvider = billingProvider;
        refreshUI();
    }

    public void refreshUI() {
        if (mListView == null || mBillingProvider == null)
            return;
        List<GameEntity> offers = new ArrayList<>();
        for (int i = 0; i < SKUS.length; i++)
            offers.add(new GameEntity("drawable://" + android.R.drawable.btn_star_big_on, getString(TITLES[i]), i));
        // The layout id 0 is never inflated, because getView is overridden and inflates
        // acquire_row itself.
        mListView.setAdapter(new ArrayAdapter<GameEntity>(getActivity(), 0, offers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and every field below is set again, so it shows only
                // this offer.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.acquire_row, parent, false);
                final GameEntity offer = getItem(position);
                // ImageLoader remembers the latest address asked for each view, so an older load
                // finishing late is not shown in a recycled row.
                ImageLoader.getInstance().displayImage(offer.getImageSource(), row.findViewById(R.id.offer_image));
                ((TextView) row.findViewById(R.id.offer_title)).setText(offer.getName());
                Button buy = row.findViewById(R.id.offer_buy);
                // Ownership is read each time a row is bound, from the provider's current flags.
                boolean owned = owns(offer.getproductId());
                buy.setEnabled(!owned);
                buy.setText(owned ? R.string.gold_owned : R.string.gold_buy);
                // The listener is replaced on each bind, so a click uses the offer now in this
                // row.
                buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = offer.getproductId();
                        // Only the last index is bought as an in-app product: id 4 is premium as
                        // INAPP, and ids 0 to 3 are Gold subscriptions as SUBS.
                        mBillingProvider.getBillingManager().initiatePurchaseFlow(SKUS[id],
                                id == SKUS.length - 1 ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);
                    }
                });
                return row;
            }
        });
    }

    /**
     * The default covers index 4, premium, and any index outside 0 to 3.
     */
    private boolean owns(int productId) {
        switch (productId) {
            case 0: return mBillingProvider.isGoldMonthlySubscribed();
            case 1: return mBillingProvider.isGoldMonthly2Subscribed();
            case 2: return mBillingProvider.isGoldMonthly3Subscribed();
            case 3: return mBillingProvider.isGoldYearlySubscribed();
            default: return mBillingProvider.isPremiumPurchased();
        }
    }
}
