/*
 * Drives the dashboard, About and settings screens under Robolectric against a site that the
 * SiteRule field prepares around each test; members and their actions are created through that
 * rule. ListsTest also imports the static helpers here. Each click or opened screen is followed by
 * SiteRule.settle, so the asserts see the screen after its tasks have run. The helper next() takes
 * each started intent off the application's queue, so every started screen is read only once.
 * Tests seed the site, sign one member in on the device and open a screen, then check counters,
 * dialogs, notifications, started intents and the local database.
 */
package com.valretra.isnsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.Arrays;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

/** The dashboard (jobs 4, 5), About (7) and settings (6), opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * A JUnit rule, so whatever it prepares and tears down happens around each test method.
     */
    @Rule public SiteRule site = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a TextView's text by id; the cast fails if the id names another kind of view.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started activity off the application's shadow. The result is null when none
     * is queued, which tests use to show that a click opened nothing.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started screen, which must be the given one. */
    static Intent next(Class<?> screen) {
        Intent intent = next();
        // Compares class names, so a wrong screen fails here with both names in the message; a
        // null intent throws instead.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A screen built from the intent its caller sent, its tasks done. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before settling.
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        SiteRule.settle();
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        SiteRule.settle();
    }

    static String dialog() {
        // Message of the most recent alert dialog only; dialogs shown earlier in the test are not
        // seen.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void answer(int button) {
        // The button argument is one of the AlertDialog.BUTTON_* codes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        SiteRule.settle();
    }

    /** The next screen must be Login, over a cleared task, with the stored login emptied. */
    private Intent loggedOut(Activity from) {
        Intent login = next(LoginActivity.class);
        // CLEAR_TOP is tested with a bit mask, so other flags on the intent do not affect the
        // check.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(from.isFinishing());
        // The logout path must empty element 4 of the stored user details array.
        assertEquals("", new DatabaseHandler(app).getUserDetails()[4]);
        return login;
    }

    @Test
    public void countersComeFromTheSiteAndNewMessagesAreNotified() throws Exception {
        // Seeds a signed-in member and a second member who sends two messages, a friend request,
        // an assistance message and a picture upload, so each dashboard counter below reads 1 or
        // 2.
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        site.call(bob, "sendmessage", "ilotr", "1", "message", "Hello");
        site.call(bob, "sendmessage", "ilotr", "1", "message", "Are you there?");
        site.call(bob, "addfriend", "ilotr", "1", "status", "1");
        site.call(bob, "sendassistance", "message", "Help");
        site.call(bob, "uploadpic", "image", "AAAA");
        DashboardActivity dash = open(DashboardActivity.class, null);

        assertEquals("2", text(dash, R.id.online));
        assertEquals("2", text(dash, R.id.inbox));
        // Yellow text marks an inbox with unread messages; the same count also posts notification
        // 123, titled with that count.
        assertEquals(Color.YELLOW, ((TextView) dash.findViewById(R.id.inbox)).getCurrentTextColor());
        assertEquals("1", text(dash, R.id.notif));
        assertEquals("1", text(dash, R.id.assistancenot));
        assertEquals("1", text(dash, R.id.newpics));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("2 new messages", shadowOf(shadowOf(nm).getNotification(123)).getContentTitle());

        // Reading the conversation on the site clears the unread count. Passing 10 seconds lets
        // the dashboard's next poll see this, reset the inbox to 0 and remove notification 123.
        site.call(ann, "chatprivate", "ilotr", "2");
        SiteRule.pass(Duration.ofSeconds(10));
        assertEquals("0", text(dash, R.id.inbox));
        assertNull(shadowOf(nm).getNotification(123));
    }

    @Test
    public void thePollStopsWhileTheDashboardIsPausedAndStartsAgainOnResume() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        // Built with setup directly rather than open, so the controller stays available for pause
        // and resume.
        ActivityController<DashboardActivity> dash = Robolectric.buildActivity(DashboardActivity.class).setup();
        SiteRule.settle();
        dash.pause();
        SiteRule.pass(Duration.ofSeconds(30));
        // ZERO from getNextScheduledTaskTime means nothing at all is queued on the main looper.
        // This shows the pause removed the pending poll instead of only skipping its work.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        dash.resume();
        SiteRule.settle();
        site.call(bob, "sendmessage", "ilotr", "1", "message", "Hello");
        // After resume, a message sent on the site shows up within one 10-second pass, so polling
        // was scheduled again.
        SiteRule.pass(Duration.ofSeconds(10));
        assertEquals("1", text(dash.get(), R.id.inbox));
    }

    @Test
    public void theAppsRowBrandsTheDashboardInTheUsersLanguageAndTheAdminChangesIt() throws Exception {
        site.signIn(site.member("ann", "2"), "fr");
        DatabaseHandler db = new DatabaseHandler(app);
        // The app row is written to the local database before create. The title, icon, splash, the
        // website built from the row and the French labels all come from it.
        db.updateApp("", "france", "fr", "jtaimerais.example");
        // Only create is run, so the asserts see what onCreate set, with no later lifecycle step.
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).create().get();
        assertEquals("Jtaimerais", text(dash, R.id.hometitle));
        assertEquals(R.drawable.iconfrance, shadowOf(((ImageView) dash.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.splash_france, shadowOf(((ImageView) dash.findViewById(R.id.splashimage)).getDrawable()).getCreatedFromResId());
        assertEquals("https://www.jtaimerais.example", UserFunctions.website);
        assertEquals(app.getString(R.string.plusdinfo_fr) + " https://www.jtaimerais.example", text(dash, R.id.textView5));
        assertEquals(app.getString(R.string.action_inbox_fr), text(dash, R.id.inboxt));
        assertEquals("Amis", text(dash, R.id.friendst));

        // Tapping the icon asks whether to change app. Confirming logs out with langset 1 on the
        // Login intent and resets the stored app row: its first four fields join to ||fr|, so only
        // the third keeps a value.
        click(dash, R.id.imageView);
        assertEquals("Change app?", dialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", loggedOut(dash).getStringExtra("langset"));
        assertEquals("||fr|", String.join("|", Arrays.copyOf(db.getAppDetails(), 4)));
    }

    @Test
    public void aBannedAccountIsToldThenLoggedOut() throws Exception {
        JSONObject ann = site.member("ann", "2");
        site.signIn(site.member("bob", "1"), "en");
        // The call with mode 1 and action 3 is what the test relies on to block the signed-in
        // member before the dashboard opens.
        site.call(ann, "treatpic", "ilotr", "2", "mode", "1", "action", "3");
        DashboardActivity dash = open(DashboardActivity.class, null);

        String blocked = app.getString(R.string.blocked_account_en);
        // The block is reported twice with the same localized string: once as a toast and once as
        // an alert titled Account.
        assertEquals(blocked, ShadowToast.getTextOfLatestToast());
        assertEquals("Account", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(blocked, dialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        loggedOut(dash);
        // Another 30 seconds after logout bring no new dialog: exactly one alert was ever shown,
        // so nothing left running reports the block again.
        SiteRule.pass(Duration.ofSeconds(30));
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void signingOutFromTheMenuOpensLoginInTheUsersLanguage() throws Exception {
        site.signIn(site.member("ann", "2"), "fr");
        DashboardActivity dash = open(DashboardActivity.class, null);
        // clickMenuItem goes through the activity's options-item handling without opening the
        // menu.
        shadowOf(dash).clickMenuItem(R.id.action_signout);
        // The logout intent is fed to a real Login screen to check that its button text uses the
        // stored language, fr.
        LoginActivity login = open(LoginActivity.class, loggedOut(dash));
        assertEquals(app.getString(R.string.loginbut_fr), text(login, R.id.loginnow));
    }

    @Test
    public void aSiteOutOfReachShowsTheOfflinePageUntilReloaded() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        // Saved so the site address can be put back after the app is pointed at a port where
        // nothing listens.
        String up = UserFunctions.website;
        // Starting and then stopping a server on a system-chosen port gives an address that
        // refuses connections.
        SiteServer gone = SiteServer.start(0);
        gone.stop();
        UserFunctions.website = gone.url();
        DashboardActivity dash = open(DashboardActivity.class, null);
        WebView page = dash.findViewById(R.id.webmarquee);
        // The offline page is picked by language from the app's assets, and the reload button
        // appears with it.
        assertEquals("file:///android_asset/www/noconnection_en.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.reloadbutton).getVisibility());
        // While offline, the chat control only shows the connection-problem dialog and starts no
        // screen.
        click(dash, R.id.chatclicked);
        assertEquals(app.getString(R.string.internetpb_en), dialog());
        assertNull(next());

        // The address is restored before reload, so the reload fetches the counters again; online
        // then reads 1, the only member on the site.
        UserFunctions.website = up;
        click(dash, R.id.reloadbutton);
        assertEquals("file:///android_asset/www/internet_en.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, dash.findViewById(R.id.reloadbutton).getVisibility());
        assertEquals("1", text(dash, R.id.online));
    }

    @Test
    public void aboutTellsTheVersionAndTheSiteThenGoesHome() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        click(open(DashboardActivity.class, null), R.id.aboutapp);
        about about = open(about.class, next(about.class));
        String info = text(about, R.id.textView1);
        // The message argument prints the whole text when the prefix check fails.
        assertTrue(info, info.startsWith("v 1.0 - 1"));
        assertTrue(info.contains("dating site " + UserFunctions.website + ","));
        assertTrue(info.contains("on this link: " + UserFunctions.website + "\n"));
        click(about, R.id.gohome);
        // Home reopens the dashboard with itemsel 100 and finishes About.
        assertEquals("100", next(DashboardActivity.class).getStringExtra("itemsel"));
        assertTrue(about.isFinishing());
    }

    /** Settings, opened from the dashboard's menu. */
    private settings settings() {
        DashboardActivity dash = open(DashboardActivity.class, null);
        // The websearch menu item opens settings, and the dashboard finishes as it does so.
        shadowOf(dash).clickMenuItem(R.id.action_websearch);
        SiteRule.settle();
        assertTrue(dash.isFinishing());
        return open(settings.class, next(settings.class));
    }

    @Test
    public void settingsSwitchNotificationsChangeLanguageRateAndOfferGold() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        settings set = settings();
        ToggleButton toggle = set.findViewById(R.id.notificationtoggle);
        // Notifications start on. One tap turns the toggle off, and the site then answers getnotif
        // with er 0; a disabled account gets 800 in the last test.
        assertTrue(toggle.isChecked());
        click(set, R.id.notificationtoggle);
        assertFalse(toggle.isChecked());
        assertEquals(0, site.call(ann, "getnotif").getInt("er"));

        // The language list item at position 0 is French, as the stored language then reads fr.
        set.findViewById(R.id.text_lang).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("fr", new DatabaseHandler(app).getUserDetails()[3]);
        // The language change starts settings again; the new screen shows French labels and keeps
        // the notification toggle off.
        settings french = open(settings.class, next(settings.class));
        assertEquals(app.getString(R.string.lang_fr), text(french, R.id.text_lang));
        assertFalse(((ToggleButton) french.findViewById(R.id.notificationtoggle)).isChecked());
        click(french, R.id.profileclicked);
        assertEquals("ann", next(MyProfile.class).getStringExtra("username"));

        french.findViewById(R.id.rateus).performClick();
        // The rate dialog is read by position: the second child of its content root's first child
        // is the accept button. It is labelled in French and opens the app's market page.
        ViewGroup rate = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Je le fais", ((TextView) rate.getChildAt(1)).getText().toString());
        rate.getChildAt(1).performClick();
        assertEquals("market://details?id=com.valretra.isnsocial", next().getDataString());
        click(french, R.id.goldaccount);
        // The Gold account control only needs to start Inapp; that screen is not opened here.
        next(Inapp.class);
    }

    @Test
    public void disablingTheAccountLogsOut() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        settings set = settings();
        // Disabling asks for confirmation in an alert titled Important. Yes logs out, and the site
        // then reports er 800 for the account.
        click(set, R.id.disableb);
        assertEquals("Important", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        loggedOut(set);
        assertEquals(800, site.call(ann, "getnotif").getInt("er"));
    }
}
