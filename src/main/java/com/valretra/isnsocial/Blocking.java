package com.valretra.isnsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import library.UserFunctions;

/**
 * Whether the user blocks ulotr, from Profile.blocknow's "blocked" extra ("1" blocked, "0" not,
 * anything else the error code of getblock), and a button that blocks or unblocks them through
 * the site.
 */
public class Blocking extends Activity {
	private String getlangue;
	private String iduser;
	private String uid;
	private String ilotr;
	private String ulotr;
	/** 1 when ulotr is blocked, 0 when not. */
	int blocked;
	TextView blockstate;
	Button blockit;
	ProgressBar progressBar1;
	UserFunctions userFunctions;
	String ok, dataerror, exception, serverpb, internetpb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blocking);
		userFunctions = new UserFunctions();
		Intent i = getIntent();
		getlangue = i.getStringExtra("getlangue");
		iduser = i.getStringExtra("iduser");
		uid = i.getStringExtra("uid");
		ilotr = i.getStringExtra("ilotr");
		ulotr = i.getStringExtra("ulotr");
		ok = local("ok");
		dataerror = local("dataerror");
		exception = local("exception");
		serverpb = local("serverpb");
		internetpb = local("internetpb");
		((TextView) findViewById(R.id.thetitle)).setText(ulotr);
		blockstate = (TextView) findViewById(R.id.blockstate);
		blockit = (Button) findViewById(R.id.blockit);
		progressBar1 = (ProgressBar) findViewById(R.id.activityv);
		String state = i.getStringExtra("blocked");
		if ("1".equals(state) || "0".equals(state)) {
			showstate(Integer.parseInt(state));
		} else {
			// The state is unknown: nothing to switch.
			blockit.setVisibility(View.GONE);
			showerror(state);
		}
	}

	/** The string base_<language>; a language the app has no texts in gets English. */
	private String local(String base) {
		return CommonUtilities.local(this, base, getlangue);
	}

	void showstate(int state) {
		blocked = state;
		blockstate.setText(String.format(local(state == 1 ? "isblocked" : "notblocked"), ulotr));
		blockit.setText(local(state == 1 ? "unblockbut" : "blockbut"));
		blockit.setVisibility(View.VISIBLE);
	}

	/** Tells an error code of the block calls as Profile tells those of its int calls. */
	void showerror(String code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Blocking.this);
		builder.setIcon(R.drawable.next);
		if ("800".equals(code)) {
			builder.setTitle("Error");
			builder.setMessage(dataerror);
		} else if ("600".equals(code)) {
			builder.setTitle("INTERNET");
			builder.setMessage(exception);
		} else if ("500".equals(code)) {
			builder.setTitle("INTERNET");
			builder.setMessage(serverpb);
		} else {
			builder.setTitle("INTERNET");
			builder.setMessage(internetpb);
		}
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.show();
	}

	public void blockit(View v) {
		new setblock().execute(blocked == 1 ? "0" : "1");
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

	/** Blocks (args[0] "1") or unblocks ("0") ulotr; the site answers the new state. */
	private class setblock extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... args) {
			return userFunctions.setblock(iduser, ilotr, uid, args[0]);
		}

		@Override
		protected void onPostExecute(final Integer result) {
			progressBar1.setVisibility(View.INVISIBLE);
			if (result == 0 || result == 1) {
				showstate(result);
			} else {
				showerror("" + result);
			}
		}
	}
}
