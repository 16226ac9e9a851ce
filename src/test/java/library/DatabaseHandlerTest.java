package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local store as SplashScreen, LoginActivity and DashboardActivity use it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void seedLoginAndLogoutKeepOneRowWithTheLanguage() {
        assertNull(db.getUserDetails()[3]);

        db.addUserBegin("fr");
        assertArrayEquals(new String[] {"", "", "", "fr", "", ""}, db.getUserDetails());
        assertArrayEquals(new String[] {"", "", "", "", null, null}, db.getAppDetails());

        db.updateUser("Name", "alice", "alice@example.org", "u-1", "7");
        assertArrayEquals(new String[] {"alice", "u-1", "7", "fr", "alice@example.org", "Name"},
                db.getUserDetails());

        db.logOut("de");
        assertEquals(1, db.getRowCount());
        assertArrayEquals(new String[] {"", "", "", "de", "", ""}, db.getUserDetails());
    }
}
