package library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the login and apps tables. Callers read only the first row of each.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "android_api2";

	// Login table name
	private static final String TABLE_LOGIN = "login";
	
	// Apps table name
	private static final String TABLE_App = "apps";
	   

	// Login Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_USERNAME = "username";
	public static final String KEY_EMAIL = "email";
	private static final String KEY_UID = "uid";
	private static final String KEY_IDUSER = "iduser";
	private static final String KEY_LANGUAGE = "language";
	
	
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Email is UNIQUE, empty string included, so a second insert with an email that is already
		// stored fails.
		String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_LOGIN + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_USERNAME + " TEXT," + KEY_EMAIL + " TEXT UNIQUE,"+ KEY_UID + " TEXT,"+ KEY_IDUSER + " TEXT,"+ KEY_LANGUAGE + " TEXT"
				+ ")";
		
		String CREATE_App_TABLE = "CREATE TABLE apps("
				+ "id INTEGER PRIMARY KEY, iduser TEXT, appset TEXT, langset TEXT, website TEXT)";
		db.execSQL(CREATE_LOGIN_TABLE);
		db.execSQL(CREATE_App_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older tables if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_App);
		// Create tables again
		onCreate(db);
	}

	
	 public boolean updateApp(String iduser, String appset, String langset, String website) 
	    {
	        SQLiteDatabase db = this.getWritableDatabase();
	        // There is no WHERE clause, so every row in apps is updated.
	        db.execSQL("UPDATE apps SET " + 
	        		"iduser=?," +
	        		"appset=?," +
	        		"langset=?," +
	        		"website=?",
	        		new Object[] {iduser, appset, langset, website});
	        // Always returns true.
	        return true;
	    }
	 public boolean updateLanguage(String language) 
	    {
	        SQLiteDatabase db = this.getWritableDatabase();
	        // Sets the language on every login row.
	        db.execSQL("UPDATE login SET " + 
	        		"language = ?",
	        		new Object[] {language}
	        		);
	        return true;
	    }
	 
	 
	 public boolean updateFinger(String name) 
	    {
	        SQLiteDatabase db = this.getWritableDatabase();
	        // Sets the name on every login row.
	        db.execSQL("UPDATE login SET " + 
	        		"name = ?",
	        		new Object[] {name}
	        		);
	        return true;
	    }
	 
			/**
			 * Updating user details in database
			 * */
			public void updateUser(String name, String username, String email, String uid, String iduser) {
				SQLiteDatabase db = this.getWritableDatabase();
				// The argument order must match the SET column order: name, uid, email, username,
				// iduser.
				db.execSQL("UPDATE login SET " + 
		        		"name=?," +
		        		"uid=?," +
		        		"email=?," +
		        		"username=?," +
		        		"iduser=?",
		        		new Object[] {name, uid, email, username, iduser});
			}
			
	 
	 
	 /**
		 * Storing user details in database
		 * */
		public void addUser(String language, String name, String username, String email, String uid, String iduser) { 
			SQLiteDatabase db = this.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(KEY_NAME, name); // Name
			values.put(KEY_USERNAME, username); // Username
			values.put(KEY_EMAIL, email); // Email
			values.put(KEY_UID, uid); // Uid
			values.put(KEY_IDUSER, iduser); // User id
			values.put(KEY_LANGUAGE, language); // Language

			// Inserting Row
			db.insert(TABLE_LOGIN, null, values);
			
			db.close(); // Closing database connection
		}
		/**
		 * Storing empty initial rows in database
		 * */
		public void addUserBegin(String language) { 
			// Seeds one blank row in each table so the later UPDATE statements have a row to
			// change.
			SQLiteDatabase db = this.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(KEY_LANGUAGE, language); // Language
			values.put(KEY_NAME, ""); // Name
			values.put(KEY_USERNAME, ""); // Username
			values.put(KEY_EMAIL, ""); // Email
			values.put(KEY_UID, ""); // Uid
			values.put(KEY_IDUSER, ""); // User id

			// Inserting Row
			db.insert(TABLE_LOGIN, null, values);
			
			ContentValues values1 = new ContentValues();
			values1.put("appset", "");
			values1.put("langset", "");
			values1.put("website", "");
			values1.put("iduser", ""); // User id
			// Inserting Row
			db.insert(TABLE_App, null, values1);
			
			db.close(); // Closing database connection
		}
		
		/**
		 * Only email is set, and every other column stays NULL.
		 */
		public void addUser(String email) { 
			SQLiteDatabase db = this.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(KEY_EMAIL, email); // Email

			// Inserting Row
			db.insert(TABLE_LOGIN, null, values);
			
			db.close(); // Closing database connection
		}
			
		/**
		 * Getting user data from database
		 * */
		public String[] getUserDetails(){
			// Column indexes follow the CREATE order: 0 id, 1 name, 2 username, 3 email, 4 uid, 5
			// iduser, 6 language.
			String[] user= new String[6];
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT  * FROM " + TABLE_LOGIN;
			Cursor cursor = db.rawQuery(selectQuery, null);
			// Move to first row
			cursor.moveToFirst();
// With an empty table all six entries stay null.
if(cursor.getCount()>0)
{
	// Mapping: [0] username, [1] uid, [2] iduser, [3] language, [4] email, [5] name.
	user[0] = cursor.getString(2);
	user[1] = cursor.getString(4);
	user[2] = cursor.getString(5);
	user[3] = cursor.getString(6);
	user[4] = cursor.getString(3);
	user[5] = cursor.getString(1);
}

cursor.close();
db.close();
// return user
return user;
}
/**
 * Getting app data from database
 * */
public String[] getAppDetails(){
// Mapping: [0] iduser, [1] appset, [2] langset, [3] website. Entries [4] and [5] are always null.
String[] app= new String[6];
SQLiteDatabase db = this.getReadableDatabase();
String selectQuery = "SELECT  * FROM apps";
Cursor cursor = db.rawQuery(selectQuery, null);
// Move to first row
cursor.moveToFirst();
if(cursor.getCount()>0)
{
	app[0] = cursor.getString(1);
	app[1] = cursor.getString(2);
	app[2] = cursor.getString(3);
	app[3] = cursor.getString(4);
}

cursor.close();
db.close();
// return app
return app;
}
	
public int getRowCount() {
	SQLiteDatabase db = this.getReadableDatabase();
String selectQuery = "SELECT  * FROM " + TABLE_LOGIN;
Cursor cursor = db.rawQuery(selectQuery, null);
int rowCount = cursor.getCount();
db.close();
cursor.close();
return rowCount;
}
public String returnRows() {
String rr = "";
SQLiteDatabase db = this.getReadableDatabase();
String selectQuery = "SELECT * FROM " + TABLE_LOGIN;
Cursor cursor = db.rawQuery(selectQuery, null);
for (int i = 0; i < cursor.getCount(); i++){
    rr += cursor.getColumnName(i);
    }
cursor.close();
return rr;
}
 
	
	/**
	 * Clear the stored email
	 * */
	public void signout(String email) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Clears the email in every login row: NULL, as UNIQUE lets more than one row hold it.
		db.execSQL("UPDATE "+TABLE_LOGIN+" SET email=NULL");
	}
	
	
	public boolean fingersign() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Writes the literal text "email" into every row's email column.
		db.execSQL("UPDATE "+TABLE_LOGIN+" SET email='email'");
		return true;
	}
	
	/**
	 * Delete all login rows and store an empty row with the language
	 * */
	public void logOut(String language) {
		// Delete All Rows
		resetTables();
		// resetTables closed its handle, so a fresh writable one is taken here. One blank row
		// holding only the language remains.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_LANGUAGE, language); //Language
		values.put(KEY_NAME, ""); // Name
		values.put(KEY_USERNAME, ""); // Username
		values.put(KEY_EMAIL, ""); // Email
		values.put(KEY_UID, ""); // Uid
		values.put(KEY_IDUSER, ""); // User id

		// Inserting Row
		db.insert(TABLE_LOGIN, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * Delete all rows of the login table
	 * */
	
	public void resetTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Delete All Rows
		db.delete(TABLE_LOGIN, null, null);
		db.close(); // Closing database connection
	}

}
