/*
 * Tests the Gold account screen against a site server started for each test. A member is
 * registered over HTTP, logged in through UserFunctions and stored in the local database, so the
 * screen opens as that member. The store installed through PlayStore decides how a purchase ends:
 * the test expects the default one to leave it unpaid, while PaidStore records every purchase as
 * an owned subscription. Each test opens the screen, opens the purchase dialog and taps Buy on one
 * offer row. It then checks the alert, the subscription state on the screen and the member's Gold
 * state on the site.
 */
package com.valretra.isnsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import library.DatabaseHandler;
import library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import site.SiteServer;

/** The Gold account screen, its purchase dialog and the billing stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
public class InappTest {

    private SiteServer site;
    private final UserFunctions uf = new UserFunctions();
    /**
     * Returned by the site on login and sent back with each site query that gold() makes.
     */
    private String iduser, uid;

    /** A member registered on the site and logged in on the device. */
    @Before
    public void loggedInMember() throws Exception {
        site = SiteServer.start(0);
        // Static address read by UserFunctions, pointed at this test's server.
        UserFunctions.website = site.url();
        // Registers by posting a form body straight to the site; only the login goes through
        // UserFunctions. The @ in the email is percent-encoded as %40.
        HttpURLConnection register = (HttpURLConnection) new URL(site.url() + "/en/register").openConnection();
        register.setDoOutput(true);
        register.getOutputStream().write(("username=ann&email=ann%40example.org&password=secret1&sex=2&birthyear=1990"
                + "&country=ca&city=Laval").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, register.getResponseCode());
        JSONObject login = uf.loginUser("ann@example.org", "secret1");
        iduser = login.getString("iduser");
        uid = login.getString("uid");
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addUserBegin("en");
        db.updateUser("Ann", "ann", "ann@example.org", uid, iduser);
    }

    @After
    public void unpaidStoreAndSiteStopped() {
        // Installs a fresh default store so that a PaidStore set by one test does not carry into
        // the next.
        PlayStore.install(new PlayStore());
        site.stop();
    }

    @Test
    public void opensListsTheOffersAndAPurchaseEndsUnpaid() throws Exception {
        Inapp inapp = open();
        assertTrue(((TextView) inapp.findViewById(R.id.free_or_premium)).getText().toString()
                .startsWith("The Gold account offers you"));
        assertEquals(View.GONE, inapp.findViewById(R.id.screen_wait).getVisibility());

        ListAdapter offers = purchaseDialog(inapp);
        // The dialog lists five offers. Row 0 is the monthly Gold offer, and row 3, used by the
        // paid test, is one the screen counts as yearly.
        assertEquals(5, offers.getCount());
        assertEquals("Gold, monthly", ((TextView) row(offers, 0).findViewById(R.id.offer_title)).getText().toString());

        buy(offers, 0);
        // With the default store the purchase ends in an error alert with code 1, and the site
        // still reports 1, not Gold.
        assertEquals("The purchase did not go through (code 1).", lastAlert());
        assertFalse(inapp.isGoldMonthlySubscribed());
        assertEquals("1", gold());
    }

    @Test
    public void aPurchaseSetToPaidReachesTheSite() throws Exception {
        // Installed before open, so the screen's first owned() query already goes to this store.
        PlayStore.install(new PaidStore());
        Inapp inapp = open();
        buy(purchaseDialog(inapp), 3);
        assertTrue(inapp.isGoldYearlySubscribed());
        // After buying, the screen finds the subscription through owned(), and its alert says one
        // is already valid.
        assertTrue(lastAlert().startsWith("You already have a valid subscription"));
        // The purchase reaches the site off the main thread: ann's account turns Gold.
        for (int i = 0; i < 100 && gold().equals("1"); i++)
            Thread.sleep(50);
        assertEquals("2", gold());
    }

    /** "2" once the site counts the member as Gold, "1" before. */
    private String gold() throws JSONException {
        // The er field of additionalinfo carries the Gold state. The arguments are the language,
        // the member id, a fixed 1 and the uid from login.
        return uf.additionalinfo("en", iduser, "1", uid).getString("er");
    }

    private static Inapp open() {
        Inapp inapp = Robolectric.buildActivity(Inapp.class).setup().get();
        // Idling runs what the screen posted during setup, so the wait overlay is already hidden
        // when it is read.
        ShadowLooper.idleMainLooper();
        return inapp;
    }

    private static ListAdapter purchaseDialog(Inapp inapp) {
        inapp.findViewById(R.id.button_purchase).performClick();
        ShadowLooper.idleMainLooper();
        // The offer list is the dialog fragment's root view and is read through its adapter.
        return ((ListView) inapp.getDialogFragment().getView()).getAdapter();
    }

    private static View row(ListAdapter offers, int position) {
        // Builds a detached row from the adapter, with no convert view and no parent.
        return offers.getView(position, null, null);
    }

    private static void buy(ListAdapter offers, int position) {
        Button buy = (Button) row(offers, position).findViewById(R.id.offer_buy);
        assertEquals("Buy", buy.getText().toString());
        buy.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String lastAlert() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A store where every purchase is paid: a subscription the user then owns. */
    private static class PaidStore extends PlayStore {
        /**
         * Shared by buy() and owned(), so a subscription bought once is reported as owned
         * afterwards.
         */
        private final List<Purchase> bought = new ArrayList<>();

        @Override
        public List<Purchase> owned(String skuType) {
            // Only subscription queries see purchases; any other type gets a new empty list.
            return BillingClient.SkuType.SUBS.equals(skuType) ? bought : new ArrayList<Purchase>();
        }

        @Override
        public Purchase.PurchasesResult buy(Activity activity, BillingFlowParams params) {
            try {
                // The product id comes from the billing params, so the recorded purchase matches
                // whichever offer row was tapped.
                bought.add(new Purchase("{\"orderId\":\"GPA.1234\",\"packageName\":\"com.valretra.isnsocial\","
                        + "\"productId\":\"" + params.getSku() + "\",\"purchaseTime\":1700000000000}", "signature"));
            } catch (JSONException e) {
                // The Purchase constructor parses the JSON and declares JSONException; a failure
                // is turned into a test error.
                throw new AssertionError(e);
            }
            // Reports OK together with the purchase recorded first.
            return new Purchase.PurchasesResult(BillingClient.BillingResponse.OK, Collections.singletonList(bought.get(0)));
        }
    }
}
