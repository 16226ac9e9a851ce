package com.valretra.isnsocial;

import static com.valretra.isnsocial.DashboardTest.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.time.Duration;

import library.DatabaseHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (job 1): the splash's animations, then Login or the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public SiteRule site = new SiteRule();

    /** Runs the splash frame by frame until it opens a screen (after its last animation ends). */
    static Intent splash() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = null;
        for (int i = 0; next == null && i < 50; i++) {
            SiteRule.pass(Duration.ofMillis(100));
            next = next();
        }
        return next;
    }

    @Test
    public void withNoStoredUserTheSplashOpensLogin() {
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
        String[] user = new DatabaseHandler(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mainlang), user[3]);
    }

    @Test
    public void withAStoredUserTheSplashOpensTheDashboard() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        Intent dash = splash();
        assertEquals(DashboardActivity.class.getName(), dash.getComponent().getClassName());
        assertEquals("100", dash.getStringExtra("itemsel"));
    }
}
