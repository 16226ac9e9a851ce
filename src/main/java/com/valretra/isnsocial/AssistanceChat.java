package com.valretra.isnsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
 * A help conversation, opened by Assistance with the extras titre, photo, idchat (from
 * getChatAssistance: for a member the site's team, for the admin the member it helps), contactList
 * and the user's username, iduser, uid and getlangue. The messages are shown by PrivateAdapter,
 * as in a private conversation; the user writes in the field below and sends.
 */
public class AssistanceChat extends Activity {

	private String iduser, uid, getlangue, titre, photo, idchat;
	private String ok, internetpb, dataerror, writemessage, send;
	UserFunctions userFunctions;
	ListView list;
	EditText messagetext;
	ProgressBar progressBar1;
	PrivateAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatprivate);
		Intent intent = getIntent();
		titre = intent.getStringExtra("titre");
		photo = intent.getStringExtra("photo");
		idchat = intent.getStringExtra("idchat");
		iduser = intent.getStringExtra("iduser");
		uid = intent.getStringExtra("uid");
		getlangue = intent.getStringExtra("getlangue");

		ok = CommonUtilities.local(this, "ok", getlangue);
		internetpb = CommonUtilities.local(this, "internetpb", getlangue);
		dataerror = CommonUtilities.local(this, "dataerror", getlangue);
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
		adapter = new PrivateAdapter(this, messages, iduser);
		list.setAdapter(adapter);
		list.setSelection(adapter.getCount() - 1);
	}

	public void sendmsg(View view) {
		String text = messagetext.getText().toString();
		if (text.trim().length() > 0)
			new sendassistance().execute(text);
	}

	private void tell(int er) {
		AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(AssistanceChat.this);
		alertdialogbuilder.setIcon(R.drawable.next);
		if (er == 100 || er == 800) {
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
				// idchat names the member only when the admin asks; the site ignores it otherwise.
				strData = userFunctions.getChatAssistance(getlangue, iduser, uid, photo, titre, idchat, 0, 0, -1);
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

	/**
	 * Sends the typed message (one attempt); the admin's goes to the member idchat. Once sent,
	 * the field is emptied and the conversation loaded.
	 */
	private class sendassistance extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			return userFunctions.sendAssistance(iduser, uid, iduser.equals("1") ? idchat : "", params[0]);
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
