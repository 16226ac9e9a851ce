package library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valretra.isnsocial.R;

/**
 * The app's calls to the site. Every call is a form POST to website + "/androidapp7/api.php" whose
 * "tag" field names the action; the reply is a JSON object whose "er" is the status code the
 * callers read. Lists come back as {"er", page data..., "rows":[{...}]} and are handed on as rows
 * that each also carry "er" and the page data. A site that cannot be reached gives er 600 for
 * lists and JSONParser's 1000 for the other calls.
 */
public class UserFunctions {

	/** The site's address; runs and tests give it with the system property isnsocial.website. */
	public static String website = System.getProperty("isnsocial.website", "");
	/** Prefix of the members' thumbnails, follows website through getWebsiteUrl(). */
	public static String userthamb = website + "/users/thumbs/";
	/** Set while a push for the open private conversation asks it to reload. */
	public static boolean reload = false;
	private static final String folder = "androidapp7";

	public int connectiontry = 3;
	public int nbr = 3;
	private final JSONParser jsonParser = new JSONParser();

	public UserFunctions() {
	}

	/** Recomputes what derives from website, after website was changed. */
	public void getWebsiteUrl() {
		userthamb = website + "/users/thumbs/";
	}

	/** Whether the site answers. */
	public boolean isreachible() {
		return "0".equals(post("ping").optString("er"));
	}

	/** Whether the device has a connected network. */
	public boolean connesso(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void setReload(boolean value) {
		reload = value;
	}

	/**
	 * Turns a member's last activity time (epoch seconds, the "country" value of search rows) into
	 * the text shown beside the member, measured from now: "now", "12 min", "3 h", "5 d".
	 */
	public String replacenow(String time) {
		long min;
		try {
			min = (System.currentTimeMillis() / 1000 - Long.parseLong(time)) / 60;
		} catch (NumberFormatException e) {
			return time;
		}
		if (min < 5) return "now";
		if (min < 60) return min + " min";
		if (min < 1440) return (min / 60) + " h";
		return (min / 1440) + " d";
	}

	/** Empties the stored login, keeping the language. */
	public void logoutUser(Context context, String lang) {
		new DatabaseHandler(context).logOut(lang);
	}

	/**
	 * Logs in with the site's account. er 0 with username, uid, iduser, email and name; er 1 wrong
	 * e-mail or password, 2 an empty field, 3 a blocked account, 1000 the site cannot be reached.
	 */
	public JSONObject loginUser(String email, String password) {
		return post("login", "email", email, "password", password);
	}

	// Polling, registration, settings

	/** [status, online, new messages, notifications, nivo, assistance, pictures waiting]. */
	public int[] jsonnow(String uid, String iduser, String app) {
		JSONObject json = post("jsonnow", "uid", uid, "iduser", iduser, "app", app);
		String[] keys = {"online", "inbox", "notif", "nivo", "assist", "newpics"};
		int[] res = new int[7];
		res[0] = code(json);
		for (int i = 0; i < keys.length; i++) res[i + 1] = json.optInt(keys[i]);
		return res;
	}

	public int getnumbers(String uid, String iduser, String token) {
		return code(post("getnumbers", "uid", uid, "iduser", iduser, "token", token));
	}

	public int setGold(String iduser, String uid, String orderid, String packageid, String productid, String purchasetime) {
		return code(post("setgold", "uid", uid, "iduser", iduser, "orderid", orderid, "packageid", packageid,
				"productid", productid, "purchasetime", purchasetime));
	}

	public int getNotif(String uid, String iduser) {
		return code(post("getnotif", "uid", uid, "iduser", iduser));
	}

	public int updateNotif(String uid, String iduser, String noti) {
		return code(post("updatenotif", "uid", uid, "iduser", iduser, "noti", noti));
	}

	public int disableFunc(String uid, String iduser) {
		return code(post("disable", "uid", uid, "iduser", iduser));
	}

	// Lists

	/** Members online; img, description and howon are made here as Chat binds them. */
	public ArrayList<HashMap<String, String>> getInfoForChat(String lang, String uid, String iduser) {
		ArrayList<HashMap<String, String>> list = rows(post("chat", "lang", lang, "uid", uid, "iduser", iduser));
		for (HashMap<String, String> row : list) {
			if (!row.containsKey("se")) continue;
			row.put("img", "" + ("1".equals(row.get("se")) ? R.drawable.male : R.drawable.female));
			row.put("description", "From: " + row.get("country"));
			row.put("howon", "0".equals(row.get("msgs")) ? "" : " (" + row.get("msgs") + " new msgs)");
		}
		return list;
	}

	public JSONObject getconnected(String lang, String uid, String username) {
		return columns(post("chat", "lang", lang, "uid", uid, "username", username), "online",
				"country", "country", "allconn", "titre", "ids", "idchat", "se", "se", "msgs", "msgs");
	}

	public ArrayList<HashMap<String, String>> getInfoForSearch(String lang, String uid, String username, String iduser, String page) {
		return rows(search(lang, uid, iduser, page));
	}

	public JSONObject remplisearch(String lang, String uid, String username, String iduser, String page) {
		return columns(search(lang, uid, iduser, page), "longue", "iv", "idchat", "a", "age", "se", "se", "p", "id",
				"ls", "lastseen", "u", "usernamei", "co", "country", "li", "li");
	}

	public ArrayList<HashMap<String, String>> GetFilter(String lang, String uid, String username, String iduser, String page,
			String sex, String ageMin, String ageMax, String country, String city, String photo) {
		return rows(search(lang, uid, iduser, page, "sex", sex, "agemin", ageMin, "agemax", ageMax, "country", country,
				"city", city, "photo", photo));
	}

	private JSONObject search(String lang, String uid, String iduser, String page, String... filter) {
		String[] params = {"lang", lang, "uid", uid, "iduser", iduser, "page", page};
		String[] all = new String[params.length + filter.length];
		System.arraycopy(params, 0, all, 0, params.length);
		System.arraycopy(filter, 0, all, params.length, filter.length);
		return post("search", all);
	}

	public ArrayList<HashMap<String, String>> getInfoForSeen(String lang, String uid, String username, String iduser, String page) {
		return rows(post("seen", "lang", lang, "uid", uid, "iduser", iduser, "page", page));
	}

	public JSONObject rempliseen(String lang, String uid, String username, String iduser, String page) {
		return columns(post("seen", "lang", lang, "uid", uid, "iduser", iduser, "page", page), "longue",
				"iv", "idchat", "a", "age", "se", "se", "p", "id", "q", "q", "ls", "q", "u", "usernamei", "co", "country");
	}

	/** mode "1": friends and invitations; "pics" (admin): members whose picture waits. Success is er 1. */
	public ArrayList<HashMap<String, String>> getFriends(String lang, String uid, String username, String iduser, String mode) {
		return rows(post("friends", "lang", lang, "uid", uid, "iduser", iduser, "mode", mode));
	}

	public ArrayList<HashMap<String, String>> GetInbox(String uid, String username, String iduser, String page) {
		return rows(post("inbox", "uid", uid, "iduser", iduser, "page", page));
	}

	public ArrayList<HashMap<String, String>> getInfoMyProfile(String lang, String uid, String iduser) {
		return rows(post("myprofile", "lang", lang, "uid", uid, "iduser", iduser));
	}

	/** Another member's profile; viewing it records a visit. */
	public ArrayList<HashMap<String, String>> getInfoProfile(String lang, String uid, String iduser, String ilotr, String ulotr, String photo) {
		return rows(post("profile", "lang", lang, "uid", uid, "iduser", iduser, "ilotr", ilotr, "ulotr", ulotr, "photo", photo));
	}

	public ArrayList<HashMap<String, String>> ProfileAd(String lang, String uid, String iduser, String ilotr) {
		return rows(post("profilead", "lang", lang, "uid", uid, "iduser", iduser, "ilotr", ilotr));
	}

	public ArrayList<HashMap<String, String>> getAlbum(String uid, String iduser, String ilotr) {
		return rows(post("album", "uid", uid, "iduser", iduser, "ilotr", ilotr));
	}

	/** A page of the activities feed, or with lang "a*"+lang the help conversations. */
	public ArrayList<HashMap<String, String>> listActivities(String lang, String uid, String iduser, int page) {
		return rows(post("activities", "lang", lang, "uid", uid, "iduser", iduser, "page", "" + page));
	}

	/**
	 * The private conversation with otherId, oldest first, marking its messages to the user read.
	 * since: only messages with a greater id (0: all); offset: leave out that many newest; count:
	 * at most that many (-1: all). er 3 when there is no message yet (the row still carries titre,
	 * photo, idchat and reponse).
	 */
	public ArrayList<HashMap<String, String>> getChatPrivate3(String lang, String iduser, String uid, String photo,
			String otherName, String otherId, int since, int offset, int count) {
		return rows(post("chatprivate", "lang", lang, "uid", uid, "iduser", iduser, "photo", photo, "ulotr", otherName,
				"ilotr", otherId, "since", "" + since, "offset", "" + offset, "count", "" + count));
	}

	/** A help conversation with the site's team (for the admin, with member ilotr); as getChatPrivate3. */
	public ArrayList<HashMap<String, String>> getChatAssistance(String lang, String iduser, String uid, String ph,
			String username, String ilotr, int since, int offset, int count) {
		return rows(post("assistancechat", "lang", lang, "uid", uid, "iduser", iduser, "photo", ph, "ulotr", username,
				"ilotr", ilotr, "since", "" + since, "offset", "" + offset, "count", "" + count));
	}

	// Messages and notifications

	/** Sends a private message to member ilotr: er 0, 444 blocked, 800 an empty text or no such member. */
	public int sendMessage(String iduser, String uid, String ilotr, String message) {
		return code(post("sendmessage", "uid", uid, "iduser", iduser, "ilotr", ilotr, "message", message));
	}

	/** Writes in the user's help conversation (the admin: in member ilotr's one): er 0, 800 an empty text. */
	public int sendAssistance(String iduser, String uid, String ilotr, String message) {
		return code(post("sendassistance", "uid", uid, "iduser", iduser, "ilotr", ilotr, "message", message));
	}

	/** A page of the user's notifications, newest first (rows il, c, q, us, lu, t, i); er 3 none. Listing marks them read. */
	public ArrayList<HashMap<String, String>> getNotifications(String lang, String uid, String iduser, String page) {
		return rows(post("notifications", "lang", lang, "uid", uid, "iduser", iduser, "page", page));
	}

	/** Deletes the user's notification t (a row's "t"): er 0, 800 not found. */
	public int deleteNotif(String iduser, String uid, String t) {
		return code(post("deletenotif", "uid", uid, "iduser", iduser, "t", t));
	}

	// One member's state and actions

	public JSONObject additionalinfo(String lang, String ilotr, String iduser, String uid) {
		return post("additionalinfo", "lang", lang, "uid", uid, "iduser", iduser, "ilotr", ilotr);
	}

	public int getblock(String iduser, String ilotr, String uid) {
		return code(post("getblock", "uid", uid, "iduser", iduser, "ilotr", ilotr));
	}

	/** block "1" blocks ilotr, "0" unblocks; er is the new state (1 blocked, 0 not). */
	public int setblock(String iduser, String ilotr, String uid, String block) {
		return code(post("setblock", "uid", uid, "iduser", iduser, "ilotr", ilotr, "block", block));
	}

	public int checkfriends(String iduser, String uid, String ilotr) {
		return code(post("checkfriends", "uid", uid, "iduser", iduser, "ilotr", ilotr));
	}

	public int addfriend(String iduser, String uid, String ilotr, String status) {
		return code(post("addfriend", "uid", uid, "iduser", iduser, "ilotr", ilotr, "status", status));
	}

	public int doilike(String iduser, String uid, String ilotr) {
		return code(post("doilike", "uid", uid, "iduser", iduser, "ilotr", ilotr));
	}

	public int makelike(String iduser, String uid, String ilotr, String doil) {
		return code(post("makelike", "uid", uid, "iduser", iduser, "ilotr", ilotr, "doil", doil));
	}

	public int TreatPic(String iduser, String uid, String ilotr, String mode, String action) {
		return code(post("treatpic", "uid", uid, "iduser", iduser, "ilotr", ilotr, "mode", mode, "action", action));
	}

	// Helpers

	private JSONObject post(String tag, String... params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tag", tag));
		for (int i = 0; i + 1 < params.length; i += 2)
			list.add(new BasicNameValuePair(params[i], params[i + 1]));
		return jsonParser.getJSONFromUrl(website + "/" + folder + "/api.php", list);
	}

	private static int code(JSONObject json) {
		try {
			return Integer.parseInt(json.optString("er"));
		} catch (NumberFormatException e) {
			return 500;
		}
	}

	/** The reply's rows, each with "er" and the page data; no row gives one row of those alone. */
	private static ArrayList<HashMap<String, String>> rows(JSONObject json) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String er = json.optString("er", "500");
		JSONArray rows = json.optJSONArray("rows");
		int n = rows == null ? 0 : rows.length();
		for (int i = 0; i < Math.max(n, 1); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (i < n) put(map, rows.optJSONObject(i));
			put(map, json);
			map.put("er", "1000".equals(er) ? "600" : er);
			list.add(map);
		}
		return list;
	}

	private static void put(HashMap<String, String> map, JSONObject o) {
		for (Iterator<String> keys = o.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!(o.opt(key) instanceof JSONArray)) map.put(key, o.optString(key));
		}
	}

	/**
	 * The column form that the in-app converters read: count holds the number of rows and
	 * "results" one array per field (a plain value when there is one row); fields are pairs of
	 * column name and row key.
	 */
	private static JSONObject columns(JSONObject json, String count, String... fields) {
		JSONArray rows = (JSONArray) json.remove("rows");
		if (rows == null) return json;
		try {
			JSONObject results = new JSONObject();
			for (int f = 0; f + 1 < fields.length; f += 2) {
				JSONArray column = new JSONArray();
				for (int i = 0; i < rows.length(); i++) column.put(rows.getJSONObject(i).optString(fields[f + 1]));
				results.put(fields[f], rows.length() == 1 ? column.get(0) : column);
			}
			json.put(count, "" + rows.length());
			json.put("results", results);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
