/*
 * Runs UserFunctions against a SiteServer that is started on a free port before each test and
 * stopped after it. Accounts are made by posting the register form over HTTP, as a browser does.
 * ann registers first and logs in with iduser 1, and bob's files are named 2. The tests check what
 * each family of replies (JSONObject, list of maps, int, int[]) gives its callers, what the site
 * serves after a call, the codes returned when the site is down, and that concurrent logins each
 * get their own reply.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

/** The app's calls to the site, against the site's replacement started on a free port. */
@RunWith(RobolectricTestRunner.class)
public class UserFunctionsTest {

    private SiteServer site;
    private final UserFunctions uf = new UserFunctions();

    @Before
    public void startSite() throws IOException {
        // Port 0 lets the system pick the port; website is static, so every UserFunctions reaches
        // this server, including the ones the threads below create.
        site = SiteServer.start(0);
        UserFunctions.website = site.url();
        uf.getWebsiteUrl();
    }

    @After
    public void stopSite() {
        // site is null when a test has already stopped it.
        if (site != null) site.stop();
    }

    @Test
    public void anAccountMadeOnTheRegisterPageLogsInAndOut() throws Exception {
        HttpURLConnection form = open("/fr/register");
        assertEquals(200, form.getResponseCode());
        assertTrue(read(form.getInputStream()).contains("name=\"username\""));
        assertEquals(200, register("ann", "2", null));
        // A second registration with the same name is refused with 400.
        assertEquals(400, register("ann", "2", null));

        JSONObject login = uf.loginUser("ann@example.org", "secret1");
        assertEquals("0", login.getString("er"));
        assertEquals("ann", login.getString("username"));
        assertEquals("1", login.getString("iduser"));
        assertEquals("ann@example.org", login.getString("email"));
        assertFalse(login.getString("uid").isEmpty());
        // A wrong password gives er "1" in the reply rather than an error status.
        assertEquals("1", uf.loginUser("ann@example.org", "wrong").getString("er"));

        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addUserBegin("fr");
        db.updateUser(login.getString("name"), "ann", "ann@example.org", login.getString("uid"), "1");
        uf.logoutUser(RuntimeEnvironment.getApplication(), "fr");
        // logoutUser leaves the same state db.logOut does: empty fields, with the language it was
        // given.
        assertArrayEquals(new String[] {"", "", "", "fr", "", ""}, db.getUserDetails());
    }

    @Test
    public void eachFamilyGivesWhatItsCallersRead() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        register("ann", "2", null);
        // ann registers without a picture and bob with a 40x30 PNG.
        register("bob", "1", png.toByteArray());
        String ann = uf.loginUser("ann@example.org", "secret1").getString("uid");
        String bob = uf.loginUser("bob@example.org", "secret1").getString("uid");

        // int[]: the admin's counters; bob's picture waits for moderation.
        assertArrayEquals(new int[] {0, 2, 0, 0, 0, 0, 1}, uf.jsonnow(ann, "1", ""));
        // bob's thumbnail is served from thumbswaiting, not thumbs, until TreatPic returns 1;
        // after that, thumbs serves it.
        assertEquals(200, open("/users/thumbswaiting/2.jpg").getResponseCode());
        assertEquals(404, open("/users/thumbs/2.jpg").getResponseCode());
        assertEquals(1, uf.TreatPic("1", ann, "2", "1", "1"));
        assertEquals(200, open("/users/thumbs/2.jpg").getResponseCode());

        // Lists: bob views ann's profile, which makes him her visitor and notifies her.
        HashMap<String, String> profile = uf.getInfoProfile("en", bob, "2", "1", "ann", "3").get(0);
        assertEquals("0", profile.get("er"));
        assertEquals("ann", profile.get("ulotr"));
        assertEquals("3", profile.get("photo"));
        assertEquals("0", profile.get("lastseen"));
        assertEquals("Montréal", profile.get("livinginc"));
        // bob's visit is what puts him on ann's seen list: one entry, whose idchat "2" is bob's
        // id.
        ArrayList<HashMap<String, String>> seen = uf.getInfoForSeen("en", ann, "ann", "1", "1");
        assertEquals(1, seen.size());
        assertEquals("0", seen.get(0).get("er"));
        assertEquals("1", seen.get(0).get("l"));
        assertEquals("bob", seen.get(0).get("usernamei"));
        assertEquals("2", seen.get(0).get("idchat"));
        assertEquals("1", seen.get(0).get("id"));
        assertEquals("ca", seen.get(0).get("li"));
        // The same call with "2" as its last argument gives er "3" in its first map.
        assertEquals("3", uf.getInfoForSeen("en", ann, "ann", "1", "2").get(0).get("er"));
        // Counter 3 was 0 in the first jsonnow call and is 1 after bob's visit.
        assertEquals(1, uf.jsonnow(ann, "1", "")[3]);

        // int: a friend request, seen as an invitation, accepted.
        assertEquals(2, uf.addfriend("2", bob, "1", "1"));
        // bob's request reads 2 from both sides; ann's answering addfriend gives 1, and
        // checkfriends then reports 1 to bob.
        assertEquals(2, uf.checkfriends("1", ann, "2"));
        assertEquals(1, uf.addfriend("1", ann, "2", "2"));
        assertEquals(1, uf.checkfriends("2", bob, "1"));

        // JSONObject: gold and fake flags, gold once bob's purchase reached the site.
        assertEquals("1", uf.additionalinfo("en", "2", "1", ann).getString("er"));
        uf.setGold("2", bob, "order-1", "com.valretra.isnsocial", "gold", "1700000000");
        // The same additionalinfo call gives er "1" before setGold and "2" after it.
        assertEquals("2", uf.additionalinfo("en", "2", "1", ann).getString("er"));
    }

    @Test
    public void aSiteThatCannotBeReachedGivesTheNoConnectionCodes() throws Exception {
        // With the server stopped, each family gives its own no-connection code: "600" in a list's
        // first map, 1000 as an int or as the int[]'s first slot, and "1000" as a JSONObject's er.
        site.stop();
        site = null;
        assertFalse(uf.isreachible());
        assertEquals("600", uf.getInfoForSearch("en", "u", "ann", "1", "1").get(0).get("er"));
        assertEquals(1000, uf.checkfriends("1", "u", "2"));
        assertEquals(1000, uf.jsonnow("u", "1", "")[0]);
        assertEquals("1000", uf.loginUser("ann@example.org", "secret1").getString("er"));
    }

    @Test
    public void twoThreadsCallingAtOnceEachGetTheirOwnReply() throws Exception {
        register("ann", "2", null);
        register("bob", "1", null);
        String[] names = {"ann", "bob"};
        // Each thread writes only its own slot, holding the first username that did not match;
        // both slots null means every reply was right.
        String[] wrong = new String[2];
        Thread[] threads = new Thread[2];
        for (int t = 0; t < 2; t++) {
            final int n = t;
            threads[t] = new Thread(() -> {
                UserFunctions own = new UserFunctions();
                for (int i = 0; i < 100 && wrong[n] == null; i++) {
                    // optString gives "" when username is absent, so a failed login also counts as
                    // a mismatch.
                    String name = own.loginUser(names[n] + "@example.org", "secret1").optString("username");
                    if (!name.equals(names[n])) wrong[n] = name;
                }
            });
            threads[t].start();
        }
        for (Thread t : threads) t.join();
        assertArrayEquals(new String[2], wrong);
    }

    /** Posts the register form as a browser does. */
    private int register(String name, String sex, byte[] picture) throws IOException {
        // Each part opens with "--" and this boundary, and the body closes with the boundary
        // followed by "--".
        String b = "----form7MA4YWxk";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"username", name, "email", name + "@example.org", "password", "secret1", "sex", sex,
                "birthyear", "1990", "country", "ca", "city", "Montréal"};
        // fields holds name and value pairs, hence the step of two.
        for (int i = 0; i < fields.length; i += 2)
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
                    + "\r\n").getBytes(StandardCharsets.UTF_8));
        if (picture != null) {
            // The picture part carries a filename and a Content-Type, as a browser sends a file
            // input.
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"me.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(picture);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = open("/en/register");
        // Writing to the output turns the request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(body.toByteArray());
        return c.getResponseCode();
    }

    private HttpURLConnection open(String path) throws IOException {
        // Paths resolve against the static website, so these requests reach the same server as uf.
        return (HttpURLConnection) new URL(UserFunctions.website + path).openConnection();
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
