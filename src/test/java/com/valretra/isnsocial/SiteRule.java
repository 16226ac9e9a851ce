package com.valretra.isnsocial;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import library.DatabaseHandler;
import library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import site.SiteServer;

/**
 * Test helper: the site's replacement on a free port with the app pointed at it, members made on
 * its register page, and the host's part of running the app's tasks (AsyncTasks on one background
 * thread, as AsyncTask.execute does, and the main looper).
 */
public class SiteRule extends ExternalResource {

    private static final AtomicInteger busy = new AtomicInteger();
    private static final ExecutorService tasks = Executors.newSingleThreadExecutor();

    public SiteServer site;
    private final boolean tls;

    public SiteRule() {
        this(false);
    }

    /** With tls the replacement also serves HTTPS on port 443, for the sites the app switches to (README). */
    public SiteRule(boolean tls) {
        this.tls = tls;
    }

    @Override
    protected void before() throws IOException {
        site = SiteServer.start(0, tls);
        UserFunctions.website = site.url();
        new UserFunctions().getWebsiteUrl();
        runTasks();
    }

    /** Runs the app's AsyncTasks on one background thread, as AsyncTask.execute does; settle() waits for them. */
    public static void runTasks() {
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            busy.incrementAndGet();
            tasks.execute(() -> {
                try {
                    r.run();
                } finally {
                    busy.decrementAndGet();
                }
            });
        });
    }

    @Override
    protected void after() {
        site.stop();
    }

    /** Makes an account on the register page (sex 1 man, 2 woman) and returns its login reply. */
    public JSONObject member(String username, String sex) throws IOException, JSONException {
        String form = "username=" + username + "&email=" + username + "%40example.org&password=secret1&sex=" + sex
                + "&birthyear=1990&country=ca&city=" + URLEncoder.encode("Montréal", "UTF-8");
        HttpURLConnection c = post("/en/register", form);
        if (c.getResponseCode() != 200) throw new IOException("register " + username + ": " + c.getResponseCode());
        return new UserFunctions().loginUser(username + "@example.org", "secret1");
    }

    /** Calls the site's API as a member (its login reply): call(bob, "makelike", "ilotr", "1", "doil", "1"). */
    public JSONObject call(JSONObject member, String tag, String... params) throws IOException, JSONException {
        StringBuilder form = new StringBuilder("tag=" + tag + "&uid=" + member.getString("uid"));
        for (int i = 0; i + 1 < params.length; i += 2)
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        try (InputStream in = post("/androidapp7/api.php", form.toString()).getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private HttpURLConnection post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(site.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    /** Stores a member's login where the app reads it, as a login does; returns it. */
    public JSONObject signIn(JSONObject login, String language) throws JSONException {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        if (db.getUserDetails()[3] == null) db.addUserBegin(language);
        db.updateLanguage(language);
        db.updateUser(login.getString("name"), login.getString("username"), login.getString("email"),
                login.getString("uid"), login.getString("iduser"));
        return login;
    }

    /** Runs the app's pending work: main looper messages due now and the AsyncTasks, until both are idle. */
    public static void settle() {
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (busy.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets time pass on the app's clock, then settles. */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }
}
