/*
 * Fetches the user's notifications from the site in the background, lists them, and lets each row
 * be deleted or opened. onCreate starts listNotifications. Only on er 0 does it install the
 * adapter, the swipe detector and the click handler. Those in turn start deletenotif and
 * openprofile. All three tasks share thearray, mAdapter and the identity extras read in onCreate.
 * Each one shows progressBar1 while it runs and reports failures through say.
 */
package com.valretra.isnsocial;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

/**
 * The user's notifications (the dashboard sends no list: they are loaded here), shown by
 * NotifAdapter, unread ones in bold. A swipe to the left shows a row's delete control
 * (SwipeDetector), whose tap deletes that notification on the site; a plain tap opens the
 * member's profile.
 */
public class Notifications extends ListActivity {

	/**
	 * Read from the starting intent and passed on to every site call and to Profile.
	 */
	private String username, iduser, uid, getlangue;
	private String ok, internetpb, emptyfolder;
	/**
	 * The rows of the last successful listing; deletenotif removes from this same list, the one
	 * mAdapter was built with, before notifying it.
	 */
	private ArrayList<HashMap<String, String>> thearray;
	NotifAdapter mAdapter;
	SwipeDetector swipeDetector;
	UserFunctions userFunctions;
	ProgressBar progressBar1;
	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications);
		Intent i = getIntent();
		username = i.getStringExtra("username");
		iduser = i.getStringExtra("iduser");
		uid = i.getStringExtra("uid");
		getlangue = i.getStringExtra("getlangue");
		TextView thetitle = (TextView) findViewById(R.id.thetitle);

		thetitle.setText(CommonUtilities.local(this, "notiftitle", getlangue));
		ok = CommonUtilities.local(this, "ok", getlangue);
		internetpb = CommonUtilities.local(this, "internetpb", getlangue);
		emptyfolder = CommonUtilities.local(this, "emptyfolder", getlangue);

		progressBar1 = (ProgressBar) findViewById(R.id.activityv);
		// Hidden until a task starts; each task's onPreExecute shows it and its onPostExecute
		// hides it again.
		progressBar1.setVisibility(View.INVISIBLE);
		list = (ListView) findViewById(android.R.id.list);
		userFunctions = new UserFunctions();
		new listNotifications().execute();
	}

	public void goback(View view) {
		finish();
	}

	public void gohome(View view) {
		Intent Dashboardv = new Intent(getApplicationContext(), DashboardActivity.class);
		startActivity(Dashboardv);
		finish();
	}

	/**
	 * One-button dialog; with close true the OK button also finishes the activity, which is used
	 * when there is nothing to list.
	 */
	private void say(String title, String message, final boolean close) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Notifications.this);
		builder.setIcon(R.drawable.next);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (close)
					finish();
			}
		});
		builder.show();
	}

	/** The newest notifications (listing them marks them read); 0 and 3 end the retries. */
	private class listNotifications extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
			ArrayList<HashMap<String, String>> reply = null;
			// At most four tries, one second apart. get(0) is always present because
			// UserFunctions.rows returns at least one row carrying er, with 1000 turned into 600.
			for (int attempt = 0; attempt < 4; attempt++) {
				reply = userFunctions.getNotifications(getlangue, uid, iduser, "1");
				int er = Integer.parseInt(reply.get(0).get("er"));
				if (er == 0 || er == 3)
					break;
				else
					SystemClock.sleep(1000);
			}
			return reply;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> finray) {
			progressBar1.setVisibility(View.INVISIBLE);
			int er = Integer.parseInt(finray.get(0).get("er"));
			if (er == 0) {
				thearray = finray;
				mAdapter = new NotifAdapter(Notifications.this, thearray);
				list.setAdapter(mAdapter);
				// Kept in a field so the click listener can ask whether the touch behind the click
				// was a swipe.
				swipeDetector = new SwipeDetector(list, mAdapter);
				list.setOnTouchListener(swipeDetector);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (swipeDetector.swipeDetected()) {
							// The detector has shown (right to left) or hidden the row's delete control.
							final HashMap<String, String> row = thearray.get(position);
							// The listener captures this position's row object, so a later tap on
							// the control deletes the row that was swiped.
							view.findViewById(R.id.supprimer).setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									new deletenotif().execute(row);
								}
							});
						} else {
							// The member's id, name and photo code are read back from the texts
							// bound in the row's views.
							String ilotr = ((TextView) view.findViewById(R.id.ilotr)).getText().toString();
							String showusername = ((TextView) view.findViewById(R.id.username)).getText().toString();
							String photo = ((TextView) view.findViewById(R.id.ph)).getText().toString();
							new openprofile().execute(ilotr, showusername, photo);
						}
					}
				});
			} else if (er == 3) {
				// er 3 means there are no notifications, so OK closes the screen.
				say("EMPTY FOLDER", emptyfolder, true);
			} else {
				// Any other code, including 600 for an unreachable site after the retries, leaves
				// the screen open with no list.
				say("INTERNET", internetpb, false);
			}
		}
	}

	/** Deletes a notification on the site (its "t"), then its row. */
	private class deletenotif extends AsyncTask<HashMap<String, String>, Void, Integer> {
		HashMap<String, String> row;

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(HashMap<String, String>... rows) {
			// Kept in a field so onPostExecute, which AsyncTask runs after this method, knows
			// which entry to drop.
			row = rows[0];
			return userFunctions.deleteNotif(iduser, uid, row.get("t"));
		}

		@Override
		protected void onPostExecute(Integer er) {
			progressBar1.setVisibility(View.INVISIBLE);
			// 800: already gone from the site.
			if (er == 0 || er == 800) {
				// remove(Object) compares maps by content, so the first row equal to the deleted
				// one is removed.
				thearray.remove(row);
				mAdapter.notifyDataSetChanged();
			} else {
				say("INTERNET", internetpb, false);
			}
		}
	}

	/** Opens the member's profile, as Activities does; 0 and 100 end the retries. */
	private class openprofile extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
			ArrayList<HashMap<String, String>> reply = null;
			// Same retry pattern as listNotifications. A reply of 100 also stops the retries; like
			// every code except 0 and 600, it leads to the generic problem dialog.
			for (int attempt = 0; attempt < 4; attempt++) {
				reply = userFunctions.getInfoProfile(getlangue, uid, iduser, args[0], args[1], args[2]);
				int er = Integer.parseInt(reply.get(0).get("er"));
				if (er == 0 || er == 100)
					break;
				else
					SystemClock.sleep(1000);
			}
			return reply;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> finray) {
			progressBar1.setVisibility(View.INVISIBLE);
			HashMap<String, String> map = finray.get(0);
			int er = Integer.parseInt(map.get("er"));
			if (er == 0) {
				Intent in = new Intent(getApplicationContext(), Profile.class);
				in.putExtra("getlangue", getlangue);
				in.putExtra("username", username);
				in.putExtra("iduser", iduser);
				in.putExtra("uid", uid);
				// The fields Profile reads are copied from the first row; a key missing from the
				// reply becomes a null extra.
				String[] keys = {"ilotr", "ulotr", "photo", "job", "lookingfor", "actualrel", "annonce", "annonce2",
						"registered", "yeux", "cheuveux", "physique", "demenage", "fumeur", "aenfants", "veuenfants",
						"religion", "country", "age1", "rating", "lastseen"};
				for (String key : keys)
					in.putExtra(key, map.get(key));
				startActivity(in);
			} else if (er == 600) {
				say("INTERNET", internetpb, false);
			} else {
				say("PROBLEM", "a problem occured, try again!", false);
			}
		}
	}
}
