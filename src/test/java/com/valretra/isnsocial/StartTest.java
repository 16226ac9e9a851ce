/*
 * Checks start-up and the registration link under Robolectric with SiteRule's site. splash()
 * builds the splash screen and moves the app's clock 100 ms at a time, at most 50 steps (five
 * seconds), until an activity start is queued; DashboardTest's helpers open, click and read
 * screens. The tests vary only what is stored first: nothing, a signed-in member, or French as the
 * language.
 */
package com.valretra.isnsocial;

import static com.valretra.isnsocial.DashboardTest.click;
import static com.valretra.isnsocial.DashboardTest.next;
import static com.valretra.isnsocial.DashboardTest.open;
import static com.valretra.isnsocial.DashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import library.DatabaseHandler;
import library.UserFunctions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (job 1): the splash's animations, then Login or the dashboard; and registering (job 3). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public SiteRule site = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the splash frame by frame until it opens a screen (after its last animation ends). */
    static Intent splash() {
        // setup() runs create, start and resume, so the splash's animations are scheduled before
        // the clock moves.
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = null;
        for (int i = 0; next == null && i < 50; i++) {
            SiteRule.pass(Duration.ofMillis(100));
            next = next();
        }
        // Null when nothing was started within the 50 steps.
        return next;
    }

    @Test
    public void withNoStoredUserTheSplashOpensLogin() {
        LoginActivity login = open(LoginActivity.class, splash());
        assertEquals(app.getString(R.string.loginbut_en), text(login, R.id.loginnow));
        // With no stored user, starting the app stores the default language as the user's.
        assertEquals(app.getString(R.string.mainlang), new DatabaseHandler(app).getUserDetails()[3]);
    }

    @Test
    public void withAStoredUserTheSplashOpensTheDashboard() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        Intent dash = splash();
        assertEquals(DashboardActivity.class.getName(), dash.getComponent().getClassName());
        assertEquals("100", dash.getStringExtra("itemsel"));
    }

    @Test
    public void registerOpensTheSitesPageInTheUsersLanguageAndBackReturnsToLogin() throws Exception {
        // Only a language is stored, no login, so Login opens and the register screen reads in
        // French.
        new DatabaseHandler(app).addUserBegin("fr");
        click(open(LoginActivity.class, null), R.id.registernow);
        RegisterActivity register = open(RegisterActivity.class, next(RegisterActivity.class));
        assertEquals(app.getString(R.string.regdesc_fr), text(register, R.id.introtext));
        click(register, R.id.buttonreg);
        Intent page = next();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(UserFunctions.website + "/fr/register", page.getDataString());
        // Fetches the page the intent points at, proving the site really serves a form there.
        String form = new Scanner(new URL(page.getDataString()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(form.contains("<form method=\"post\""));

        register.onBackPressed();
        // Back from the register screen must reopen Login with CLEAR_TOP and finish the register
        // screen.
        assertTrue((next(LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(register.isFinishing());
    }
}
