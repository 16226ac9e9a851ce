/*
 * Tests the list screens reached from the dashboard against the site that SiteRule prepares for
 * each test. It reuses DashboardTest's helpers, so each click settles and each started screen is
 * taken off the queue and opened from its own intent. Members, messages, visits and help requests
 * are seeded on the site first. The tests then check page sizes of 20, paging limits, what a
 * tapped row passes to the next screen, fetching again in the background, offline dialogs in the
 * member's language and the dialogs for empty lists.
 */
package com.valretra.isnsocial;

import static com.valretra.isnsocial.DashboardTest.click;
import static com.valretra.isnsocial.DashboardTest.dialog;
import static com.valretra.isnsocial.DashboardTest.next;
import static com.valretra.isnsocial.DashboardTest.open;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The lists opened from the dashboard: search (11), visitors (13), chat (22), activities (25), assistance (27). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @Rule public SiteRule site = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Clicks a dashboard control and builds the screen that its task starts. */
    static <T extends android.app.Activity> T fromDashboard(int control, Class<T> screen) {
        click(open(DashboardActivity.class, null), control);
        return open(screen, next(screen));
    }

    /** The row view of a list or grid at a position, and a tap on it. */
    static View tap(AbsListView list, int position) {
        // Builds the row through the adapter and clicks it with that view, using the position as
        // both position and id. The row is returned so its fields can be compared with what the
        // tap passed on.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        SiteRule.settle();
        return row;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchShowsMembersByPagesAndATapOpensTheProfile() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        // 21 other members fill one page of 20 and leave one member for a second page.
        for (int i = 1; i <= 21; i++) site.member("m" + i, "1");
        Searchlist search = fromDashboard(R.id.searchclicked, Searchlist.class);
        AbsListView grid = search.findViewById(R.id.gridview);
        assertEquals(20, grid.getAdapter().getCount());
        // Next loads page 2, which holds the one remaining member; next again on that last page
        // only shows the last-page dialog.
        click(search, R.id.next);
        assertEquals("2", DashboardTest.text(search, R.id.pgnb));
        assertEquals(1, grid.getAdapter().getCount());
        click(search, R.id.next);
        assertEquals(app.getString(R.string.lastpage_en), dialog());

        // The grid is still on page 2, so position 0 is that page's single member.
        View cell = tap(grid, 0);
        // Age is the current year minus 1990, the birth year the test expects for seeded members.
        assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), text(cell, R.id.age));
        assertEquals(R.drawable.ca, shadowOf(((ImageView) cell.findViewById(R.id.flagu)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.online, shadowOf(cell.findViewById(R.id.lastseen).getBackground()).getCreatedFromResId());
        // The profile intent carries the same username and ilotr that the cell shows, plus
        // lastseen 0 for a member online now.
        Intent profile = next(Profile.class);
        assertEquals(text(cell, R.id.usernamei), profile.getStringExtra("ulotr"));
        assertEquals(text(cell, R.id.ilotr), profile.getStringExtra("ilotr"));
        assertEquals("0", profile.getStringExtra("lastseen"));
    }

    @Test
    public void visitorsShowWhoCameAndATapOpensTheProfile() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        // The second member viewing the first one's profile puts them in the first one's visitor
        // list.
        site.call(bob, "profile", "ilotr", "1");
        Seenlist seen = fromDashboard(R.id.visitorst, Seenlist.class);
        AbsListView grid = seen.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // One row means a single page, so next and previous both only show their limit dialogs.
        click(seen, R.id.next);
        assertEquals(app.getString(R.string.lastpage_en), dialog());
        click(seen, R.id.previous);
        assertEquals(app.getString(R.string.firstpage_en), dialog());

        View cell = tap(grid, 0);
        assertEquals("bob", text(cell, R.id.usernamei));
        assertEquals("now", text(cell, R.id.lastseent));
        assertEquals("2", next(Profile.class).getStringExtra("ilotr"));
        // The visit is also recorded the other way: the visitor's own seen list now starts with
        // the signed-in member.
        assertEquals("ann", site.call(bob, "seen").getJSONArray("rows").getJSONObject(0).getString("usernamei"));
    }

    @Test
    public void aVisitorListMarkedOfflineIsFetchedAgainInTheBackground() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        site.call(site.member("bob", "1"), "profile", "ilotr", "1");
        // A contactList whose only row carries er 600 marks the passed list as offline, so the
        // screen fetches the visitors again instead of showing it.
        ArrayList<HashMap<String, String>> offline = new ArrayList<>();
        offline.add(new HashMap<>());
        offline.get(0).put("er", "600");
        Intent intent = new Intent(app, Seenlist.class).putExtra("getlangue", "en").putExtra("username", "ann")
                .putExtra("iduser", "1").putExtra("uid", ann.getString("uid")).putExtra("longue", "1")
                .putExtra("contactList", offline);
        AbsListView grid = open(Seenlist.class, intent).findViewById(R.id.gridview);
        assertEquals("bob", text(grid.getAdapter().getView(0, null, grid), R.id.usernamei));

        // With the site stopped, the same fetch fails and shows the connection dialog instead.
        site.site.stop();
        open(Seenlist.class, intent);
        assertEquals(app.getString(R.string.internetpb_en), dialog());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chatListsWhoIsOnlineAndATapOpensThePrivateConversation() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        // 25 messages against a page of 20: the row shows all 25 as new, but the conversation
        // intent carries only the last 20, Hello 6 to Hello 25, oldest first.
        for (int i = 1; i <= 25; i++) site.call(bob, "sendmessage", "ilotr", "1", "message", "Hello " + i);
        Chat chat = fromDashboard(R.id.chatclicked, Chat.class);
        assertEquals(2, chat.getListView().getAdapter().getCount());

        View row = tap(chat.getListView(), 1);
        assertEquals("bob", text(row, R.id.titren));
        assertEquals("From: Montréal, CA", text(row, R.id.descriptionn));
        assertEquals(" (25 new msgs)", text(row, R.id.howon));
        Intent talk = next(ChatPrivateActivity.class);
        assertEquals("bob", talk.getStringExtra("titre"));
        assertEquals("2", talk.getStringExtra("idchat"));
        assertEquals("ann", talk.getStringExtra("username"));
        ArrayList<HashMap<String, String>> messages = (ArrayList<HashMap<String, String>>) talk.getSerializableExtra("contactList");
        assertEquals(20, messages.size());
        assertEquals("Hello 6", messages.get(0).get("message"));
        assertEquals("Hello 25", messages.get(19).get("message"));
        // Opening the conversation marks the messages read, so the site's inbox count for the
        // reader drops to 0.
        assertEquals("0", site.call(ann, "jsonnow").getString("inbox"));
    }

    @Test
    public void theFeedLoadsMoreWhenScrolledToItsEnd() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        for (int i = 1; i <= 21; i++) site.member("m" + i, "1");
        AbsListView list = fromDashboard(R.id.activitiest, Activities.class).getListView();
        assertEquals(20, list.getAdapter().getCount());
        // Selecting the last of the first 20 rows loads the next page. Its single row, at position
        // 20, is m1, the member seeded first.
        list.setSelection(19);
        SiteRule.settle();
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("m1", text(list.getAdapter().getView(20, null, list), R.id.username));
    }

    @Test
    public void aFeedRowTappedWithTheSiteOutOfReachIsToldInTheUsersLanguage() throws Exception {
        site.signIn(site.member("ann", "2"), "fr");
        site.call(site.member("bob", "1"), "sendassistance", "message", "Help");
        Activities feed = fromDashboard(R.id.activitiest, Activities.class);
        // Both screens are opened while the site is up, so their lists have rows before the server
        // stops.
        Assistance help = fromDashboard(R.id.OpenAssistance, Assistance.class);
        site.site.stop();
        // A tap that needs the site shows the connection dialog in French. The feed puts its OK on
        // the positive button and assistance puts it on the negative one; neither starts a screen.
        tap(feed.getListView(), 0);
        assertEquals(app.getString(R.string.internetpb_fr), dialog());
        assertEquals(app.getString(R.string.ok_fr),
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        tap(help.getListView(), 0);
        assertEquals(app.getString(R.string.internetpb_fr), dialog());
        assertEquals(app.getString(R.string.ok_fr),
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertNull(next());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMemberOpensTheTeamsHelpConversation() throws Exception {
        site.member("ann", "2");
        JSONObject bob = site.signIn(site.member("bob", "1"), "en");
        // 21 help messages against a page of 20, so the conversation intent carries Help 2 to Help
        // 21, oldest first.
        for (int i = 1; i <= 21; i++) site.call(bob, "sendassistance", "message", "Help " + i);
        Assistance help = fromDashboard(R.id.OpenAssistance, Assistance.class);
        assertEquals("ann", text(tap(help.getListView(), 0), R.id.username));
        Intent talk = next(AssistanceChat.class);
        assertEquals("ann", talk.getStringExtra("titre"));
        assertEquals("1", talk.getStringExtra("idchat"));
        ArrayList<HashMap<String, String>> messages = (ArrayList<HashMap<String, String>>) talk.getSerializableExtra("contactList");
        assertEquals(20, messages.size());
        assertEquals("Help 2", messages.get(0).get("message"));
        assertEquals("Help 21", messages.get(19).get("message"));
    }

    @Test
    public void emptyListsAreToldAndOpenNothing() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        DashboardActivity dash = open(DashboardActivity.class, null);
        for (int control : new int[] {R.id.visitorst, R.id.friendst, R.id.searchclicked}) {
            // Clearing earlier alerts makes each control's own dialog the latest one.
            ShadowAlertDialog.reset();
            click(dash, control);
            assertEquals("EMPTY FOLDER", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            assertEquals(app.getString(R.string.emptyfolder_en), dialog());
            assertNull(next());
        }

        // The feed behaves differently: it opens its screen even when empty and shows Nothing here
        // there, and confirming finishes that screen.
        click(dash, R.id.activitiest);
        Activities feed = open(Activities.class, next(Activities.class));
        assertEquals("Nothing here", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        DashboardTest.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(feed.isFinishing());
    }
}
