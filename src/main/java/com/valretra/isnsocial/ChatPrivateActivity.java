package com.valretra.isnsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valretra.imageloader.core.ImageLoader;
import com.valretra.imageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

/**
 * A private conversation with another member, opened by Chat, Profile and Inboxlist with the
 * extras titre (the member's name), photo (its photo state), idchat (its id), reponse, contactList
 * (the last messages, from getChatPrivate3) and the user's username, iduser, uid and getlangue.
 * The messages are shown by PrivateAdapter; the user writes in the field below and sends.
 * While the screen is open, iduser and hisid tell MyFirebaseMessagingService that a push from
 * hisid concerns it: MyJobService then sets UserFunctions.reload, which this screen polls every
 * second to load the conversation again.
 */
public class ChatPrivateActivity extends Activity {
	public static String iduser;
	public static String hisid;
	public static boolean activityStopped;

	private String myid, uid, getlangue, titre, photo, idchat;
	private String ok, internetpb, dataerror, notwant, writemessage, send;
	UserFunctions userFunctions;
	ListView list;
	EditText messagetext;
	ProgressBar progressBar1;
	PrivateAdapter adapter;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Every second while the screen is visible: a reload asked by MyJobService loads the conversation. */
	private final Runnable poll = new Runnable() {
		public void run() {
			if (UserFunctions.reload) {
				userFunctions.setReload(false);
				new loadchat().execute();
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatprivate);
		Intent intent = getIntent();
		titre = intent.getStringExtra("titre");
		photo = intent.getStringExtra("photo");
		idchat = intent.getStringExtra("idchat");
		myid = intent.getStringExtra("iduser");
		uid = intent.getStringExtra("uid");
		getlangue = intent.getStringExtra("getlangue");

		ok = CommonUtilities.local(this, "ok", getlangue);
		internetpb = CommonUtilities.local(this, "internetpb", getlangue);
		dataerror = CommonUtilities.local(this, "dataerror", getlangue);
		notwant = CommonUtilities.local(this, "notwant", getlangue);
		writemessage = CommonUtilities.local(this, "writemessage", getlangue);
		send = CommonUtilities.local(this, "send", getlangue);

		((TextView) findViewById(R.id.thetitle)).setText(titre);
		progressBar1 = (ProgressBar) findViewById(R.id.activityv);
		progressBar1.setVisibility(View.INVISIBLE);
		list = (ListView) findViewById(R.id.listchat);
		messagetext = (EditText) findViewById(R.id.messagetext);
		messagetext.setHint(writemessage);
		((Button) findViewById(R.id.sendmsg)).setText(send);
		userFunctions = new UserFunctions();

		// The member's thumbnail; photo 2 and 3 are the default man and woman pictures.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		ImageView photochat = (ImageView) findViewById(R.id.photochat);
		if ("2".equals(photo))
			imageLoader.displayImage("drawable://" + R.drawable.slash2, photochat);
		else if ("3".equals(photo))
			imageLoader.displayImage("drawable://" + R.drawable.slash, photochat);
		else
			imageLoader.displayImage(UserFunctions.website + "/users/thumbs/" + idchat + ".jpg", photochat);

		PopulateList((ArrayList<HashMap<String, String>>) intent.getSerializableExtra("contactList"));
	}

	/** Status 0 shows the messages; 3 (no message yet) an empty conversation. */
	private void PopulateList(ArrayList<HashMap<String, String>> messages) {
		if (Integer.parseInt(messages.get(0).get("er")) != 0)
			messages = new ArrayList<HashMap<String, String>>();
		adapter = new PrivateAdapter(this, messages, myid);
		list.setAdapter(adapter);
		list.setSelection(adapter.getCount() - 1);
	}

	public void sendmsg(View view) {
		String text = messagetext.getText().toString();
		if (text.trim().length() > 0)
			new sendmessage().execute(text);
	}

	@Override
	protected void onStart() {
		super.onStart();
		iduser = myid;
		hisid = idchat;
		activityStopped = false;
		handler.postDelayed(poll, 1000);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Pushes are not followed while the screen is stopped.
		new loadchat().execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityStopped = true;
		handler.removeCallbacks(poll);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		iduser = null;
		hisid = null;
	}

	private void tell(int er) {
		AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(ChatPrivateActivity.this);
		alertdialogbuilder.setIcon(R.drawable.next);
		if (er == 444) {
			alertdialogbuilder.setTitle("Error");
			alertdialogbuilder.setMessage(notwant);
		} else if (er == 100 || er == 800) {
			alertdialogbuilder.setTitle("Error");
			alertdialogbuilder.setMessage(dataerror);
		} else {
			alertdialogbuilder.setTitle("INTERNET");
			alertdialogbuilder.setMessage(internetpb);
		}
		alertdialogbuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
			}
		});
		alertdialogbuilder.show();
	}

	/** Loads the conversation again; 0 and 3 end the retries. */
	private class loadchat extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
			ArrayList<HashMap<String, String>> strData = null;
			for (int i = 0; i < userFunctions.connectiontry; i++) {
				strData = userFunctions.getChatPrivate3(getlangue, myid, uid, photo, titre, idchat, 0, 0, -1);
				int er = Integer.parseInt(strData.get(0).get("er"));
				if (er == 0 || er == 3)
					break;
				else
					SystemClock.sleep(1000);
			}
			return strData;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			int er = Integer.parseInt(result.get(0).get("er"));
			if (er == 0 || er == 3)
				PopulateList(result);
			else
				tell(er);
			progressBar1.setVisibility(View.INVISIBLE);
		}
	}

	/** Sends the typed message (one attempt); once sent, the field is emptied and the conversation loaded. */
	private class sendmessage extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			return userFunctions.sendMessage(myid, uid, idchat, params[0]);
		}

		@Override
		protected void onPostExecute(Integer er) {
			progressBar1.setVisibility(View.INVISIBLE);
			if (er == 0) {
				messagetext.setText("");
				new loadchat().execute();
			} else {
				tell(er);
			}
		}
	}
}
