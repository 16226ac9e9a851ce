package com.valretra.isnsocial;

import static com.valretra.isnsocial.DashboardTest.next;
import static com.valretra.isnsocial.DashboardTest.text;
import static com.valretra.isnsocial.ListsTest.lastDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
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
import java.util.Date;

import javax.imageio.ImageIO;

import library.UserFunctions;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        return Robolectric.buildActivity(Searchlist.class, ListsTest.fromDashboard(R.id.searchclicked)).setup().get();
    }

    /** Taps a member's cell in the search grid and opens the profile it sends to. */
    static Profile open(Searchlist search, String name) {
        AbsListView grid = search.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (ListsTest.text(grid.getAdapter().getView(i, null, grid), R.id.usernamei).equals(name)) ListsTest.tap(grid, i);
        Profile profile = Robolectric.buildActivity(Profile.class, next()).setup().get();
        SiteRule.settle();
        return profile;
    }

    static int image(Profile p, int id) {
        return shadowOf(((ImageView) p.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        SiteRule.settle();
    }

    @Test
    public void aProfileShowsDetailsOnlineFlagsAndFriendAndLikeState() throws Exception {
        JSONObject ann = site.member("ann", "2");
        JSONObject bob = site.signIn(site.member("bob", "1"), "en");
        JSONObject carl = site.member("carl", "1");
        site.call(carl, "setgold", "orderid", "GPA.1", "packageid", "com.valretra.isnsocial", "productid", "gold", "purchasetime", "1");
        site.call(ann, "treatpic", "ilotr", "3", "mode", "1", "action", "4");
        site.call(bob, "makelike", "ilotr", "3", "doil", "1");
        site.call(bob, "addfriend", "ilotr", "3", "status", "1");
        Profile p = open(search(), "carl");

        assertEquals("carl, " + (new Date().getYear() + 1900 - 1990), text(p, R.id.usernamet));
        assertEquals("Montréal, CA", text(p, R.id.locationt));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(p, R.id.registered));
        assertEquals(R.drawable.online, image(p, R.id.isonline));
        assertEquals(View.VISIBLE, p.findViewById(R.id.goldicon).getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) p.findViewById(R.id.imguser).getBackground()).getColor());
        assertEquals(R.drawable.waiting, image(p, R.id.makefriends));
        assertEquals(R.drawable.likeyes, image(p, R.id.rate));
        assertEquals(1, site.call(carl, "seen").getJSONArray("rows").length());
    }

    @Test
    public void friendRequestAcceptRemoveAndReject() throws Exception {
        JSONObject ann = site.member("ann", "2");
        JSONObject bob = site.signIn(site.member("bob", "1"), "en");
        JSONObject carl = site.member("carl", "1");
        Profile p = open(search(), "carl");
        assertEquals(R.drawable.followic, image(p, R.id.makefriends));
        p.findViewById(R.id.makefriends).performClick();
        assertEquals(app.getString(R.string.youwantadd_en), lastDialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.waiting, image(p, R.id.makefriends));
        assertEquals(2, site.call(carl, "checkfriends", "ilotr", "2").getInt("er"));

        site.call(ann, "addfriend", "ilotr", "3", "status", "1");
        site.signIn(carl, "en");
        Searchlist search = search();
        p = open(search, "bob");
        assertEquals("bob " + app.getString(R.string.sentfriednreq_en), lastDialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.followicy, image(p, R.id.makefriends));
        assertEquals(1, site.call(bob, "checkfriends", "ilotr", "3").getInt("er"));
        p.findViewById(R.id.makefriends).performClick();
        assertEquals(app.getString(R.string.youwantremove_en), lastDialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.followic, image(p, R.id.makefriends));
        assertEquals(0, site.call(bob, "checkfriends", "ilotr", "3").getInt("er"));

        p = open(search, "ann");
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(R.drawable.followic, image(p, R.id.makefriends));
        assertEquals(0, site.call(ann, "checkfriends", "ilotr", "3").getInt("er"));
    }

    @Test
    public void likeAndUnlike() throws Exception {
        JSONObject bob = site.signIn(site.member("bob", "1"), "en");
        site.member("carl", "1");
        Profile p = open(search(), "carl");
        assertEquals(R.drawable.likeno, image(p, R.id.rate));
        p.findViewById(R.id.rate).performClick();
        SiteRule.settle();
        assertEquals(R.drawable.likeyes, image(p, R.id.rate));
        assertEquals(1, site.call(bob, "doilike", "ilotr", "2").getInt("er"));
        p.findViewById(R.id.rate).performClick();
        SiteRule.settle();
        assertEquals(R.drawable.likeno, image(p, R.id.rate));
        assertEquals(0, site.call(bob, "doilike", "ilotr", "2").getInt("er"));
    }

    @Test
    public void theAdminModeratesAPictureAndRotatesIt() throws Exception {
        JSONObject ann = site.signIn(site.member("ann", "2"), "en");
        JSONObject bob = site.member("bob", "1");
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        String upload = Base64.getEncoder().encodeToString(png.toByteArray());
        site.call(bob, "uploadpic", "image", upload);
        Profile p = open(search(), "bob");
        p.findViewById(R.id.imguser).performClick();
        Intent intent = next();
        assertEquals(UserFunctions.website + "/users/profileswaiting/2.jpg", intent.getStringExtra("thumb"));
        NewPic pic = Robolectric.buildActivity(NewPic.class, intent).setup().get();
        SiteRule.settle();
        assertEquals("bob", text(pic, R.id.usernamet));
        assertEquals("Canada", text(pic, R.id.realcountry));

        pic.findViewById(R.id.rejectthepic).performClick();
        SiteRule.settle();
        assertEquals("Picture Rejected", lastDialog());
        assertEquals("0", site.call(ann, "jsonnow").getString("newpics"));
        site.call(bob, "uploadpic", "image", upload);
        pic.findViewById(R.id.acceptthepic).performClick();
        SiteRule.settle();
        assertEquals("Picture Accepted", lastDialog());
        assertEquals("1", site.call(ann, "profile", "ilotr", "2").getJSONArray("rows").getJSONObject(0).getString("photo"));
        pic.findViewById(R.id.fakethepic).performClick();
        SiteRule.settle();
        assertEquals("Profile Faked", lastDialog());
        assertEquals(3, site.call(ann, "additionalinfo", "ilotr", "2").getInt("er"));

        pic.findViewById(R.id.opentheprof).performClick();
        SiteRule.settle();
        p = Robolectric.buildActivity(Profile.class, next()).setup().get();
        SiteRule.settle();
        p.findViewById(R.id.rotateright).performClick();
        SiteRule.settle();
        assertEquals("Rotation done", lastDialog());
        BufferedImage turned = ImageIO.read(new URL(UserFunctions.website + "/users/profiles/2.jpg"));
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());

        pic.findViewById(R.id.banthepic).performClick();
        SiteRule.settle();
        assertEquals("Profile Banned", lastDialog());
        assertEquals("3", new UserFunctions().loginUser("bob@example.org", "secret1").getString("er"));
    }

    @Test
    public void aMemberWhoBlocksRefusesLikesAndRequests() throws Exception {
        site.signIn(site.member("bob", "1"), "en");
        JSONObject carl = site.member("carl", "1");
        Profile p = open(search(), "carl");
        site.call(carl, "setblock", "ilotr", "1", "block", "1");
        p.findViewById(R.id.rate).performClick();
        SiteRule.settle();
        assertEquals(app.getString(R.string.notwant_en), lastDialog());
        assertEquals(R.drawable.likeno, image(p, R.id.rate));
        p.findViewById(R.id.makefriends).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.notwant_en), lastDialog());
        assertEquals(R.drawable.followic, image(p, R.id.makefriends));
    }

    @Test
    public void anEmptyAlbumOrInboxIsTold() throws Exception {
        site.signIn(site.member("bob", "1"), "en");
        site.member("carl", "1");
        Profile p = open(search(), "carl");
        p.findViewById(R.id.opengallery).performClick();
        SiteRule.settle();
        assertEquals("Empty folder", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(app.getString(R.string.emptyfolder_en), lastDialog());
        p.findViewById(R.id.inboxclicked).performClick();
        SiteRule.settle();
        assertEquals("EMPTY FOLDER", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(next());
    }

    @Test
    public void adminControlsAreTheAdminsOnly() throws Exception {
        site.member("ann", "2");
        site.signIn(site.member("bob", "1"), "en");
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SiteRule.settle();
        assertEquals(View.GONE, dash.findViewById(R.id.newpics).getVisibility());
        dash.findViewById(R.id.newpics).performClick();
        dash.findViewById(R.id.imageView).performClick();
        SiteRule.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(next());

        Profile p = open(search(), "ann");
        assertEquals(View.GONE, p.findViewById(R.id.rotateleft).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.rotateright).getVisibility());
        p.findViewById(R.id.imguser).performClick();
        assertNull(next());
    }
}
