/*
 * Walks DatabaseHandler through the app's sequence: seed a row that holds only the language, fill
 * it at login, then clear it at logout. It also checks the listing and sign-out with two rows, and
 * that the store can be seeded again after onUpgrade.
 */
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

    /**
     * JUnit builds a new test instance per test and Robolectric gives each test a fresh
     * application, so every test starts on an empty store.
     */
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void seedLoginAndLogoutKeepOneRowWithTheLanguage() {
        assertNull(db.getUserDetails()[3]);

        db.addUserBegin("fr");
        assertArrayEquals(new String[] {"", "", "", "fr", "", ""}, db.getUserDetails());
        assertArrayEquals(new String[] {"", "", "", "", null, null}, db.getAppDetails());

        db.updateUser("Name", "alice", "alice@example.org", "u-1", "7");
        // getUserDetails order: username, uid, updateUser's fifth argument, language, email, then
        // its first argument; the seed's "fr" survives updateUser.
        assertArrayEquals(new String[] {"alice", "u-1", "7", "fr", "alice@example.org", "Name"},
                db.getUserDetails());

        db.logOut("de");
        // logOut rewrites the row instead of adding one, so only the language changes.
        assertEquals(1, db.getRowCount());
        assertArrayEquals(new String[] {"", "", "", "de", "", ""}, db.getUserDetails());
    }

    @Test
    public void twoLoginRowsAreListedAndSignedOut() {
        db.addUserBegin("fr");
        db.addUser("fr", "Ann", "ann", "ann@example.org", "u-1", "1");
        assertEquals("idname", db.returnRows());
        db.signout("ann@example.org");
        assertNull(db.getUserDetails()[4]);
    }

    @Test
    public void anUpgradeMakesBothTablesAgain() {
        db.addUserBegin("fr");
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        db.addUserBegin("de");
        assertEquals("de", db.getUserDetails()[3]);
        assertEquals("", db.getAppDetails()[1]);
    }
}
