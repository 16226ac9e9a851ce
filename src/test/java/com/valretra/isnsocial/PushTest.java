/*
 * Checks the app's push handling under Robolectric: sending the messaging token to the test site,
 * and turning incoming data messages into notifications whose taps open the right screens. Each
 * delivery builds the service with an intent, starts it and polls until it stops itself, then
 * settles the main looper and the AsyncTask thread through SiteRule. The rule also serves HTTPS,
 * so a message whose w names another host can move the app onto it. The tests read the application
 * shadow's queues of started services and activities, so the helpers drain them before asserting.
 */
package com.valretra.isnsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

import javax.imageio.ImageIO;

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
import org.robolectric.android.controller.ServiceController;

/**
 * Job 9 (push registration) and job 10 (push messages), delivered as the host does: a started
 * service intent run through its service; the message's site "www.isnsocial.test" is the
 * replacement over TLS (hosts file and trust store of the pom's argLine).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The true argument adds the HTTPS listener; the picture test relies on it when the tapped
     * notification moves the app to an https site.
     */
    @Rule public SiteRule site = new SiteRule(true);

    /**
     * The same application object whose shadow records every startService and startActivity the
     * tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the service with the intent and waits until it has stopped itself (its work done). */
    private static <S extends Service> void run(Class<S> type, Intent intent) throws InterruptedException {
        // Start id 1 is passed with no flags; the service runs on the test thread, and any
        // background work it starts is what the polling below waits for.
        ServiceController<S> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // Polls up to 500 times at 20 ms, about ten seconds of real time, for the service to call
        // stopSelf.
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) Thread.sleep(20);
        assertTrue(type.getSimpleName() + " done", shadowOf(service.get()).isStoppedBySelf());
        // Work the service posted back to the main looper or to the AsyncTask thread runs here,
        // before the caller asserts.
        SiteRule.settle();
    }

    /** The last start of the service since the previous look, or null. */
    private Intent startedService(Class<?> type) {
        // Drains the whole queue and keeps the last match, so earlier or unrelated starts are
        // thrown away and a later call sees only newer starts; null when nothing matched.
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (type.getName().equals(i.getComponent().getClassName())) found = i;
        return found;
    }

    /** A push data message from member `from` (its id, NotifID) as the stand-in takes it. */
    private Intent message(String from, String id, String inp, String w, String thumb) {
        // NotifID becomes the id the tests look the notification up by, e.g. "2" gives
        // notification(2); the picture test passes inp "1" with a w host and thumb URL, the others
        // pass "0" and empty strings.
        return new Intent(app, MyFirebaseMessagingService.class).putExtra("message", "Hello from " + from)
                .putExtra("title", from).putExtra("thumb", thumb).putExtra("sound", "1").putExtra("badge", "3")
                .putExtra("NotifID", id).putExtra("inp", inp).putExtra("app", "canada").putExtra("w", w);
    }

    private Notification notification(int id) {
        // Returns null when nothing was posted under that id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private Intent tap(int id) {
        // Reads the intent saved in the content PendingIntent without sending it, so no activity
        // start is queued.
        return shadowOf(notification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void registrationSendsTheTokenToTheSite() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        // Only the dashboard's setup asks for the registration service; the test takes that intent
        // from the queue rather than starting one itself.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        SiteRule.settle();

        Intent registration = startedService(RegistrationIntentService.class);
        assertNotNull("Play services present: registration started", registration);
        run(RegistrationIntentService.class, registration);
        // Asks InstanceID again with the same sender id and scope, so the expected value is the
        // token the service itself obtained.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, site.site.token(1));
        // The service also subscribed to the global topic, which the library records in its own
        // preferences file.
        assertTrue(app.getSharedPreferences("com.google.android.gms.gcm", 0).getStringSet("topics", null).contains("/topics/global"));
        assertTrue("sent", PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));

        // A new token (FCM's onNewToken) replaces it on the site.
        run(MyFirebaseMessagingService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .setClass(app, MyFirebaseMessagingService.class).putExtra("token", "new-token"));
        // The ACTION_NEW_TOKEN intent with a token extra plays FCM's onNewToken; the site's stored
        // token must now be the new one.
        assertEquals("new-token", site.site.token(1));

        // The site out of reach through every attempt: the token is not recorded as sent.
        UserFunctions.website = "http://127.0.0.1:1";
        // Nothing listens on port 1 of the loopback address, so every connection is refused while
        // the same registration intent runs again.
        run(RegistrationIntentService.class, registration);
        // The default is true, so this fails unless the flag was actually written as false.
        assertFalse("not sent", PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true));
    }

    @Test
    public void newPicturePushOpensNewPicOnTheMessagesSite() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        // Gives bob a picture on the site through the API before the push names a thumbnail for
        // him.
        api("tag=uploadpic&uid=" + bob.getString("uid") + "&image=" + URLEncoder.encode(picture(), "UTF-8"));

        run(MyFirebaseMessagingService.class, message("bob", "2", "1", "isnsocial.test",
                "https://www.isnsocial.test/users/profileswaiting/2.jpg"));

        Notification n = notification(2);
        assertEquals("chwithsound", n.getChannelId());
        assertEquals("bob", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello from bob", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The badge extra "3" ends up as the notification's number.
        assertEquals(3, n.number);
        assertNotNull("picture fetched from thumb", n.extras.get(Notification.EXTRA_PICTURE));

        // Sending the content intent queues the activity start on the application shadow, which
        // the next line reads back.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(NewPic.class.getName(), tap.getComponent().getClassName());
        NewPic screen = Robolectric.buildActivity(NewPic.class, tap).setup().get();
        SiteRule.settle();
        // After NewPic settles, the app has switched to https on the message's w host and stored
        // that host in its details.
        assertEquals("https://www.isnsocial.test", UserFunctions.website);
        assertEquals("isnsocial.test", new DatabaseHandler(app).getAppDetails()[3]);
        assertEquals("bob", ((TextView) screen.findViewById(R.id.usernamet)).getText().toString());
        // Comes from the city and country bob registered with in SiteRule.member.
        assertEquals("Montréal, CA", ((TextView) screen.findViewById(R.id.country)).getText().toString());
    }

    /** The reload itself is followed in MissingScreensPart2Test; here, which messages ask for it, and their taps. */
    @Test
    public void onlyAMessageFromTheOpenConversationSchedulesItsReload() throws Exception {
        // Three members: ann signed in, bob and carol as people she can chat with.
        site.signIn(site.member("ann", "2"), "en");
        site.member("bob", "1");
        site.member("carol", "2");
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SiteRule.settle();
        dash.findViewById(R.id.chatclicked).performClick();
        SiteRule.settle();
        Chat chat = Robolectric.buildActivity(Chat.class, shadowOf(app).getNextStartedActivity()).setup().get();
        SiteRule.settle();
        shadowOf(chat.getListView()).clickFirstItemContainingText("bob");
        SiteRule.settle();
        // The controller is kept so the conversation screen can be stopped and brought back later.
        ActivityController<ChatPrivateActivity> talk =
                Robolectric.buildActivity(ChatPrivateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SiteRule.settle();

        // A message from carol while bob's conversation is open starts no reload job, and its tap
        // goes to the dashboard.
        run(MyFirebaseMessagingService.class, message("carol", "3", "0", "", ""));
        assertNull(startedService(MyJobService.class));
        assertEquals(DashboardActivity.class.getName(), tap(3).getComponent().getClassName());
        // NotifID 0 gives a tap that opens the store's details page for the app.
        run(MyFirebaseMessagingService.class, message("ISN Social", "0", "0", "", ""));
        assertNull(startedService(MyJobService.class));
        assertEquals("market://details?id=com.valretra.isnsocial", tap(0).getDataString());

        // With the conversation paused and stopped, even bob's message must not schedule the
        // reload.
        talk.pause().stop();
        run(MyFirebaseMessagingService.class, message("bob", "2", "0", "", ""));
        assertNull("stopped: no reload", startedService(MyJobService.class));
        talk.restart().resume();
        SiteRule.settle();
        run(MyFirebaseMessagingService.class, message("bob", "2", "0", "", ""));
        // Once resumed, bob's message starts the job, whose tag extra carries the NotifID "2".
        assertEquals("2", startedService(MyJobService.class).getStringExtra("tag"));
    }

    /**
     * Posts a URL-encoded form to the site's API and asserts only the status; the reply body is
     * not read.
     */
    private void api(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(site.site.url() + "/androidapp7/api.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    /**
     * A 40 by 40 all-black PNG as Base64; the caller URL-encodes it because Base64 text can hold
     * '+', '/' and '='.
     */
    private static String picture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
