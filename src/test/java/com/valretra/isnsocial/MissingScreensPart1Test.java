/*
 * Drives five screens from the ways the app opens them and checks each screen against the server
 * that SiteRule provides. LoginActivity is started as the first screen. The other screens are
 * reached by clicking dashboard or profile controls, or by tapping list rows, and the started
 * intent is then opened. The helpers share one pattern: act, call SiteRule.settle(), then read
 * views, the stored account, the latest dialog or the next started intent. The uf field sets up
 * and checks server data directly, outside the screens, so each test can compare what a screen
 * shows with what the server holds.
 */
package com.valretra.isnsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import library.DatabaseHandler;
import library.UserFunctions;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** LoginActivity, MyProfile, Friendslist, galleryp, Blocking and Filtering, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensPart1Test {

    /**
     * JUnit builds a new instance of this class for each test method, so every test gets its own
     * rule and site; member and signIn create accounts there, and site.site.url() is the address
     * upload posts to.
     */
    @Rule public SiteRule site = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Calls the server without any screen, to set up friendships, messages and blocks, and to read
     * back what a screen changed.
     */
    private final UserFunctions uf = new UserFunctions();

    /**
     * Removes and returns the oldest intent started and not yet read, or null when no screen was
     * started; the failure tests rely on that null.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * setup() takes the activity through create, start and resume, and settling afterwards lets
     * its first load reach the views before a test reads them.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        SiteRule.settle();
        return a;
    }

    /**
     * Settles after the click so the checks that follow see what the click caused, whether a
     * dialog, a started intent or a changed view.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        SiteRule.settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Always reads the latest dialog, so after a click that shows none it still returns the
     * message of an earlier one.
     */
    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The Dashboard of the signed-in member, its control clicked: the screen that it opens. */
    private Intent fromDashboard(int control) {
        // Opens the dashboard with a plain intent, so it reads the account the test signed in
        // rather than extras.
        click(open(DashboardActivity.class, new Intent(app, DashboardActivity.class)), control);
        return next();
    }

    private static void tap(ListView list, int row) {
        // Builds the row view from the adapter itself, so a tap works before the list has laid out
        // its children; the row number is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        SiteRule.settle();
    }

    /** Profile of member ilotr for the viewer, with the extras Searchlist's openprofile sends. */
    private Intent profile(JSONObject me, String ilotr) throws Exception {
        // Takes only the first row of the answer for member ilotr, as seen by the viewer me.
        HashMap<String, String> row = uf.getInfoProfile("en", me.getString("uid"), me.getString("iduser"), ilotr, "", "").get(0);
        Intent i = new Intent(app, Profile.class).putExtra("getlangue", "en").putExtra("username", me.getString("username"))
                .putExtra("iduser", me.getString("iduser")).putExtra("uid", me.getString("uid"));
        // Copies every field of that row into the extras, so the intent carries ilotr and ulotr
        // exactly as the server named them.
        for (Map.Entry<String, String> e : row.entrySet()) i.putExtra(e.getKey(), e.getValue());
        return i;
    }

    /** A picture for the member, waiting for moderation, as the app's upload sends it. */
    private void upload(JSONObject member) throws Exception {
        // The image is the Base64 of a short byte string, URL-encoded because Base64 can contain
        // plus, slash and equals signs.
        String form = "tag=uploadpic&uid=" + member.getString("uid") + "&image="
                + URLEncoder.encode(Base64.getEncoder().encodeToString("picture".getBytes()), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(site.site.url() + "/androidapp7/api.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Fails the test at the upload itself when the server answers anything but 200, rather
        // than at a later check.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void loginStoresTheAccountWhereTheAppReadsItAndOpensTheDashboard() throws Exception {
        JSONObject ann = site.member("ann", "2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();   // as SplashScreen opens it
        ((EditText) login.findViewById(R.id.loginemail)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.loginpassword)).setText("secret1");
        click(login, R.id.loginnow);

        // The dashboard must be the first screen started and must carry itemsel "100".
        Intent dash = next();
        assertEquals(DashboardActivity.class.getName(), dash.getComponent().getClassName());
        assertEquals("100", dash.getStringExtra("itemsel"));
        assertTrue(login.isFinishing());
        DatabaseHandler db = new DatabaseHandler(app);
        String[] user = db.getUserDetails();
        // The first five stored fields, in order: username, uid, the value "1", language and
        // email.
        assertEquals("ann|" + ann.getString("uid") + "|1|en|ann@example.org",
                String.join("|", user[0], user[1], user[2], user[3], user[4]));
        assertEquals("", db.getAppDetails()[1]);
        // Opening the dashboard with that same intent shows it can start from what login passed to
        // it.
        open(DashboardActivity.class, dash);
    }

    @Test
    public void loginTellsAWrongPasswordAndAnEmptyFieldInTheStoredLanguage() throws Exception {
        site.member("ann", "2");
        // The language is stored before login opens, so its messages come in French.
        new DatabaseHandler(app).addUserBegin("fr");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginemail)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.loginpassword)).setText("wrong");
        click(login, R.id.loginnow);
        assertEquals(app.getString(R.string.loginwrong_fr), dialog());
        ((EditText) login.findViewById(R.id.loginpassword)).setText("");
        click(login, R.id.loginnow);
        assertEquals(app.getString(R.string.loginempty_fr), dialog());
        // Neither attempt started a screen, and the stored email is still empty.
        assertNull(next());
        assertTrue(new DatabaseHandler(app).getUserDetails()[4].isEmpty());
    }

    @Test
    public void loginOpensRegisterInTheStoredLanguage() {
        new DatabaseHandler(app).addUserBegin("de");
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.registernow);
        Intent reg = next();
        // Register gets the stored language and a latitude of "0" in its extras, and its button
        // text must match.
        assertEquals("de", reg.getStringExtra("getlangue"));
        assertEquals("0", reg.getStringExtra("latitude"));
        RegisterActivity register = open(RegisterActivity.class, reg);
        assertEquals(app.getString(R.string.regbut_de), text(register, R.id.buttonreg));
    }

    @Test
    public void myProfileShowsTheUsersOwnDetails() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        Intent mine = fromDashboard(R.id.profileclicked);
        MyProfile my = open(MyProfile.class, mine);
        // The age is not computed here; it is taken from the age1 extra the dashboard put on the
        // intent.
        assertEquals("ann, " + mine.getStringExtra("age1"), text(my, R.id.usernamet));
        assertEquals(ann.getString("email"), text(my, R.id.email));
        assertEquals("Montréal, CA", text(my, R.id.country));
        assertEquals(app.getString(R.string.emailTitle_en), text(my, R.id.emailTitle));
    }

    @Test
    public void friendsListOpensAFriendsProfileAndTheAdminsWaitingPictureInNewPic() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        // One call made as bob and one as ann set up the friendship, which puts bob in row 0 of
        // ann's list.
        uf.addfriend(bob.getString("iduser"), bob.getString("uid"), "1", "1");
        uf.addfriend("1", ann.getString("uid"), "2", "2");
        Friendslist friends = open(Friendslist.class, fromDashboard(R.id.friendst));
        tap(friends.getListView(), 0);
        Intent bobs = next();
        assertEquals(Profile.class.getName(), bobs.getComponent().getClassName());
        // Row 0's intent must carry bob's id "2" and his name.
        assertEquals("2|bob", bobs.getStringExtra("ilotr") + "|" + bobs.getStringExtra("ulotr"));
        open(Profile.class, bobs);

        // Bob's upload gives the newpics list one waiting picture; its row must open NewPic on
        // profileswaiting/2.jpg.
        upload(bob);
        Friendslist pics = open(Friendslist.class, fromDashboard(R.id.newpics));
        assertEquals(app.getString(R.string.picstitle_en), text(pics, R.id.thetitle));
        tap(pics.getListView(), 0);
        Intent check = next();
        assertEquals(NewPic.class.getName(), check.getComponent().getClassName());
        assertEquals("2|bob|" + site.site.url() + "/users/profileswaiting/2.jpg",
                check.getStringExtra("ilotr") + "|" + check.getStringExtra("ulotr") + "|" + check.getStringExtra("thumb"));
    }

    @Test
    public void galleryShowsTheMembersAlbum() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        upload(site.member("bob", "1"));
        // The admin's treatment of bob's waiting picture must return 1 before the album is opened.
        assertEquals(1, uf.TreatPic("1", ann.getString("uid"), "2", "1", "1"));
        click(open(Profile.class, profile(ann, "2")), R.id.opengallery);
        galleryp album = open(galleryp.class, next());
        // The album shows bob's name, a rating of 0 and one picture in its grid.
        assertEquals("bob|0", text(album, R.id.usernamet) + "|" + text(album, R.id.rating));
        assertEquals(1, ((GridView) album.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void blockingBlocksAndUnblocksAndTellsAnError() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        site.member("bob", "1");
        click(open(Profile.class, profile(ann, "2")), R.id.openblock);
        Intent intent = next();
        Blocking blocking = open(Blocking.class, intent);
        // Each state text is formatted with the member's name, so the check also covers the name
        // Blocking was given.
        assertEquals(app.getString(R.string.notblocked_en, "bob"), text(blocking, R.id.blockstate));
        click(blocking, R.id.blockit);
        // Each click flips the block on the server, 0 to 1 and back to 0, and the first click also
        // changes the state text.
        assertEquals(1, uf.getblock("1", "2", ann.getString("uid")));
        assertEquals(app.getString(R.string.isblocked_en, "bob"), text(blocking, R.id.blockstate));
        click(blocking, R.id.blockit);
        assertEquals(0, uf.getblock("1", "2", ann.getString("uid")));

        // The same intent is reused with blocked set to "800"; that opening must show the data
        // error dialog and hide the block button.
        Blocking failed = open(Blocking.class, intent.putExtra("blocked", "800"));
        assertEquals(app.getString(R.string.dataerror_en), dialog());
        assertEquals(View.GONE, failed.findViewById(R.id.blockit).getVisibility());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void filteringOpensSearchlistFilteredAcrossPagesAndTellsAnEmptyResult() throws Exception {
        site.signIn(site.member("ann", "2"), "en");
        site.member("bob", "1");
        // Twenty-one more members make the result longer than one page.
        for (int i = 0; i < 21; i++) site.member("w" + i, "2");
        Searchlist search = open(Searchlist.class, fromDashboard(R.id.searchclicked));
        search.findViewById(R.id.filterb).performClick();
        Filtering filter = open(Filtering.class, next());
        ((RadioButton) filter.findViewById(R.id.sexwoman)).setChecked(true);
        click(filter, R.id.filternow);

        Intent found = next();
        // Expected extras, in order: filtered "1", two pages, sex "2", ages 18 to 99, no city and
        // photo "0".
        assertEquals("1|2|2|18|99||0", String.join("|", found.getStringExtra("filtered"), found.getStringExtra("nbPage"),
                found.getStringExtra("sexf"), found.getStringExtra("ageminf"), found.getStringExtra("agemf"),
                found.getStringExtra("livinginres"), found.getStringExtra("photof")));
        // Filtering already sends the first page of results in the intent, holding 20 members.
        assertEquals(20, ((ArrayList<HashMap<String, String>>) found.getSerializableExtra("contactList")).size());
        Searchlist women = open(Searchlist.class, found);
        click(women, R.id.next);
        // The second page holds a single member, so bob is left out by the sex filter.
        assertEquals(1, ((GridView) women.findViewById(R.id.gridview)).getAdapter().getCount());   // w20, not bob

        ((EditText) filter.findViewById(R.id.cityf)).setText("Nowhere");
        click(filter, R.id.filternow);
        assertEquals(app.getString(R.string.emptyfolder_en), dialog());
        assertNull(next());
    }
}
