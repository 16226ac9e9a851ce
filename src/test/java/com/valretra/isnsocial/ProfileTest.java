/*
 * Reaches member profiles the way a user does, by tapping a name in the search grid, and checks
 * what they show and what their buttons change on the server. The static helpers search, open and
 * image can also be called by other tests, and they build on the view helpers of DashboardTest and
 * ListsTest. In these tests members get ids in the order they are created, for example ann 1, bob
 * 2 and carl 3 here, which is why calls name members by ilotr strings. Server state is set and
 * read back through site.call as a chosen member, while the screens act as the signed-in one.
 */
package com.valretra.isnsocial;

import static com.valretra.isnsocial.DashboardTest.answer;
import static com.valretra.isnsocial.DashboardTest.click;
import static com.valretra.isnsocial.DashboardTest.dialog;
import static com.valretra.isnsocial.DashboardTest.next;
import static com.valretra.isnsocial.DashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import library.UserFunctions;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A member's profile (jobs 14, 15, 16) and the admin's picture moderation (21), opened from the search grid. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule public SiteRule site = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The signed-in member's search, opened from the dashboard. */
    static Searchlist search() {
        // The search opens from the signed-in member's dashboard, so the grid lists members as
        // that member sees them.
        return ListsTest.fromDashboard(R.id.searchclicked, Searchlist.class);
    }

    /** Taps a member's cell in the search grid and opens the profile it sends to. */
    static Profile open(Searchlist search, String name) {
        AbsListView grid = search.findViewById(R.id.gridview);
        // Scans every cell and taps each one whose name matches; when no name matches, nothing is
        // tapped and next(Profile.class) finds no profile to open.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (ListsTest.text(grid.getAdapter().getView(i, null, grid), R.id.usernamei).equals(name)) ListsTest.tap(grid, i);
        return DashboardTest.open(Profile.class, next(Profile.class));
    }

    static int image(Profile p, int id) {
        // Returns the drawable resource the image was built from, so icons are compared by
        // resource id.
        return shadowOf(((ImageView) p.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aProfileShowsDetailsOnlineFlagsAndFriendAndLikeState() throws Exception {
        JSONObject ann = site.member("ann", "2");
        JSONObject bob = site.signIn(site.member("bob", "1"), "en");
        JSONObject carl = site.member("carl", "1");
        // A gold purchase, an admin treatment of carl's picture, and bob's like and friend request
        // give carl's profile its gold icon, red frame, waiting friend icon and like.
        site.call(carl, "setgold", "orderid", "GPA.1", "packageid", "gold", "productid", "gold", "purchasetime", "1");
        site.call(ann, "treatpic", "ilotr", "3", "mode", "1", "action", "4");
        site.call(bob, "makelike", "ilotr", "3", "doil", "1");
        site.call(bob, "addfriend", "ilotr", "3", "status", "1");
        Profile p = open(search(), "carl");

        // The expected age is the current year minus 1990, so members made by site.member are
        // expected to be born in 1990.
        assertEquals("carl, " + (Calendar.getInstance().get(Calendar.YEAR) - 1990), text(p, R.id.usernamet));
        assertEquals("Montréal, CA", text(p, R.id.locationt));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()), text(p, R.id.registered));
        assertEquals(R.drawable.online, image(p, R.id.isonline));
        assertEquals(View.VISIBLE, p.findViewById(R.id.goldicon).getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) p.findViewById(R.id.imguser).getBackground()).getColor());
        assertEquals(R.drawable.waiting, image(p, R.id.makefriends));
        assertEquals(R.drawable.likeyes, image(p, R.id.rate));
        // Opening carl's profile counts as a visit, so bob is the first row in carl's seen list.
        assertEquals("bob", site.call(carl, "seen").getJSONArray("rows").getJSONObject(0).getString("usernamei"));
    }

    @Test
    public void friendRequestAcceptRemoveAndReject() throws Exception {
        JSONObject ann = site.member("ann", "2");
        JSONObject bob = site.signIn(site.member("bob", "1"), "en");
        JSONObject carl = site.member("carl", "1");
        Profile p = open(search(), "carl");
        assertEquals(R.drawable.followic, image(p, R.id.makefriends));
        click(p, R.id.makefriends);
        // A confirmation comes first; only the positive answer sends the request.
        assertEquals(app.getString(R.string.youwantadd_en), dialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.waiting, image(p, R.id.makefriends));
        // checkfriends gives er 2 while the request is pending, 1 once it is accepted and 0 after
        // removal.
        assertEquals(2, site.call(carl, "checkfriends", "ilotr", "2").getInt("er"));

        // Ann also sends carl a request, which is later rejected.
        site.call(ann, "addfriend", "ilotr", "3", "status", "1");
        site.signIn(carl, "en");
        Searchlist search = search();
        p = open(search, "bob");
        // Carl opens bob's profile and is asked at once about bob's pending request; accepting it
        // switches the icon to followicy.
        assertEquals("bob " + app.getString(R.string.sentfriednreq_en), dialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.followicy, image(p, R.id.makefriends));
        assertEquals(1, site.call(bob, "checkfriends", "ilotr", "3").getInt("er"));
        click(p, R.id.makefriends);
        assertEquals(app.getString(R.string.youwantremove_en), dialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.followic, image(p, R.id.makefriends));
        assertEquals(0, site.call(bob, "checkfriends", "ilotr", "3").getInt("er"));

        p = open(search, "ann");
        // The negative answer to ann's pending request leaves no friendship and the plain follow
        // icon.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(R.drawable.followic, image(p, R.id.makefriends));
        assertEquals(0, site.call(ann, "checkfriends", "ilotr", "3").getInt("er"));
    }

    @Test
    public void likeAndUnlike() throws Exception {
        JSONObject bob = site.signIn(site.member("bob", "1"), "en");
        site.member("carl", "1");
        site.member("dave", "1");
        Searchlist search = search();
        Profile p = open(search, "carl");
        // Opening dave's profile as well checks that liking carl, id 2, leaves dave, id 3,
        // unliked.
        open(search, "dave");
        assertEquals(R.drawable.likeno, image(p, R.id.rate));
        click(p, R.id.rate);
        assertEquals(R.drawable.likeyes, image(p, R.id.rate));
        assertEquals(1, site.call(bob, "doilike", "ilotr", "2").getInt("er"));
        assertEquals(0, site.call(bob, "doilike", "ilotr", "3").getInt("er"));
        // A second click undoes the like on the server, and the icon switches back to likeno.
        click(p, R.id.rate);
        assertEquals(R.drawable.likeno, image(p, R.id.rate));
        assertEquals(0, site.call(bob, "doilike", "ilotr", "2").getInt("er"));
    }

    @Test
    public void theAdminModeratesAPictureAndRotatesIt() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 picture, so a quarter turn can be seen in the swapped width and height.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        String picture = Base64.getEncoder().encodeToString(png.toByteArray());
        site.call(bob, "uploadpic", "image", picture);
        Profile p = open(search(), "bob");
        click(p, R.id.imguser);
        NewPic pic = DashboardTest.open(NewPic.class, next(NewPic.class));
        // The waiting picture is named after bob's id, 2.
        assertEquals(UserFunctions.website + "/users/profileswaiting/2.jpg", pic.getIntent().getStringExtra("thumb"));
        assertEquals("bob", text(pic, R.id.usernamet));
        assertEquals("Canada", text(pic, R.id.realcountry));

        // Rejecting empties the admin's waiting count; a second upload then gives the accept step
        // a picture.
        click(pic, R.id.rejectthepic);
        assertEquals("Picture Rejected", dialog());
        assertEquals("0", site.call(ann, "jsonnow").getString("newpics"));
        site.call(bob, "uploadpic", "image", picture);
        click(pic, R.id.acceptthepic);
        assertEquals("Picture Accepted", dialog());
        // Accepting sets the profile's photo flag to "1", and faking sets additionalinfo to er 3.
        assertEquals("1", site.call(ann, "profile", "ilotr", "2").getJSONArray("rows").getJSONObject(0).getString("photo"));
        click(pic, R.id.fakethepic);
        assertEquals("Profile Faked", dialog());
        assertEquals(3, site.call(ann, "additionalinfo", "ilotr", "2").getInt("er"));

        click(pic, R.id.opentheprof);
        // The rotation is started from the profile reached through NewPic, and then the stored
        // picture is read back as 30 wide and 40 high.
        click(DashboardTest.open(Profile.class, next(Profile.class)), R.id.rotateright);
        assertEquals("Rotation done", dialog());
        BufferedImage turned = ImageIO.read(new URL(UserFunctions.website + "/users/profiles/2.jpg"));
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());

        // The NewPic screen is still in use here, and after the ban bob's login answers er "3".
        click(pic, R.id.banthepic);
        assertEquals("Profile Banned", dialog());
        assertEquals("3", new UserFunctions().loginUser("bob@example.org", "secret1").getString("er"));
    }

    @Test
    public void aMemberWhoBlocksRefusesLikesAndRequests() throws Exception {
        site.signIn(site.member("bob", "1"), "en");
        JSONObject carl = site.member("carl", "1");
        Profile p = open(search(), "carl");
        // Carl blocks bob after bob has opened the profile, so the block only shows when bob's
        // like or request is sent.
        site.call(carl, "setblock", "ilotr", "1", "block", "1");
        click(p, R.id.rate);
        assertEquals(app.getString(R.string.notwant_en), dialog());
        assertEquals(R.drawable.likeno, image(p, R.id.rate));
        click(p, R.id.makefriends);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.notwant_en), dialog());
        assertEquals(R.drawable.followic, image(p, R.id.makefriends));
    }

    @Test
    public void anEmptyAlbumOrInboxIsTold() throws Exception {
        site.signIn(site.member("bob", "1"), "en");
        site.member("carl", "1");
        Profile p = open(search(), "carl");
        click(p, R.id.opengallery);
        // The two dialogs have differently written titles, "Empty folder" and "EMPTY FOLDER", and
        // opening the empty inbox starts no screen.
        assertEquals("Empty folder", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(app.getString(R.string.emptyfolder_en), dialog());
        click(p, R.id.inboxclicked);
        assertEquals("EMPTY FOLDER", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(next());
    }

    @Test
    public void adminControlsAreTheAdminsOnly() throws Exception {
        site.member("ann", "2");
        site.signIn(site.member("bob", "1"), "en");
        // A member who is not the admin: the picture queue button is hidden, and clicking it or
        // imageView shows no dialog and starts nothing.
        DashboardActivity dash = DashboardTest.open(DashboardActivity.class, null);
        assertEquals(View.GONE, dash.findViewById(R.id.newpics).getVisibility());
        click(dash, R.id.newpics);
        click(dash, R.id.imageView);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(next());

        Profile p = open(search(), "ann");
        // On an admin's profile a member does not get the rotate buttons, and tapping the picture
        // starts no moderation screen.
        assertEquals(View.GONE, p.findViewById(R.id.rotateleft).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.rotateright).getVisibility());
        click(p, R.id.imguser);
        assertNull(next());
    }
}
