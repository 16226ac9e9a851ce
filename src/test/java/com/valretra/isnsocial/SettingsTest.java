package com.valretra.isnsocial;

import static com.valretra.isnsocial.DashboardTest.next;
import static com.valretra.isnsocial.DashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import library.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings (job 6), opened from the dashboard's menu as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public SiteRule site = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    private settings open() {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SiteRule.settle();
        shadowOf(dash).clickMenuItem(R.id.action_websearch);
        SiteRule.settle();
        Intent intent = next();
        assertEquals(settings.class.getName(), intent.getComponent().getClassName());
        assertTrue(dash.isFinishing());
        return Robolectric.buildActivity(settings.class, intent).setup().get();
    }

    @Test
    public void notificationsLanguageRatingAndGold() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        settings set = open();
        ToggleButton toggle = set.findViewById(R.id.notificationtoggle);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        SiteRule.settle();
        assertFalse(toggle.isChecked());
        assertEquals(0, site.call(ann, "getnotif").getInt("er"));

        set.findViewById(R.id.text_lang).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = next();
        assertEquals("0", intent.getStringExtra("notif"));
        assertEquals("fr", new DatabaseHandler(app).getUserDetails()[3]);
        settings french = Robolectric.buildActivity(settings.class, intent).setup().get();
        assertEquals(app.getString(R.string.lang_fr), text(french, R.id.text_lang));
        assertFalse(((ToggleButton) french.findViewById(R.id.notificationtoggle)).isChecked());

        french.findViewById(R.id.rateus).performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        Button first = (Button) ((LinearLayout) content.getChildAt(0)).getChildAt(1);
        assertEquals("Je le fais", first.getText().toString());
        first.performClick();
        intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.valretra.isnsocial", intent.getDataString());

        french.findViewById(R.id.goldaccount).performClick();
        assertEquals(Inapp.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void disablingTheAccountLogsOut() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        settings set = open();
        set.findViewById(R.id.disableb).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Important", shadowOf(confirm).getTitle());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SiteRule.settle();

        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(set.isFinishing());
        assertEquals("", new DatabaseHandler(app).getUserDetails()[4]);
        assertEquals(800, site.call(ann, "getnotif").getInt("er"));
    }
}
