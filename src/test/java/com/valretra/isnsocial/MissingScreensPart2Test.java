/*
 * Opens the inbox, the chat and help lists, the activity feed and the notifications from their
 * dashboard controls, then follows them into conversations and profiles. The open helper clicks a
 * control and passes the started intent to next. next checks which class the intent targets,
 * builds that screen from it and settles. The tests then compare list rows with server data
 * written or read through UserFunctions. Conversations are also fed from outside: a push goes
 * through MyFirebaseMessagingService, and the job it starts makes the open chat reload.
 * Notifications are swiped and tapped through real touch events sent to the window.
 */
package com.valretra.isnsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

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

/** Inbox, private and help conversations, notifications and the feed's rows, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensPart2Test {

    @Rule public SiteRule site = new SiteRule();
    /**
     * Acts for other members, sending messages, likes and friend requests that the signed-in
     * member's screens must then show.
     */
    private final UserFunctions uf = new UserFunctions();

    /** The dashboard of the signed-in member, one of its controls clicked: the screen it starts. */
    private <T extends Activity> ActivityController<T> open(Class<T> type, int control) {
        // Opens the dashboard without an intent; it reads the member that signIn stored.
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SiteRule.settle();
        dash.findViewById(control).performClick();
        SiteRule.settle();
        // Returns the controller rather than the activity, so a test can later pause, stop and
        // destroy the screen.
        return next(type);
    }

    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails right away when the click started a different screen; if nothing was started,
        // intent is null and the call throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        SiteRule.settle();
        return screen;
    }

    private static String text(ListView list, int row, int id) {
        // getChildAt counts only rows already laid out on screen, so row numbers refer to visible
        // rows.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void send(Activity talk, String message) {
        ((EditText) talk.findViewById(R.id.messagetext)).setText(message);
        // The text is set before the click because the send button reads the field when it runs.
        talk.findViewById(R.id.sendmsg).performClick();
        SiteRule.settle();
    }

    /** A finger put on the row at x = from and lifted at x = to, as the screen gets it. */
    private static void touch(Activity screen, View row, int from, int to) {
        // Points are taken relative to the row's position on screen, 10 pixels below its top, so
        // the event lands on that row.
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        View window = screen.getWindow().getDecorView();
        // The down, move and up events span 100 milliseconds, with the move halfway between from
        // and to.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + from, at[1] + 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + (from + to) / 2, at[1] + 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + to, at[1] + 10, 0));
        // Lets a full second pass after the gesture, so anything it sets off later has run before
        // the checks.
        SiteRule.pass(Duration.ofSeconds(1));
    }

    @Test
    public void theInboxPagesItsConversationsWithUnreadCountsAndOpensOne() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        // Each of the 21 members sends ann one message, numbered from 0 to 20.
        for (int i = 0; i < 21; i++) {
            JSONObject m = site.member("m" + i, "1");
            uf.sendMessage(m.getString("iduser"), m.getString("uid"), "1", "hello " + i);
        }
        Inboxlist inbox = open(Inboxlist.class, R.id.inboxclicked).get();
        ListView list = inbox.getListView();
        // The first page holds 20 conversations, and the newest, m20's, comes first with one
        // unread message.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("m20", text(list, 0, R.id.usernamei));
        assertEquals("1 new msgs", text(list, 0, R.id.isnew));

        inbox.findViewById(R.id.next).performClick();
        SiteRule.settle();
        // The second page holds only the oldest conversation, "hello 0"; going back shows page "1"
        // with 20 rows again.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hello 0", text(list, 0, R.id.messagei));
        inbox.findViewById(R.id.previous).performClick();
        SiteRule.settle();
        assertEquals("1", ((TextView) inbox.findViewById(R.id.pgnb)).getText().toString());
        assertEquals(20, list.getAdapter().getCount());

        // Tapping row 0 opens the conversation with m20, whose message is the first in the chat.
        shadowOf(list).performItemClick(0);
        SiteRule.settle();
        ChatPrivateActivity talk = next(ChatPrivateActivity.class).get();
        ListView messages = talk.findViewById(R.id.listchat);
        assertEquals("hello 20", text(messages, 0, R.id.messagec));
        assertEquals("m20", ((TextView) talk.findViewById(R.id.thetitle)).getText().toString());
    }

    @Test
    public void aPrivateConversationSendsAndReloadsOnAPushFromTheOtherMember() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        Chat chat = open(Chat.class, R.id.chatclicked).get();
        // Tapping bob's row opens the private chat, and while it is open the static hisid holds
        // bob's id "2".
        shadowOf(chat.getListView()).clickFirstItemContainingText("bob");
        SiteRule.settle();
        ActivityController<ChatPrivateActivity> controller = next(ChatPrivateActivity.class);
        ChatPrivateActivity talk = controller.get();
        assertEquals("2", ChatPrivateActivity.hisid);

        send(talk, "Hi Bob");
        // Bob's inbox must show ann's text as its newest message, which proves the send reached
        // the server.
        assertEquals("Hi Bob", uf.GetInbox(bob.getString("uid"), "bob", "2", "1").get(0).get("messagei"));
        ListView messages = talk.findViewById(R.id.listchat);
        assertEquals(1, messages.getAdapter().getCount());

        // Bob reads it and answers with a picture and a text; his push reaches the app, whose job
        // asks the open conversation to reload.
        uf.getChatPrivate3("en", "2", bob.getString("uid"), "3", "ann", "1", 0, 0, -1);
        // Bob's picture is sent as a Base64 JPEG string, and after it comes a text message.
        site.call(bob, "sendimage", "ilotr", "1", "image", "/9j/4AAQSkZJRgABAQAAAQABAAD/2wBDAP//////////////////////"
                + "////////////////////////////////////////////////////////////////wAALCAABAAEBAREA/8QAFAABAAAAAAAAAAA"
                + "AAAAAAAAACf/EABQQAQAAAAAAAAAAAAAAAAAAAAD/2gAIAQEAAD8AKp//2Q==");
        uf.sendMessage("2", bob.getString("uid"), "1", "Hi Ann");
        // Push extras as the messaging service reads them; NotifID "2" names the sender, bob.
        Intent push = new Intent().putExtra("message", "Hi Ann").putExtra("title", "bob").putExtra("thumb", "")
                .putExtra("sound", "0").putExtra("badge", "1").putExtra("NotifID", "2").putExtra("inp", "0")
                .putExtra("app", "").putExtra("w", "");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Intent job = null;
        // Polls at most 200 times, 20 milliseconds apart, about four seconds in all; each pass
        // reads every started service and keeps the one aimed at MyJobService.
        for (int i = 0; i < 200 && job == null; i++) {
            Thread.sleep(20);
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
                if (s.getComponent().getClassName().equals(MyJobService.class.getName())) job = s;
        }
        // Runs that job by hand and waits two seconds, so the chat has reloaded before its rows
        // are counted.
        Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1);
        SiteRule.pass(Duration.ofSeconds(2));
        // Three rows, oldest first: ann's message marked as sent, bob's picture with empty text
        // and its box shown, and "Hi Ann".
        assertEquals(3, messages.getAdapter().getCount());
        View mine = messages.getAdapter().getView(0, null, messages);
        View picture = messages.getAdapter().getView(1, null, messages);
        assertEquals(R.drawable.sent_ok, shadowOf(mine.findViewById(R.id.imagesending).getBackground()).getCreatedFromResId());
        assertEquals("", ((TextView) picture.findViewById(R.id.messagec)).getText().toString());
        assertEquals(View.VISIBLE, picture.findViewById(R.id.boxui).getVisibility());
        assertEquals("Hi Ann",
                ((TextView) messages.getAdapter().getView(2, null, messages).findViewById(R.id.messagec)).getText().toString());

        // Destroying the screen must clear hisid, so a later push does not find a conversation it
        // thinks is still open.
        controller.pause().stop().destroy();
        assertNull(ChatPrivateActivity.hisid);
    }

    @Test
    public void theAdminAnswersAMembersHelpConversation() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        Assistance help = open(Assistance.class, R.id.OpenAssistance).get();
        // The help list puts bob's conversation first, and opening it shows a welcome message that
        // starts with his name.
        assertEquals("bob", text(help.getListView(), 0, R.id.username));
        shadowOf(help.getListView()).performItemClick(0);
        SiteRule.settle();
        AssistanceChat talk = next(AssistanceChat.class).get();
        ListView messages = talk.findViewById(R.id.listchat);
        assertTrue(text(messages, 0, R.id.messagec).startsWith("Welcome bob"));

        send(talk, "How can I help?");
        // The admin's answer becomes the second message, both on screen and in what the server
        // returns for bob's help conversation.
        assertEquals(2, messages.getAdapter().getCount());
        ArrayList<HashMap<String, String>> bobs = uf.getChatAssistance("en", "2", bob.getString("uid"), "", "", "", 0, 0, -1);
        assertEquals("How can I help?", bobs.get(1).get("message"));
    }

    @Test
    public void theFeedShowsWhatMembersDidAndOpensTheirProfile() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        site.member("bob", "1");
        Activities feed = open(Activities.class, R.id.activitiest).get();
        // Creating bob is enough to make the feed's first row "joined the site", and tapping that
        // row opens profile "2".
        assertEquals("bob", text(feed.getListView(), 0, R.id.username));
        assertEquals("joined the site", text(feed.getListView(), 0, R.id.content));
        shadowOf(feed.getListView()).performItemClick(0);
        SiteRule.settle();
        assertEquals("2", next(Profile.class).getIntent().getStringExtra("ilotr"));
    }

    @Test
    public void notificationsShowUnreadInBoldDeleteOnSwipeAndOpenTheProfile() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        // A like and then a friend request from bob leave ann two notifications, with the request
        // first.
        uf.makelike("2", bob.getString("uid"), "1", "1");
        uf.addfriend("2", bob.getString("uid"), "1", "1");
        Notifications notes = open(Notifications.class, R.id.notifclicked).get();
        ListView list = notes.getListView();
        assertEquals(2, list.getAdapter().getCount());
        TextView content = list.getChildAt(0).findViewById(R.id.content);
        assertEquals("sent you a friend request", content.getText().toString());
        // The request is still unread, and unread rows are set in bold.
        assertEquals(Typeface.BOLD, content.getTypeface().getStyle());

        // A swipe to the left on the first row shows its delete control.
        touch(notes, list.getChildAt(0), 300, 20);
        // The row is read again after the swipe, because the list may have rebuilt its child
        // views.
        View delete = list.getChildAt(0).findViewById(R.id.supprimer);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        SiteRule.settle();
        // Deleting the request leaves one row, and the server also keeps only the like.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("likes you", uf.getNotifications("en", ann.getString("uid"), "1", "1").get(0).get("c"));
        assertEquals(1, uf.getNotifications("en", ann.getString("uid"), "1", "1").size());

        // Putting the finger down and lifting it at the same point, x = 100, is a tap, and it
        // opens bob's profile.
        touch(notes, list.getChildAt(0), 100, 100);
        assertEquals("2", next(Profile.class).getIntent().getStringExtra("ilotr"));
    }

    @Test
    public void noNotificationIsToldAsAnEmptyFolder() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        // With no notifications, opening the screen alone must show the empty folder dialog; no
        // row is checked.
        open(Notifications.class, R.id.notifclicked);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.emptyfolder_en),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
