/*
 * Lists members from the contactList extra through friendsAdapter, with a title picked from the
 * first row's id. A tap reads the row at the same position in contactList: id "5" opens NewPic on
 * the waiting picture and closes this list, any other id starts openprofile. openprofile fetches
 * the member with getInfoProfile, retrying up to four times, and opens Profile with a fixed set of
 * fields copied from the first result row, or shows a dialog for the error code.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

/**
 * The user's friends and invitations (getFriends mode "1"), or for the admin the members whose
 * picture waits for moderation (mode "pics", photo state 5): both come with the same extras. A tap
 * opens the friend's profile, or NewPic for a waiting picture.
 */
public class Friendslist extends ListActivity {
	private String getlangue;
	private String username;
	private String iduser;
	private String uid;
	/**
	 * The same list object is given to the adapter, so a click position indexes the tapped row
	 * directly.
	 */
	ArrayList<HashMap<String, String>> contactList;
	friendsAdapter adapter;
	UserFunctions userFunctions;
	ProgressBar progressBar1;
	String ok, dataerror, exception, serverpb, internetpb;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendslist);
		userFunctions = new UserFunctions();
		Intent i = getIntent();
		getlangue = i.getStringExtra("getlangue");
		username = i.getStringExtra("username");
		iduser = i.getStringExtra("iduser");
		uid = i.getStringExtra("uid");
		contactList = (ArrayList<HashMap<String, String>>) i.getSerializableExtra("contactList");
		progressBar1 = (ProgressBar) findViewById(R.id.activityv);
		ok = local("ok");
		dataerror = local("dataerror");
		exception = local("exception");
		serverpb = local("serverpb");
		internetpb = local("internetpb");
		((TextView) findViewById(R.id.thetitle)).setText(local("5".equals(contactList.get(0).get("id")) ? "picstitle" : "friendstitle"));

		// The "longue" extra is handed to the adapter as it stands.
		adapter = new friendsAdapter(this, contactList, i.getStringExtra("longue"));
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header view is added, so position 0 is the first entry of contactList.
				HashMap<String, String> row = contactList.get(position);
				// The row's idchat is the member id, used as ilotr in both branches.
				String ilotr = row.get("idchat");
				if ("5".equals(row.get("id"))) {
					// As Profile.checkad: the admin reviews the waiting picture.
					Intent newActivity = new Intent(getApplicationContext(), NewPic.class);
					newActivity.putExtra("ilotr", ilotr);
					// The waiting picture's address is built from the site root and the member id.
					newActivity.putExtra("thumb", UserFunctions.website + "/users/profileswaiting/" + ilotr + ".jpg");
					newActivity.putExtra("ulotr", row.get("usernamei"));
					startActivity(newActivity);
					// The list is closed, so leaving NewPic does not come back to it.
					finish();
				} else {
					// Arguments by position: member id, member name, and the row's id as photo
					// state.
					new openprofile().execute(ilotr, row.get("usernamei"), row.get("id"));
				}
			}
		});
	}

	/** The string base_<language>; a language the app has no texts in gets English. */
	private String local(String base) {
		return CommonUtilities.local(this, base, getlangue);
	}

	public void goback(View v) {
		finish();
	}

	public void gohome(View v) {
		Intent newActivity = new Intent(getApplicationContext(), DashboardActivity.class);
		newActivity.putExtra("itemsel", "100");
		startActivity(newActivity);
		finish();
	}

	/**
	 * Loads the member's profile (args: ilotr, ulotr, photo) with retries and opens Profile with
	 * it, as Searchlist and Seenlist do.
	 */
	private class openprofile extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
			ArrayList<HashMap<String, String>> InfoList2 = null;
			// Up to four attempts; any code other than 0 or 100 waits a second and retries, the
			// wait running after the last failure too.
			for (int attempts = 0; attempts < 4; attempts++) {
				InfoList2 = userFunctions.getInfoProfile(getlangue, uid, iduser, args[0], args[1], args[2]);
				int err = Integer.parseInt(InfoList2.get(0).get("er"));
				// 100 (unknown or blocked member) is not tried again.
				if (err == 0 || err == 100) {
					break;
				}
				SystemClock.sleep(1000);
			}
			return InfoList2;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> InfoList2) {
			progressBar1.setVisibility(View.INVISIBLE);
			// Only the first row is read, both for the status and for the profile fields.
			HashMap<String, String> map = InfoList2.get(0);
			int err = Integer.parseInt(map.get("er"));
			if (err == 0) {
				Intent openactivity = new Intent(getApplicationContext(), Profile.class);
				openactivity.putExtra("getlangue", getlangue);
				openactivity.putExtra("username", username);
				openactivity.putExtra("iduser", iduser);
				openactivity.putExtra("uid", uid);
				// Each field is copied under its own key; a key absent from the map is sent as a
				// null extra.
				for (String key : new String[] {"ilotr", "ulotr", "photo", "job", "lookingfor", "actualrel", "annonce",
						"annonce2", "registered", "yeux", "cheuveux", "physique", "demenage", "fumeur", "aenfants",
						"veuenfants", "religion", "country", "age1", "rating", "lastseen"}) {
					openactivity.putExtra(key, map.get(key));
				}
				startActivity(openactivity);
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Friendslist.this);
				alertDialog.setIcon(R.drawable.next);
				// 100 is a data error, 500 and 50 have their own texts, and every other code gets
				// the internet message.
				if (err == 100) {
					alertDialog.setTitle("Error");
					alertDialog.setMessage(dataerror);
				} else if (err == 500) {
					alertDialog.setTitle("INTERNET");
					alertDialog.setMessage(exception);
				} else if (err == 50) {
					alertDialog.setTitle("INTERNET");
					alertDialog.setMessage(serverpb);
				} else {
					alertDialog.setTitle("INTERNET");
					alertDialog.setMessage(internetpb);
				}
				alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
		}
	}
}
