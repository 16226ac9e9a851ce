/*
 * Collects search criteria from radio buttons, two age fields, a country spinner, a city field and
 * a photo checkbox, and filternow packs them into six strings for the filter task. That task asks
 * GetFilter for page 1, retrying up to four times, then either opens Searchlist with the page, its
 * nbPage and the six criteria, or shows a dialog chosen by the status code. The countries list and
 * the spinner's names are built together in onCreate and must stay index-aligned, because
 * filternow turns the selected spinner position straight into a country code.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import library.UserFunctions;

/**
 * The search criteria (sex, minimum and maximum age, country, city, with a picture). Runs
 * GetFilter for page 1 and opens Searchlist filtered, with the criteria under the names that
 * Searchlist reads, so that its next and previous pages stay filtered.
 */
public class Filtering extends Activity {
	/**
	 * Session values from the intent, passed unchanged to GetFilter and forwarded to Searchlist.
	 */
	private String getlangue;
	private String username;
	private String iduser;
	private String uid;
	EditText agemin, agemax, cityf;
	Spinner countryf;
	CheckBox photof;
	ProgressBar progressBar1;
	UserFunctions userFunctions;
	/** The country codes (lower case) in the order of the spinner; "" for all countries. */
	ArrayList<String> countries = new ArrayList<String>();
	/**
	 * Localized dialog texts, resolved once in onCreate so the result handler only picks one.
	 */
	String ok, dataerror, exception, serverpb, internetpb, emptyfolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filtering);
		userFunctions = new UserFunctions();
		Intent i = getIntent();
		getlangue = i.getStringExtra("getlangue");
		username = i.getStringExtra("username");
		iduser = i.getStringExtra("iduser");
		uid = i.getStringExtra("uid");
		ok = local("ok");
		dataerror = local("dataerror");
		exception = local("exception");
		serverpb = local("serverpb");
		internetpb = local("internetpb");
		emptyfolder = local("emptyfolder");

		((TextView) findViewById(R.id.thetitle)).setText(local("filtertitle"));
		((RadioButton) findViewById(R.id.sexany)).setText(local("sexany"));
		((RadioButton) findViewById(R.id.sexman)).setText(local("sexman"));
		((RadioButton) findViewById(R.id.sexwoman)).setText(local("sexwoman"));
		((TextView) findViewById(R.id.agetitle)).setText(local("agetitle"));
		((TextView) findViewById(R.id.citytitle)).setText(local("citytitle"));
		((Button) findViewById(R.id.filternow)).setText(local("filterbut"));
		agemin = (EditText) findViewById(R.id.agemin);
		agemax = (EditText) findViewById(R.id.agemax);
		cityf = (EditText) findViewById(R.id.cityf);
		photof = (CheckBox) findViewById(R.id.photof);
		photof.setText(local("withphoto"));
		progressBar1 = (ProgressBar) findViewById(R.id.activityv);

		// The site keeps countries as ISO codes; the spinner shows their names in the language.
		Locale shown = new Locale(getlangue == null ? "en" : getlangue);
		// The TreeMap sorts countries by their display name in the chosen language, so the spinner
		// is alphabetical for the reader; with getlangue "fr", code "DE" is stored as "de" under
		// its French name. Two codes with the same display name would keep only the later code.
		TreeMap<String, String> byName = new TreeMap<String, String>();
		for (String code : Locale.getISOCountries()) {
			// Locale.ROOT keeps the lower-casing independent of the device's default locale.
			byName.put(new Locale("", code).getDisplayCountry(shown), code.toLowerCase(Locale.ROOT));
		}
		ArrayList<String> names = new ArrayList<String>();
		// Index 0 pairs the "any country" label with "", and keySet and values of one TreeMap come
		// in the same key order, so names.get(n) and countries.get(n) always describe the same
		// country.
		names.add(local("countryany"));
		countries.add("");
		names.addAll(byName.keySet());
		countries.addAll(byName.values());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countryf = (Spinner) findViewById(R.id.countryf);
		countryf.setAdapter(adapter);
	}

	/** The string base_<language>; a language the app has no texts in gets English. */
	private String local(String base) {
		return CommonUtilities.local(this, base, getlangue);
	}

	/**
	 * The order of the six arguments matters: doInBackground passes args[0..5] to GetFilter by
	 * position, and onPostExecute copies criteria[0..5] to named extras. Age fields are only
	 * trimmed, so an empty field is sent as "".
	 */
	public void filternow(View v) {
		// Sex: 1 men, 2 women, 0 both; photo: 1 with a picture only, 0 all.
		String sex = ((RadioButton) findViewById(R.id.sexman)).isChecked() ? "1"
				: ((RadioButton) findViewById(R.id.sexwoman)).isChecked() ? "2" : "0";
		// The selected position indexes countries; position 0 sends "", meaning all countries.
		new filter().execute(sex, agemin.getText().toString().trim(), agemax.getText().toString().trim(),
				countries.get(countryf.getSelectedItemPosition()), cityf.getText().toString().trim(),
				photof.isChecked() ? "1" : "0");
	}

	public void goback(View v) {
		finish();
	}

	/**
	 * Opens the dashboard with itemsel "100" and closes the criteria screen.
	 */
	public void gohome(View v) {
		Intent newActivity = new Intent(getApplicationContext(), DashboardActivity.class);
		newActivity.putExtra("itemsel", "100");
		startActivity(newActivity);
		finish();
	}

	/**
	 * Page 1 of the filtered search (args: sex, age min, age max, country, city, photo), with
	 * retries; opens Searchlist with it, or tells an empty result or an error.
	 */
	private class filter extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * Kept from doInBackground so onPostExecute can forward the same criteria; AsyncTask makes
		 * fields set in the background visible to onPostExecute.
		 */
		String[] criteria;

		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
			criteria = args;
			ArrayList<HashMap<String, String>> InfoList2 = null;
			// Up to four requests; 0 (results), 3 (nothing found) and 100 (data error) end the
			// loop at once, any other code waits a second and tries again. The wait also runs
			// after a fourth failure, and the last result is returned.
			for (int attempts = 0; attempts < 4; attempts++) {
				InfoList2 = userFunctions.GetFilter(getlangue, uid, username, iduser, "1", args[0], args[1], args[2],
						args[3], args[4], args[5]);
				// Only the first row is read for the status code.
				int err = Integer.parseInt(InfoList2.get(0).get("er"));
				if (err == 0 || err == 3 || err == 100) {
					break;
				}
				SystemClock.sleep(1000);
			}
			return InfoList2;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> InfoList2) {
			progressBar1.setVisibility(View.INVISIBLE);
			int err = Integer.parseInt(InfoList2.get(0).get("er"));
			if (err == 0) {
				Intent nextScreen = new Intent(getApplicationContext(), Searchlist.class);
				nextScreen.putExtra("filtered", "1");
				nextScreen.putExtra("username", username);
				nextScreen.putExtra("iduser", iduser);
				nextScreen.putExtra("uid", uid);
				nextScreen.putExtra("getlangue", getlangue);
				// nbPage comes from the first row, so Searchlist knows how far next can go.
				nextScreen.putExtra("nbPage", InfoList2.get(0).get("nbPage"));
				nextScreen.putExtra("contactList", InfoList2);
				nextScreen.putExtra("sexf", criteria[0]);
				nextScreen.putExtra("ageminf", criteria[1]);
				nextScreen.putExtra("agemf", criteria[2]);
				nextScreen.putExtra("livinginres", criteria[3]);
				nextScreen.putExtra("cityres", criteria[4]);
				nextScreen.putExtra("photof", criteria[5]);
				// CLEAR_TOP removes activities above an existing Searchlist in the task instead of
				// stacking another one on top of them.
				nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(nextScreen, 0);
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Filtering.this);
				alertDialog.setIcon(R.drawable.next);
				// 3 means no member matched; 100 a data error; 500 and 50 get their own messages;
				// every other code falls back to the internet message.
				if (err == 3) {
					alertDialog.setTitle("EMPTY FOLDER");
					alertDialog.setMessage(emptyfolder);
				} else if (err == 100) {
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
