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
import android.widget.ProgressBar;
import android.widget.TextView;

import library.DatabaseHandler;
import library.UserFunctions;

import org.json.JSONObject;

/**
 * Logs the member in with the site's account (e-mail and password). The identity goes into the
 * first login row, where the other screens read it, and the dashboard opens. Also opens
 * RegisterActivity in the stored language. The extras itemsel and langset that some callers send
 * are not needed here.
 */
public class LoginActivity extends Activity {

	EditText inputEmail;
	EditText inputPassword;
	ProgressBar progressBar1;
	UserFunctions userFunctions;
	DatabaseHandler dbHandler;
	/** The language of the stored login row (user[3]). */
	String getlangue;
	String ok, loginwrong, loginempty, blockedaccount, serverpb, internetpb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		userFunctions = new UserFunctions();
		dbHandler = new DatabaseHandler(getApplicationContext());
		// As SplashScreen does: without a login row, the blank login and apps rows are seeded
		// first, so that updateUser has a row to change and the apps row's appset is not null.
		if (dbHandler.getUserDetails()[3] == null) {
			dbHandler.addUserBegin(getString(R.string.mainlang));
		}
		getlangue = dbHandler.getUserDetails()[3];

		inputEmail = (EditText) findViewById(R.id.loginemail);
		inputPassword = (EditText) findViewById(R.id.loginpassword);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		((TextView) findViewById(R.id.emailTitle)).setText(local("emailTitle"));
		((TextView) findViewById(R.id.passwordTitle)).setText(local("passwordTitle"));
		((Button) findViewById(R.id.loginnow)).setText(local("loginbut"));
		((Button) findViewById(R.id.registernow)).setText(local("regbut"));
		ok = local("ok");
		loginwrong = local("loginwrong");
		loginempty = local("loginempty");
		blockedaccount = local("blocked_account");
		serverpb = local("serverpb");
		internetpb = local("internetpb");
	}

	/** The string base_<language>; a language the app has no texts in gets English. */
	private String local(String base) {
		return CommonUtilities.local(this, base, getlangue);
	}

	public void loginnow(View v) {
		new login().execute(inputEmail.getText().toString(), inputPassword.getText().toString());
	}

	public void registernow(View v) {
		Intent reg = new Intent(getApplicationContext(), RegisterActivity.class);
		reg.putExtra("getlangue", getlangue);
		// RegisterActivity keeps the position without using it; none is asked for here.
		reg.putExtra("latitude", "0");
		reg.putExtra("longitude", "0");
		startActivity(reg);
	}

	/**
	 * Sends the e-mail and password to the site, trying again while it can't be reached; on
	 * success stores the identity and opens the dashboard, otherwise tells why in a dialog.
	 */
	private class login extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject json = null;
			for (int attempts = 0; attempts < 4; attempts++) {
				json = userFunctions.loginUser(args[0], args[1]);
				// 0 logged in, 1 wrong e-mail or password, 2 an empty field, 3 a blocked account:
				// only other codes are tried again.
				if (json.optInt("er", 500) <= 3) {
					break;
				}
				SystemClock.sleep(1000);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			progressBar1.setVisibility(View.INVISIBLE);
			int er = json.optInt("er", 500);
			if (er == 0) {
				dbHandler.updateUser(json.optString("name"), json.optString("username"), json.optString("email"),
						json.optString("uid"), json.optString("iduser"));
				Intent dash = new Intent(getApplicationContext(), DashboardActivity.class);
				dash.putExtra("itemsel", "100");
				startActivity(dash);
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setIcon(R.drawable.next);
				builder.setTitle(er == 500 || er == 1000 ? "INTERNET" : "Error");
				if (er == 1) {
					builder.setMessage(loginwrong);
				} else if (er == 2) {
					builder.setMessage(loginempty);
				} else if (er == 3) {
					builder.setMessage(blockedaccount);
				} else if (er == 500) {
					builder.setMessage(serverpb);
				} else {
					builder.setMessage(internetpb);
				}
				builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				builder.show();
			}
		}
	}
}
