/*
 * Pages through the user's conversations with shared page and nbPage fields: next and previous
 * move page only within 1 to nbPage, then nextpage fetches that page. fillthepage turns each
 * result into the list, an empty list or a dialog, and only a successful page updates nbPage and
 * the page label. onRestart reloads the current page. A tap hands the row view to openit, which
 * reads the member's photo, id and name from it and opens ChatPrivateActivity with the
 * conversation.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

/**
 * The inbox: the user's conversations by pages of GetInbox, shown by InboxAdapter with their
 * unread counts. Most callers send page 1 (contactList) and its nbPage; the dashboard sends
 * neither, and the page is then loaded here. A tap opens the conversation in ChatPrivateActivity.
 */
public class Inboxlist extends ListActivity {

	private String username, iduser, uid, getlangue;
	private String ok, internetpb, dataerror, serverpb, exception, emptyfolder, lastpage, firstpage;
	/**
	 * Both start at 1, so next before any page has loaded shows the last-page message.
	 */
	private int page = 1, nbPage = 1;
	UserFunctions userFunctions;
	ProgressBar progressBar1;
	TextView lblName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inboxlist);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		iduser = intent.getStringExtra("iduser");
		uid = intent.getStringExtra("uid");
		getlangue = intent.getStringExtra("getlangue");
		TextView thetitle = (TextView) findViewById(R.id.thetitle);

		thetitle.setText(CommonUtilities.local(this, "action_inbox", getlangue));
		ok = CommonUtilities.local(this, "ok", getlangue);
		internetpb = CommonUtilities.local(this, "internetpb", getlangue);
		dataerror = CommonUtilities.local(this, "dataerror", getlangue);
		serverpb = CommonUtilities.local(this, "serverpb", getlangue);
		exception = CommonUtilities.local(this, "exception", getlangue);
		emptyfolder = CommonUtilities.local(this, "emptyfolder", getlangue);
		lastpage = CommonUtilities.local(this, "lastpage", getlangue);
		firstpage = CommonUtilities.local(this, "firstpage", getlangue);

		progressBar1 = (ProgressBar) findViewById(R.id.activityv);
		progressBar1.setVisibility(View.INVISIBLE);
		lblName = (TextView) findViewById(R.id.pgnb);
		// The page label is only set here and by a successful fillthepage.
		lblName.setText("" + page);
		userFunctions = new UserFunctions();

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view itself is passed; openit reads the photo, id and name from its text
				// fields.
				new openit().execute(view);
			}
		});

		((Button) findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With page 2 and nbPage 3, next sets page 3 and loads it; at page 3 it only shows
				// the last-page message. page changes before the load, whatever the load returns.
				if (page + 1 <= nbPage) {
					page = page + 1;
					new nextpage().execute();
				} else {
					say("Last page", lastpage);
				}
			}
		});
		((Button) findViewById(R.id.previous)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Previous never goes below page 1; at page 1 it only shows the first-page
				// message.
				if (page - 1 >= 1) {
					page = page - 1;
					new nextpage().execute();
				} else {
					say("First page", firstpage);
				}
			}
		});

		// Null when the caller sent no first page, as the dashboard does; page 1 is then loaded
		// here.
		ArrayList<HashMap<String, String>> contactList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("contactList");
		if (contactList == null)
			new nextpage().execute();
		else
			fillthepage(contactList);
	}

	@Override
	protected void onRestart() {
		// Reloads the page currently in page, so the list reflects the conversation just left.
		super.onRestart();
		// Back from a conversation: its messages are read now.
		new nextpage().execute();
	}

	/** Shows a page: 0 its conversations; 3 the empty folder; any other code its error. */
	private void fillthepage(ArrayList<HashMap<String, String>> inbox) {
		HashMap<String, String> map = inbox.get(0);
		int er = Integer.parseInt(map.get("er"));
		if (er == 0) {
			// nbPage is refreshed from every successful page, so the next and previous limits
			// follow the server's count.
			nbPage = Integer.parseInt(map.get("nbPage"));
			lblName.setText("" + page);
			setListAdapter(new InboxAdapter(Inboxlist.this, inbox));
		} else if (er == 3) {
			// An empty adapter replaces the old rows, so a page that became empty shows nothing.
			setListAdapter(new InboxAdapter(Inboxlist.this, new ArrayList<HashMap<String, String>>()));
			say("EMPTY FOLDER", emptyfolder);
		} else if (er == 100) {
			// Error codes leave the current rows and nbPage unchanged.
			say("Error", dataerror);
		} else if (er == 500) {
			say("INTERNET", exception);
		} else if (er == 50) {
			say("INTERNET", serverpb);
		} else {
			say("INTERNET", internetpb);
		}
	}

	/**
	 * Every alert here has the same icon and an OK button that only closes it.
	 */
	private void say(String title, String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Inboxlist.this);
		alertDialog.setIcon(R.drawable.next);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	public void goback(View view) {
		finish();
	}

	/**
	 * Unlike the other screens, home opens the dashboard without an itemsel extra.
	 */
	public void gohome(View view) {
		Intent Dashboardv = new Intent(getApplicationContext(), DashboardActivity.class);
		startActivity(Dashboardv);
		finish();
	}

	/** Loads the current page; 0 and 3 end the retries. */
	private class nextpage extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
			ArrayList<HashMap<String, String>> inbox = null;
			// Up to four attempts; 0 and 3 stop early, others wait a second, including after the
			// last failure.
			for (int attempts = 0; attempts < 4; attempts++) {
				// page is read when the request runs, so it is the value the buttons set before
				// execute.
				inbox = userFunctions.GetInbox(uid, username, iduser, "" + page);
				int er = Integer.parseInt(inbox.get(0).get("er"));
				if (er == 0 || er == 3)
					break;
				else
					SystemClock.sleep(1000);
			}
			return inbox;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			fillthepage(result);
			progressBar1.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Opens the tapped conversation, as Chat does: the row's photo, name and member id go to
	 * getChatPrivate3, and 0 or 3 (no message yet) opens ChatPrivateActivity with the last 20.
	 */
	private class openit extends AsyncTask<View, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(View... views) {
			View view = views[0];
			// Photo state, member id and name come from the row's text fields photo, ilotr and
			// usernamei.
			String photo = ((TextView) view.findViewById(R.id.photo)).getText().toString();
			String idchat = ((TextView) view.findViewById(R.id.ilotr)).getText().toString();
			String name = ((TextView) view.findViewById(R.id.usernamei)).getText().toString();
			ArrayList<HashMap<String, String>> strData = null;
			for (int i = 0; i < 4; i++) {
				// Same call as the chat screen's reload: photo and name are those of the tapped
				// row, and the other arguments are 0, 0, -1.
				strData = userFunctions.getChatPrivate3(getlangue, iduser, uid, photo, name, idchat, 0, 0, -1);
				int er = Integer.parseInt(strData.get(0).get("er"));
				if (er == 0 || er == 3)
					break;
				else
					SystemClock.sleep(1000);
			}
			return strData;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> strDatar) {
			HashMap<String, String> map = strDatar.get(0);
			int er = Integer.parseInt(map.get("er"));
			if (er == 0 || er == 3) {
				// Keeps only the last 20 rows by removing from the front; with 25 rows, rows 0 to
				// 4 are removed.
				while (strDatar.size() > 20)
					strDatar.remove(0);
				Intent ht = new Intent(getApplicationContext(), ChatPrivateActivity.class);
				// These extras come from map, the first row taken before the list was trimmed.
				ht.putExtra("titre", map.get("titre"));
				ht.putExtra("photo", map.get("photo"));
				ht.putExtra("idchat", map.get("idchat"));
				ht.putExtra("reponse", map.get("reponse"));
				ht.putExtra("username", username);
				ht.putExtra("getlangue", getlangue);
				ht.putExtra("iduser", iduser);
				ht.putExtra("uid", uid);
				ht.putExtra("contactList", strDatar);
				startActivity(ht);
			} else if (er == 100) {
				say("Error", dataerror);
			} else if (er == 500) {
				say("INTERNET", exception);
			} else if (er == 50) {
				say("INTERNET", serverpb);
			} else {
				say("INTERNET", internetpb);
			}
			// The bar is hidden after either branch, including when the chat screen is started.
			progressBar1.setVisibility(View.INVISIBLE);
		}
	}
}
