package com.valretra.isnsocial;

import static com.valretra.isnsocial.DashboardTest.next;
import static com.valretra.isnsocial.DashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The lists opened from the dashboard: search (11), visitors (13), chat (22), activities (25), assistance (27). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @Rule public SiteRule site = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Clicks a dashboard control and returns the intent that its task sends. */
    static Intent fromDashboard(int control) {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SiteRule.settle();
        dash.findViewById(control).performClick();
        SiteRule.settle();
        return next();
    }

    /** The row view of a list or grid at a position, and a tap on it. */
    static View tap(AbsListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        SiteRule.settle();
        return row;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String lastDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void searchShowsMembersByPagesAndATapOpensTheProfile() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        for (int i = 1; i <= 21; i++) site.member("m" + i, "1");
        Intent intent = fromDashboard(R.id.searchclicked);
        assertEquals("2", intent.getStringExtra("nbPage"));
        Searchlist search = Robolectric.buildActivity(Searchlist.class, intent).setup().get();
        AbsListView grid = search.findViewById(R.id.gridview);
        assertEquals(20, grid.getAdapter().getCount());
        assertEquals("1", DashboardTest.text(search, R.id.pgnb));

        search.findViewById(R.id.next).performClick();
        SiteRule.settle();
        assertEquals("2", DashboardTest.text(search, R.id.pgnb));
        assertEquals(1, grid.getAdapter().getCount());
        search.findViewById(R.id.next).performClick();
        assertEquals(app.getString(R.string.lastpage_en), lastDialog());

        View cell = tap(grid, 0);
        String name = text(cell, R.id.usernamei);
        assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), text(cell, R.id.age));
        assertEquals(R.drawable.ca, shadowOf(((ImageView) cell.findViewById(R.id.flagu)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.online, shadowOf(cell.findViewById(R.id.lastseen).getBackground()).getCreatedFromResId());
        intent = next();
        assertEquals(Profile.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("ulotr"));
        assertEquals(text(cell, R.id.ilotr), intent.getStringExtra("ilotr"));
        assertEquals("0", intent.getStringExtra("lastseen"));
    }

    @Test
    public void visitorsShowWhoCameAndATapOpensTheProfile() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        site.call(bob, "profile", "ilotr", "1");
        Intent intent = fromDashboard(R.id.visitorst);
        Seenlist seen = Robolectric.buildActivity(Seenlist.class, intent).setup().get();
        AbsListView grid = seen.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());

        seen.findViewById(R.id.next).performClick();
        SiteRule.settle();
        assertEquals(app.getString(R.string.lastpage_en), lastDialog());

        View cell = tap(grid, 0);
        assertEquals("bob", text(cell, R.id.usernamei));
        assertEquals("now", text(cell, R.id.lastseent));
        intent = next();
        assertEquals(Profile.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("ilotr"));
        assertEquals("ann", site.call(bob, "seen").getJSONArray("rows").getJSONObject(0).getString("usernamei"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chatListsWhoIsOnlineAndATapOpensThePrivateConversation() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        for (int i = 1; i <= 25; i++) site.call(bob, "sendmessage", "ilotr", "1", "message", "Hello " + i);
        Chat chat = Robolectric.buildActivity(Chat.class, fromDashboard(R.id.chatclicked)).setup().get();
        SiteRule.settle();
        AbsListView list = chat.getListView();
        assertEquals(2, list.getAdapter().getCount());

        View row = tap(list, 1);
        assertEquals("bob", text(row, R.id.titren));
        assertEquals("From: Montréal, CA", text(row, R.id.descriptionn));
        assertEquals(" (25 new msgs)", text(row, R.id.howon));
        Intent intent = next();
        assertEquals(ChatPrivateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bob", intent.getStringExtra("titre"));
        assertEquals("2", intent.getStringExtra("idchat"));
        assertEquals("ann", intent.getStringExtra("username"));
        ArrayList<HashMap<String, String>> messages = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("contactList");
        assertEquals(20, messages.size());
        assertEquals("Hello 6", messages.get(0).get("message"));
        assertEquals("Hello 25", messages.get(19).get("message"));
        assertEquals("0", site.call(ann, "jsonnow").getString("inbox"));
    }

    @Test
    public void emptyListsAreToldAndOpenNothing() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SiteRule.settle();
        for (int control : new int[] {R.id.visitorst, R.id.friendst, R.id.searchclicked}) {
            ShadowAlertDialog.reset();
            dash.findViewById(control).performClick();
            SiteRule.settle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("EMPTY FOLDER", shadowOf(dialog).getTitle());
            assertEquals(app.getString(R.string.emptyfolder_en), shadowOf(dialog).getMessage());
            assertNull(next());
        }

        dash.findViewById(R.id.activitiest).performClick();
        Activities acts = Robolectric.buildActivity(Activities.class, next()).setup().get();
        SiteRule.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nothing here", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SiteRule.settle();
        assertTrue(acts.isFinishing());
    }
}
