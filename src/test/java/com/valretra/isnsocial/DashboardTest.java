package com.valretra.isnsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import library.DatabaseHandler;
import library.UserFunctions;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

/** The dashboard (jobs 4, 5 and 7): counters, branding, blocked account, sign-out, offline page, About. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Rule public SiteRule site = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void countersComeFromTheSiteAndNewMessagesAreNotified() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        site.call(bob, "sendmessage", "ilotr", "1", "message", "Hello");
        site.call(bob, "sendmessage", "ilotr", "1", "message", "Are you there?");
        site.call(bob, "addfriend", "ilotr", "1", "status", "1");
        site.call(bob, "sendassistance", "message", "Help");
        site.call(bob, "uploadpic", "image", "AAAA");
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SiteRule.settle();

        assertEquals("2", text(dash, R.id.online));
        assertEquals("2", text(dash, R.id.inbox));
        assertEquals(Color.YELLOW, ((TextView) dash.findViewById(R.id.inbox)).getCurrentTextColor());
        assertEquals("1", text(dash, R.id.notif));
        assertEquals("1", text(dash, R.id.assistancenot));
        assertEquals("1", text(dash, R.id.newpics));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("2 new messages", shadowOf(shadowOf(nm).getNotification(123)).getContentTitle());

        site.call(ann, "chatprivate", "ilotr", "2");
        SiteRule.pass(Duration.ofSeconds(10));
        assertEquals("0", text(dash, R.id.inbox));
        assertNull(shadowOf(nm).getNotification(123));
    }

    @Test
    public void theAppsRowBrandsTheDashboardInTheUsersLanguage() throws Exception {
        site.signIn(site.member("ann", "2"), "fr");
        new DatabaseHandler(app).updateApp("", "france", "fr", "jtaimerais.example");
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).create().get();

        assertEquals("Jtaimerais", text(dash, R.id.hometitle));
        assertEquals(R.drawable.iconfrance, shadowOf(((ImageView) dash.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.splash_france, shadowOf(((ImageView) dash.findViewById(R.id.splashimage)).getDrawable()).getCreatedFromResId());
        assertEquals("https://www.jtaimerais.example", UserFunctions.website);
        assertEquals(app.getString(R.string.plusdinfo_fr) + " https://www.jtaimerais.example", text(dash, R.id.textView5));
        assertEquals(app.getString(R.string.action_inbox_fr), text(dash, R.id.inboxt));
        assertEquals("Amis", text(dash, R.id.friendst));
    }

    @Test
    public void aBannedAccountIsToldThenLoggedOut() throws Exception {
        JSONObject ann = site.member("ann", "2");
        site.signIn(site.member("bob", "1"), "en");
        site.call(ann, "treatpic", "ilotr", "2", "mode", "1", "action", "3");
        ActivityController<DashboardActivity> dash = Robolectric.buildActivity(DashboardActivity.class).setup();
        SiteRule.settle();

        String blocked = app.getString(R.string.blocked_account_en);
        assertEquals(blocked, ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account", shadowOf(dialog).getTitle());
        assertEquals(blocked, shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SiteRule.settle();
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(dash.get().isFinishing());
        assertEquals("", new DatabaseHandler(app).getUserDetails()[4]);
        SiteRule.pass(Duration.ofSeconds(30));
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void signingOutFromTheMenuOpensLogin() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SiteRule.settle();
        shadowOf(dash).clickMenuItem(R.id.action_signout);

        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(dash.isFinishing());
        String[] user = new DatabaseHandler(app).getUserDetails();
        assertEquals("", user[4]);
        assertEquals("en", user[3]);
    }

    @Test
    public void aSiteOutOfReachShowsTheOfflinePageUntilReloaded() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        String up = UserFunctions.website;
        SiteServer gone = SiteServer.start(0);
        gone.stop();
        UserFunctions.website = gone.url();
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SiteRule.settle();
        WebView page = dash.findViewById(R.id.webmarquee);
        assertEquals("file:///android_asset/www/noconnection_en.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.reloadbutton).getVisibility());

        dash.findViewById(R.id.chatclicked).performClick();
        SiteRule.settle();
        assertEquals(app.getString(R.string.internetpb_en), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(next());

        UserFunctions.website = up;
        dash.findViewById(R.id.reloadbutton).performClick();
        SiteRule.settle();
        assertEquals("file:///android_asset/www/internet_en.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, dash.findViewById(R.id.reloadbutton).getVisibility());
        assertEquals("1", text(dash, R.id.online));
    }

    @Test
    public void aboutTellsTheVersionAndTheSiteThenGoesHome() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SiteRule.settle();
        dash.findViewById(R.id.aboutapp).performClick();
        Intent intent = next();
        assertEquals("1", intent.getStringExtra("iduser"));

        about about = Robolectric.buildActivity(about.class, intent).setup().get();
        assertEquals("About Us", text(about, R.id.thetitle));
        String info = text(about, R.id.textView1);
        assertTrue(info, info.startsWith("v 1.0 - 1"));
        assertTrue(info.contains("dating site " + UserFunctions.website + ","));
        about.findViewById(R.id.gohome).performClick();
        intent = next();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("100", intent.getStringExtra("itemsel"));
        assertTrue(about.isFinishing());
    }
}
