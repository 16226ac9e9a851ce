/*
 * Shows the chat screen's member list and sends taps on it or on the screen's buttons to other
 * screens. onCreate copies the user ids and the language from the launching intent into static
 * fields and picks localized strings. It binds the contact list passed in the intent, or fetches
 * the connected members again when that list carries status 600, and then always starts
 * reloadcontent to fetch the list from the server once more. Each button and each row tap starts
 * an AsyncTask that calls UserFunctions on a worker thread and retries a few times, one second
 * apart. In onPostExecute the "er" status of the first map decides whether the next activity opens
 * with the result as extras or an alert is shown. progressBar1 and the internet icon are the view
 * state these tasks share and update.
 */
package com.valretra.isnsocial;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list view android.R.id.list is filled in three ways: by PopulateList2 from the intent, by
 * loadconnected from getconnected, and by reloadcontent from getInfoForChat. Each of them sets a
 * new adapter and click listener, so whichever finishes last decides what is shown.
 */
public class Chat extends ListActivity {

	ImageView internet;
	/**
	 * These fields are static, so every Chat instance shares them. Each onCreate overwrites them
	 * with its intent's extras, and the tasks read them when they build the next intent.
	 */
	private static String username;
	private static String iduser;
	private static String uid;
	ProgressBar progressBar1;
	TextView thetitle;
	ListView list;
	UserFunctions userFunctions;
	/**
	 * These are keys of the row maps. Every SimpleAdapter here binds them, together with "ph",
	 * "img" and "reponse", to the views of R.layout.chatlist, pairing the key array and the view
	 * id array by position.
	 */
	private static final String TAG_IDCHAT = "idchat";
	private static final String TAG_HOWON = "howon";
	private static final String TAG_TITRE = "titre";
	private static final String TAG_DESCRIPTION = "description";
	/**
	 * Holds the "results" object of the latest getconnected answer; only loadconnected writes or
	 * reads it.
	 */
	JSONObject contacts = null;
	private static String chattitle;
	/**
	 * Localized texts, chosen once in onCreate from getlangue and used by the tasks' alert
	 * dialogs.
	 */
	private static String dataerror,serverpb,internetpb,exception,pleasewaitc,yes,no,cancel,ok,getlangue,emptyfolder;





	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_online_members);
		thetitle = (TextView) findViewById(R.id.thetitle);
		progressBar1 = (ProgressBar) findViewById(R.id.activityv);
		progressBar1.setVisibility(View.INVISIBLE);
		internet = (ImageView) findViewById(R.id.internet);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		iduser = intent.getStringExtra("iduser");
		uid = intent.getStringExtra("uid");
		// getlangue must be present, since equals is called on it here and again in
		// onCreateOptionsMenu. "fr" selects the French strings, "ar" the Arabic ones, and any
		// other value the English ones.
		getlangue = intent.getStringExtra("getlangue");
		if (getlangue.equals("fr")) {
			chattitle = getString(R.string.chattitle_fr);
			cancel = getString(R.string.cancel_fr);
			yes = getString(R.string.yes_fr);
			no = getString(R.string.no_fr);
			pleasewaitc = getString(R.string.pleasewait_content_fr);
			serverpb = getString(R.string.serverpb_fr);
			exception = getString(R.string.exception_fr);
			internetpb = getString(R.string.internetpb_fr);
			ok = getString(R.string.ok_fr);
			dataerror = getString(R.string.dataerror_fr);
			emptyfolder = getString(R.string.emptyfolder_fr);
		} else if (getlangue.equals("ar")) {
			chattitle = getString(R.string.chattitle_ar);
			cancel = getString(R.string.cancel_ar);
			yes = getString(R.string.yes_ar);
			no = getString(R.string.no_ar);
			pleasewaitc = getString(R.string.pleasewait_content_ar);
			serverpb = getString(R.string.serverpb_ar);
			exception = getString(R.string.exception_ar);
			internetpb = getString(R.string.internetpb_ar);
			ok = getString(R.string.ok_ar);
			dataerror = getString(R.string.dataerror_ar);
			emptyfolder = getString(R.string.emptyfolder_ar);
		} else {
			chattitle = getString(R.string.chattitle_en);
			cancel = getString(R.string.cancel_en);
			yes = getString(R.string.yes_en);
			no = getString(R.string.no_en);
			pleasewaitc = getString(R.string.pleasewait_content_en);
			serverpb = getString(R.string.serverpb_en);
			exception = getString(R.string.exception_en);
			internetpb = getString(R.string.internetpb_en);
			ok = getString(R.string.ok_en);
			dataerror = getString(R.string.dataerror_en);
			emptyfolder = getString(R.string.emptyfolder_en);
		}
		thetitle.setText(chattitle);
		userFunctions = new UserFunctions();
		// The intent's contactList is bound only when both connection checks pass; otherwise only
		// the offline icon is set. In every case reloadcontent still runs at the end of onCreate.
		if(userFunctions.connesso(Chat.this)){
			if(userFunctions.isreachible()){
			ArrayList<HashMap<String, String>> contactList = extracted(intent);
			PopulateList2(contactList);
			final ImageView inter = (ImageView) findViewById(R.id.internet);
			inter.setImageResource(R.drawable.connected);
			}else{
				// A new thread posts the icon change to the UI thread and then dismisses the
				// dialog as soon as that post is made.
				final ProgressDialog progDailog = ProgressDialog.show(Chat.this, "INTERNET PROBLEM",internetpb, true);
				new Thread() {
					public void run() {
						try {
							internet = (ImageView) findViewById(R.id.internet);
							runOnUiThread(new Runnable() {
								public void run() {
									internet.setImageResource(R.drawable.notconnected);
								}
							});
						} catch (Exception e) {
						}
						progDailog.dismiss();
					}
				}.start();
				
			}
		}else{
			final ProgressDialog progDailog = ProgressDialog.show(Chat.this, "INTERNET PROBLEM", "You are not connected...", true);
			new Thread() {
				public void run() {
					try {
						internet = (ImageView) findViewById(R.id.internet);
						runOnUiThread(new Runnable() {
							public void run() {
								internet.setImageResource(R.drawable.notconnected);
							}
						});
					} catch (Exception e) {
					}
					progDailog.dismiss();
				}
			}.start();
			
		}
		// Runs after the intent's list has been bound. When it gets status 0, its onPostExecute
		// replaces that adapter with the freshly fetched list and sets the row click listener
		// again.
		new reloadcontent().execute();
	}

	/**
	 * Unchecked cast: the extra is the ArrayList of maps that openchat stores under "contactList".
	 * It must be present, because PopulateList2 reads its first element.
	 */
	private ArrayList<HashMap<String, String>> extracted(Intent intent) {
		return (ArrayList<HashMap<String, String>>) intent
				.getSerializableExtra("contactList");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		// Uses the same language choice as onCreate to pick the menu resource that provides
		// action_previous and action_home.
		if (getlangue.equals("fr")) {
			inflater.inflate(R.menu.mainback_fr, menu);
		} else if (getlangue.equals("ar")) {
			inflater.inflate(R.menu.mainback_ar, menu);
		} else {
			inflater.inflate(R.menu.mainback_en, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_previous) {
			onBackPressed();
			return true;
		}else if (id == R.id.action_home) {
			// Opens the dashboard with itemsel "100" and then finishes this activity; gohome
			// starts the dashboard without that extra.
			Intent myintent = new Intent(getApplicationContext(),DashboardActivity.class);
			myintent.putExtra("itemsel", "100");
			startActivity(myintent);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the currently connected members from getconnected and lists them, then binds row
	 * clicks to openit. It runs on a worker thread when the intent's list carries status 600, and
	 * hands its view changes to the UI thread. When the server is unreachable it only sets the
	 * offline icon and shows a dialog that closes itself after 3 seconds.
	 */
	private void loadconnected(String uid, String username) {
		int fm;
		ArrayList<HashMap<String, String>> membersList = new ArrayList<HashMap<String, String>>();
		internet = (ImageView) findViewById(R.id.internet);
		if(userFunctions.isreachible()){
		JSONObject json = userFunctions.getconnected(getlangue, uid, username);
		try {
			// Nothing is listed unless "er" parses to 0. A value that is not numeric throws
			// NumberFormatException, which the JSONException handler below does not catch.
			if (json.getString("er") != null) {
				int error = Integer.parseInt(json.getString("er"));
				if (error == 0) {
					contacts = json.getJSONObject("results");
					String online = json.getString("online");
					// The "online" count decides the shape of "results". Above 1, its fields are
					// parallel JSON arrays; at exactly 1 they are plain values; at 0 or below no
					// row is built and an empty list is bound.
					int onlinec = Integer.parseInt(online);
					if (onlinec > 1) {
						String[] allconn = null;
						String[] ids = null;
						String[] country = null;
						int[] se = null;
						int[] msgs = null;
						// The arrays are sized by the "online" count rather than by the JSON array
						// lengths, and index i in every array describes the same member.
						allconn = new String[onlinec];
						ids = new String[onlinec];
						country = new String[onlinec];
						se = new int[onlinec];
						msgs = new int[onlinec];
						JSONArray countryArray, idsArray, allconnArray, seArray, msgsArray;
						countryArray = contacts.getJSONArray("country");
						for (int i = 0; i < countryArray.length(); i++) {
							country[i] = countryArray.getString(i);
						}
						allconnArray = contacts.getJSONArray("allconn");
						for (int i = 0; i < allconnArray.length(); i++) {
							allconn[i] = allconnArray.getString(i);
						}
						idsArray = contacts.getJSONArray("ids");
						for (int i = 0; i < idsArray.length(); i++) {
							ids[i] = idsArray.getString(i);
						}
						seArray = contacts.getJSONArray("se");
						for (int i = 0; i < seArray.length(); i++) {
							se[i] = Integer.parseInt(seArray.getString(i));
						}
						msgsArray = contacts.getJSONArray("msgs");
						for (int i = 0; i < msgsArray.length(); i++) {
							msgs[i] = Integer.parseInt(msgsArray.getString(i));
						}
						// Builds one row map per member. For example, ids[1]="42",
						// allconn[1]="x1", country[1]="MA", se[1]=1 and msgs[1]=3 give img=male
						// drawable, titre "x1", description "From: MA", howon " (3 new msgs)" and
						// idchat "42".
						for (int i = 0; i < onlinec; i++) {
							String id = ids[i];
							String name = allconn[i];
							String ctry = country[i];
							String des = "From: " + ctry;
							HashMap<String, String> genreList = new HashMap<String, String>();
							fm = se[i];
							if (fm == 1) {
								// The drawable id is stored as text. SimpleAdapter parses such a
								// string back into an image resource for the ImageView bound to
								// "img"; se values other than 1 pick the female drawable.
								genreList.put("img", String.valueOf(R.drawable.male));
							} else {
								genreList.put("img", String.valueOf(R.drawable.female));
							}
							// An empty howon leaves nothing extra on the row when the member has
							// no unread messages.
							if(msgs[i]>0){
								genreList.put("howon", " ("+msgs[i]+" new msgs)");	
							}else{
								genreList.put("howon","");
							}
							genreList.put(TAG_TITRE, name);
							genreList.put(TAG_DESCRIPTION, des);
							genreList.put(TAG_IDCHAT, id);
							membersList.add(genreList);

						}
					} else if (onlinec == 1) {

						// With a single member, the same keys hold plain values instead of arrays,
						// so they are read with getString and parsed directly.
						String ctry = contacts.getString("country");
						String name = contacts.getString("allconn");
						String id = contacts.getString("ids");
						fm = Integer.parseInt(contacts.getString("se"));
						int msgs = Integer.parseInt(contacts.getString("msgs"));
						String des = "From: " + ctry;
						HashMap<String, String> genreList = new HashMap<String, String>();
						if (fm == 1) {
							genreList.put("img", String.valueOf(R.drawable.male));
						} else {
							genreList.put("img",String.valueOf(R.drawable.female));
						}
						if(msgs>0){
							genreList.put("howon", " ("+msgs+" new msgs)");	
						}else{
							genreList.put("howon","");
						}
						genreList.put(TAG_TITRE, name);
						genreList.put(TAG_DESCRIPTION, des);
						genreList.put(TAG_IDCHAT, id);
						membersList.add(genreList);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter, the click listener and the icon are set through runOnUiThread because this
		// method runs on the worker thread that PopulateList2 starts.
		runOnUiThread(new Runnable() {
			public void run() {
		ListAdapter adapter = new SimpleAdapter(getBaseContext(), membersList,
				R.layout.chatlist, new String[] { "ph", "img", TAG_TITRE,
						TAG_DESCRIPTION, TAG_HOWON, TAG_IDCHAT, "reponse" },
				new int[] { R.id.ph, R.id.imgn, R.id.titren, R.id.descriptionn,
						R.id.howon, R.id.idchat, R.id.reponse });
		setListAdapter(adapter);
		ListView lv = getListView();
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// This listener shows the progress bar before starting openit, and openit's
				// onPreExecute shows it again; a new openit is created per tap because an
				// AsyncTask can run only once.
				progressBar1.setVisibility(View.VISIBLE);
				openit task = new openit();
				task.execute(view);
			}

		});
		internet.setImageResource(R.drawable.connected);
			}
		});
	}else{
		// ProgressDialog.show needs the UI thread, so it runs inside runOnUiThread, while the
		// thread started here only waits and then dismisses the dialog.
		runOnUiThread(new Runnable() {
			public void run() {
		internet.setImageResource(R.drawable.notconnected);
		internet.setImageResource(R.drawable.notconnected);
		final ProgressDialog progDailog = ProgressDialog.show(Chat.this,
				"INTERNET PROBLEM", "Pay attention to the top internet icon...", true);
		new Thread() {
			public void run() {
				try {
					sleep(3000);

				} catch (Exception e) {
				}
				progDailog.dismiss();
			}
		}.start();
			}
		});
}
	}

	/**
	 * The first map of the list carries the status in "er". The list must be non-empty and that
	 * value numeric, or this throws. Status 600 means the list is not shown as it is; the members
	 * are fetched again through loadconnected, on a worker thread. Any other value binds the list
	 * unchanged.
	 */
	private void PopulateList2(ArrayList<HashMap<String, String>> cmpgList) {
		list = (ListView) findViewById(android.R.id.list);
		String data = cmpgList.get(0).get("er");
		int er = Integer.parseInt(data);
		if (er == 600) {
			new Thread() {
				public void run() {
					loadconnected(uid, username);
				}
			}.start();
		} else {
			ListAdapter adapter = new SimpleAdapter(getBaseContext(),
					cmpgList, R.layout.chatlist, new String[] { "ph", "img",
							TAG_TITRE, TAG_DESCRIPTION, TAG_HOWON, TAG_IDCHAT,
							"reponse" }, new int[] { R.id.ph, R.id.imgn,
							R.id.titren, R.id.descriptionn, R.id.howon,
							R.id.idchat, R.id.reponse });
			setListAdapter(adapter);
			ListView lv = getListView();
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						final View view, int position, long id) {
					// These rows come straight from the intent, and openit reads the ph, idchat
					// and titren views that this adapter fills.
					openit task = new openit();
					task.execute(view);
				}
			});
		}
	}

	/**
	 * Each click handler below shows the progress bar and starts a new task instance, since an
	 * AsyncTask can be executed only once, and passes the ids held in the static fields.
	 */
	public void profileclicked(View view) {
		progressBar1.setVisibility(View.VISIBLE);
		openmyprof task = new openmyprof();
		task.execute(iduser, username);
	}

	public void searchclicked(View view) {
		progressBar1.setVisibility(View.VISIBLE);
		opensearch task = new opensearch();
		// Passes uid, username, iduser and "1" in the order getInfoForSearch takes them after the
		// language.
		task.execute(uid, username, iduser, "1");
	}

	public void chatclicked(View view) {
		progressBar1.setVisibility(View.VISIBLE);
		openchat task = new openchat();
		task.execute(uid, username);
	}

	public void inboxclicked(View view) {
		progressBar1.setVisibility(View.VISIBLE);
		openinbox task = new openinbox();
		// Passes the same four values as searchclicked, in the order GetInbox takes its
		// parameters.
		task.execute(uid, username, iduser, "1");
	}

	/**
	 * Finishes without starting anything, so the activity below this one in the stack comes back;
	 * gohome starts the dashboard first.
	 */
	public void goback(View view) {
		finish();
	}
	
	public void gohome(View view) {
		Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Fetches the chat list again through getInfoForChat, using the language, uid and iduser held
	 * in the static fields.
	 */
	private class reloadcontent extends
	AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

@Override
protected void onPreExecute() {

}

@Override
protected ArrayList<HashMap<String, String>> doInBackground(
		String... params) {
	// Null until the first attempt is made. After the loop it holds the last answer, whether that
	// answer succeeded or not, so onPostExecute has to check "er" itself.
	ArrayList<HashMap<String, String>> contactList = null;
	// Retry up to three times, one second apart, until the server answers without error
	for(int i=0; i<3; i++){
		synchronized(this) { 
			// The first map of every answer carries the status in "er", so the list must be
			// non-empty and the value numeric, or parseInt throws.
			contactList = userFunctions.getInfoForChat(getlangue, uid, iduser);
			String data = contactList.get(0).get("er");
			if (Integer.parseInt(data) != 0) {
				SystemClock.sleep(1000);
			}else{
				break;
			}
		}
	}
	return contactList;
}

@Override
protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
	// Only status 0 rebinds the list. Any other status keeps the current adapter, leaves the
	// progress bar visible and sets the offline icon.
	String data = result.get(0).get("er");
	int er = Integer.parseInt(data);
	if (er == 0) {
		ListAdapter adapter = new SimpleAdapter(Chat.this, result,
				R.layout.chatlist, new String[] { "ph", "img", TAG_TITRE,
						TAG_DESCRIPTION, TAG_HOWON, TAG_IDCHAT, "reponse" },
				new int[] { R.id.ph, R.id.imgn, R.id.titren, R.id.descriptionn,
						R.id.howon, R.id.idchat, R.id.reponse });
		setListAdapter(adapter);
		ListView lv = getListView();
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					final View view, int position, long id) {
				openit task = new openit();
				task.execute(view);
			}

		});
		progressBar1.setVisibility(View.INVISIBLE);
		internet.setImageResource(R.drawable.connected);
	}else{
		progressBar1.setVisibility(View.VISIBLE);
		internet.setImageResource(R.drawable.notconnected);
	}
}

}

	/**
	 * Loads the inbox for the ids passed by inboxclicked and, on success, opens Inboxlist with the
	 * result.
	 */
	private class openinbox extends
			AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... params) {
			ArrayList<HashMap<String, String>> strData = null;
				// Makes up to four attempts. Statuses 0 and 3 end the retries; any other status
				// sleeps one second and tries again, the last failure included. Four failures
				// therefore mean four calls and about 4 s of sleep, and the last answer is
				// returned.
				for(int i=0; i<4; i++){
					synchronized(this) { 
						strData = userFunctions.GetInbox(params[0], params[1],
								params[2], params[3]);
						HashMap<String, String> map = strData.get(0);
						if (Integer.parseInt(map.get("er")) == 0
								|| Integer.parseInt(map.get("er")) == 3) {
							break;
						}else{
						SystemClock.sleep(1000);
						}
					}
				}
			return strData;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			HashMap<String, String> map = result.get(0);
			int er = Integer.parseInt(map.get("er"));
			if (er == 0) {
				// nbPage is passed on as text, and the whole list goes under contactList as a
				// Serializable extra.
				String nbPage = map.get("nbPage");
				Intent intent = new Intent(getApplicationContext(), Inboxlist.class);
				intent.putExtra("mIsPremium", "0");
				intent.putExtra("getlangue", getlangue);
				intent.putExtra("username", username);
				intent.putExtra("iduser", iduser);
				intent.putExtra("uid", uid);
				intent.putExtra("nbPage", nbPage);
				intent.putExtra("contactList", result);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
				progressBar1.setVisibility(View.INVISIBLE);
			} else {
				AlertDialog.Builder alertdialogbuilder2 = new AlertDialog.Builder(
						Chat.this);
				alertdialogbuilder2.setIcon(R.drawable.next);
				// The status picks the dialog text: 100 gives the data error, 500 the exception
				// text, 50 the server problem, 3 the empty-folder text, and anything else the
				// internet problem. The OK button only closes the dialog.
				if (er == 100) {
					alertdialogbuilder2.setTitle("Error");
					alertdialogbuilder2.setMessage(dataerror);
				} else if (er == 500) {
					alertdialogbuilder2.setTitle("INTERNET");
					alertdialogbuilder2.setMessage(exception);
				} else if (er == 50) {
					alertdialogbuilder2.setTitle("INTERNET");
					alertdialogbuilder2.setMessage(serverpb);
				} else if (er == 3) {
					alertdialogbuilder2.setTitle("EMPTY FOLDER");
					alertdialogbuilder2.setMessage(emptyfolder);
				} else {
					alertdialogbuilder2.setTitle("INTERNET");
					alertdialogbuilder2.setMessage(internetpb);
				}
				alertdialogbuilder2.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {

							}
						});
				alertdialogbuilder2.show();
				progressBar1.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Loads the signed-in user's profile with getInfoMyProfile and opens MyProfile with each field
	 * as an extra.
	 */
	private class openmyprof extends
			AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... params) {
			ArrayList<HashMap<String, String>> strData = null;
			// Uses the same retry scheme as openinbox, except that only status 0 ends it early.
			// The ids come from the static fields.
			for(int i=0; i<4; i++){
				synchronized(this) { 
					strData = userFunctions.getInfoMyProfile(getlangue, uid,
							iduser);
					HashMap<String, String> map = strData.get(0);
					if (Integer.parseInt(map.get("er")) == 0) {
						break;
					}else{
					SystemClock.sleep(1000);
					}
				}
			}
			return strData;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			HashMap<String, String> map = result.get(0);
			String data = map.get("er");
			if (Integer.parseInt(data) == 0) {
				// Each profile field is copied from the first map into an extra of the same key
				// for MyProfile. A key missing from the map becomes a null extra.
				String image = map.get("photo");
				String email = map.get("email");
				String job = map.get("job");
				String lookingfor = map.get("lookingfor");
				String actualrel = map.get("actualrel");
				String annonce = map.get("annonce");
				String registered = map.get("registered");
				String yeux = map.get("yeux");
				String cheuveux = map.get("cheuveux");
				String physique = map.get("physique");
				String demenage = map.get("demenage");
				String fumeur = map.get("fumeur");
				String aenfants = map.get("aenfants");
				String veuenfants = map.get("veuenfants");
				String religion = map.get("religion");
				String country = map.get("country");
				String age = map.get("age1");
				String rating = map.get("rating");
				String livingin = map.get("livingin");
				String livinginc = map.get("livinginc");
				Intent intent = new Intent(getApplicationContext(), MyProfile.class);
				intent.putExtra("username", username);
				intent.putExtra("iduser", iduser);
				intent.putExtra("uid", uid);
				intent.putExtra("email", email);
				intent.putExtra("photo", image);
				intent.putExtra("livingin", livingin);
				intent.putExtra("livinginc", livinginc);
				intent.putExtra("job", job);
				intent.putExtra("lookingfor", lookingfor);
				intent.putExtra("actualrel", actualrel);
				intent.putExtra("annonce", annonce);
				intent.putExtra("registered", registered);
				intent.putExtra("yeux", yeux);
				intent.putExtra("cheuveux", cheuveux);
				intent.putExtra("physique", physique);
				intent.putExtra("demenage", demenage);
				intent.putExtra("fumeur", fumeur);
				intent.putExtra("aenfants", aenfants);
				intent.putExtra("veuenfants", veuenfants);
				intent.putExtra("religion", religion);
				intent.putExtra("country", country);
				intent.putExtra("age1", age);
				intent.putExtra("rating", rating);
				intent.putExtra("getlangue", getlangue);
				startActivity(intent);
				progressBar1.setVisibility(View.INVISIBLE);

			} else {

				AlertDialog.Builder alertdialogbuilder2 = new AlertDialog.Builder(
						Chat.this);
				alertdialogbuilder2.setIcon(R.drawable.next);
				if (Integer.parseInt(data) == 100) {
					alertdialogbuilder2.setTitle("Error");
					alertdialogbuilder2.setMessage(dataerror);
				} else if (Integer.parseInt(data) == 500) {
					alertdialogbuilder2.setTitle("INTERNET");
					alertdialogbuilder2.setMessage(exception);
				} else if (Integer.parseInt(data) == 50) {
					alertdialogbuilder2.setTitle("INTERNET");
					alertdialogbuilder2.setMessage(serverpb);
				} else {
					alertdialogbuilder2.setTitle("INTERNET");
					alertdialogbuilder2.setMessage(internetpb);
				}

				alertdialogbuilder2.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {

							}
						});
				alertdialogbuilder2.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {

							}
						});
				alertdialogbuilder2.create();
				alertdialogbuilder2.show();
				progressBar1.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Fetches the chat list again and, on success, relaunches this activity with the new list.
	 */
	private class openchat extends
			AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... params) {
			ArrayList<HashMap<String, String>> strData = null;
			for(int i=0; i<4; i++){
				synchronized(this) { 
					// params[0] is the uid passed by chatclicked, and iduser comes from the static
					// field.
					strData = userFunctions.getInfoForChat(getlangue,
							params[0], iduser);
					HashMap<String, String> map = strData.get(0);
					if (Integer.parseInt(map.get("er")) == 0) {
						break;
					}else{
					SystemClock.sleep(1000);
					}
				}
			}
			return strData;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			HashMap<String, String> map = result.get(0);
			String data = map.get("er");
			// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing Chat in the task
			// instead of stacking another Chat on top of them.
			if (Integer.parseInt(data) == 0) {
				Intent intent = new Intent(getApplicationContext(), Chat.class);
				intent.putExtra("mIsPremium", "0");
				intent.putExtra("getlangue", getlangue);
				intent.putExtra("username", username);
				intent.putExtra("iduser", iduser);
				intent.putExtra("uid", uid);
				intent.putExtra("contactList", result);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
				progressBar1.setVisibility(View.INVISIBLE);
			} else if (Integer.parseInt(data) == 600) {
				AlertDialog.Builder alertdialogbuilder2 = new AlertDialog.Builder(
						Chat.this);
				alertdialogbuilder2.setIcon(R.drawable.next);
				alertdialogbuilder2.setTitle("INTERNET");
				alertdialogbuilder2.setMessage(internetpb);
				alertdialogbuilder2.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {

							}
						});
				alertdialogbuilder2.show();
				progressBar1.setVisibility(View.INVISIBLE);
			} else {
				AlertDialog.Builder alertdialogbuilder2 = new AlertDialog.Builder(
						Chat.this);
				alertdialogbuilder2.setIcon(R.drawable.next);
				alertdialogbuilder2.setTitle("PROBLEM");
				alertdialogbuilder2.setMessage("a problem occured, try again!");
				alertdialogbuilder2.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {

							}
						});
				alertdialogbuilder2.show();
				progressBar1.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Loads the search results and, on success, opens Searchlist with filtered "0", nbPage and the
	 * list.
	 */
	private class opensearch extends
			AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... params) {
			ArrayList<HashMap<String, String>> strData = null;
			// Status 100 ends the retries just as 0 does, so the data-error dialog appears after
			// the first such answer instead of after four attempts.
			for(int i=0; i<4; i++){
				synchronized(this) { 
					strData = userFunctions.getInfoForSearch(getlangue,
							params[0], params[1], params[2], params[3]);
					HashMap<String, String> map = strData.get(0);
					if (Integer.parseInt(map.get("er")) == 0
							|| Integer.parseInt(map.get("er")) == 100) {
						break;
					}else{
					SystemClock.sleep(1000);
					}
				}
			}
			return strData;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			HashMap<String, String> map = result.get(0);
			String data = map.get("er");
			if (Integer.parseInt(data) == 0) {
				String nbPage = result.get(0).get("nbPage");
				Intent intent = new Intent(getApplicationContext(), Searchlist.class);
				intent.putExtra("filtered", "0");
				intent.putExtra("username", username);
				intent.putExtra("iduser", iduser);
				intent.putExtra("uid", uid);
				intent.putExtra("getlangue", getlangue);
				intent.putExtra("nbPage", nbPage);
				intent.putExtra("contactList", result);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
				progressBar1.setVisibility(View.INVISIBLE);
			} else {
				AlertDialog.Builder alertdialogbuilder2 = new AlertDialog.Builder(
						Chat.this);
				alertdialogbuilder2.setIcon(R.drawable.next);
				if (Integer.parseInt(data) == 100) {
					alertdialogbuilder2.setTitle("Error");
					alertdialogbuilder2.setMessage(dataerror);
				} else if (Integer.parseInt(data) == 500) {
					alertdialogbuilder2.setTitle("INTERNET");
					alertdialogbuilder2.setMessage(exception);
				} else if (Integer.parseInt(data) == 50) {
					alertdialogbuilder2.setTitle("INTERNET");
					alertdialogbuilder2.setMessage(serverpb);
				} else if (Integer.parseInt(data) == 3) {
					alertdialogbuilder2.setTitle("EMPTY FOLDER");
					alertdialogbuilder2.setMessage(emptyfolder);
				} else {
					alertdialogbuilder2.setTitle("INTERNET");
					alertdialogbuilder2.setMessage(internetpb);
				}
				alertdialogbuilder2.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {

							}
						});
				alertdialogbuilder2.show();
				progressBar1.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Started for each row tap with the tapped row view. It loads the private conversation with
	 * that member and opens ChatPrivateActivity.
	 */
	private class openit extends
			AsyncTask<View, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);

		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(View... views) {

			// Reads the row's values back from the views that SimpleAdapter filled: the ph text,
			// the idchat view and the titren view. This local username shadows the static field
			// only inside doInBackground; the username extra in onPostExecute is the static field.
			final View view = views[0];
			String getuserid = ((TextView) view.findViewById(R.id.ph)).getText()
					.toString();
			String idchat = ((TextView) view.findViewById(R.id.idchat))
					.getText().toString();
			String username = ((TextView) view.findViewById(R.id.titren))
					.getText().toString();
			ArrayList<HashMap<String, String>> strData = null;
			for(int i=0; i<4; i++){
				synchronized(this) { 
					strData  = userFunctions.getChatPrivate3(getlangue, iduser, uid,
							getuserid, username, idchat, 0, 0, -1);
					HashMap<String, String> map = strData.get(0);
					// Status 3 ends the retries as 0 does, and onPostExecute then treats it as
					// success, so the conversation opens with that status too.
					if (Integer.parseInt(map.get("er")) == 0
							|| Integer.parseInt(map.get("er")) == 3) {
						break;
					}else{
					SystemClock.sleep(1000);
					}
				}
			}
			return strData;
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, String>> strDatar) {
			HashMap<String, String> map = strDatar.get(0);
			String er = map.get("er");
			if (Integer.parseInt(er) == 0 || Integer.parseInt(er) == 3) {
				// Keeps only the last 20 maps. With 25 maps the loop runs for i = 5 down to 1,
				// removing the head five times and leaving the original entries 5 to 24. With 20
				// or fewer, nothing is removed.
				int max = 20;
				if (strDatar.size() > max) {
					for (int i = strDatar.size() - max; i > 0; i--) {
						strDatar.remove(0);
					}
				}
				// map was taken before the trimming, so titre, idchat, photo and reponse come from
				// the original first entry even when that entry has just been removed from
				// strDatar.
				String titre = map.get("titre");
				String idchat = map.get("idchat");
				String photo = map.get("photo");
				String reponse = map.get("reponse");
				Intent ht = new Intent(getApplicationContext(),
						ChatPrivateActivity.class);
				ht.putExtra("titre", titre);
				ht.putExtra("photo", photo);
				ht.putExtra("idchat", idchat);
				ht.putExtra("reponse", reponse);
				ht.putExtra("username", username);
				ht.putExtra("getlangue", getlangue);
				ht.putExtra("iduser", iduser);
				ht.putExtra("uid", uid);
				ht.putExtra("contactList", strDatar);
				startActivity(ht);
			} else {
				AlertDialog.Builder alertdialogbuilder2 = new AlertDialog.Builder(
						Chat.this);
				alertdialogbuilder2.setIcon(R.drawable.next);
				if (Integer.parseInt(er) == 100) {
					alertdialogbuilder2.setTitle("Error");
					alertdialogbuilder2.setMessage(dataerror);
				} else if (Integer.parseInt(er) == 500) {
					alertdialogbuilder2.setTitle("INTERNET");
					alertdialogbuilder2.setMessage(exception);
				} else if (Integer.parseInt(er) == 50) {
					alertdialogbuilder2.setTitle("INTERNET");
					alertdialogbuilder2.setMessage(serverpb);
				} else {
					alertdialogbuilder2.setTitle("INTERNET");
					alertdialogbuilder2.setMessage(internetpb);
				}
				// The dialog's only button is the negative one, labelled with the OK text, and it
				// only closes the dialog.
				alertdialogbuilder2.setNegativeButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {
							}
						});
				alertdialogbuilder2.create();
				alertdialogbuilder2.show();
			}
			// Hidden in both branches, after the activity start or after the dialog is shown.
			progressBar1.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * These lifecycle overrides only call the superclass. Nothing is saved or restored, and the
	 * static fields keep what the most recent onCreate set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
