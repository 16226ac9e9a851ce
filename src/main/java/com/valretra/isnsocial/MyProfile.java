package com.valretra.isnsocial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretra.imageloader.core.DisplayImageOptions;
import com.valretra.imageloader.core.ImageLoader;
import com.valretra.imageloader.core.ImageLoaderConfiguration;
import com.valretra.imageloader.core.display.RoundedBitmapDisplayer;

import java.util.Locale;

import library.UserFunctions;

/**
 * Shows the user's own profile, built from the extras that the callers' openmyprof tasks copy
 * from getInfoMyProfile's first row (plus email, livingin and livinginc), laid out as Profile
 * lays out another member's.
 */
public class MyProfile extends Activity {
	private String getlangue;
	private String username;
	private String iduser;
	/** Views filled from the extras of the same place, and the extras. */
	private static final int[] FIELDS = {R.id.email, R.id.lookingfor, R.id.country, R.id.registered, R.id.statuss,
			R.id.job, R.id.religion, R.id.eyes, R.id.hair, R.id.physique, R.id.demenage, R.id.fumeur, R.id.aenfants,
			R.id.veuenfants, R.id.annonce, R.id.annonce2};
	private static final String[] EXTRAS = {"email", "lookingfor", "country", "registered", "actualrel", "job",
			"religion", "yeux", "cheuveux", "physique", "demenage", "fumeur", "aenfants", "veuenfants", "annonce",
			"annonce2"};
	/** Title views and the strings (base names, as Profile uses them) they show. */
	private static final int[] TITLES = {R.id.emailTitle, R.id.lookingforTitle, R.id.livinginTitle, R.id.subscribed,
			R.id.statusTitle, R.id.jobTitle, R.id.religionTitle, R.id.eyesTitle, R.id.hairTitle, R.id.physiqueTitle,
			R.id.demenageTitle, R.id.fumeurTitle, R.id.aenfantsTitle, R.id.veuenfantsTitle, R.id.annonceTitle,
			R.id.annonceTitle2};
	private static final String[] TITLETEXTS = {"emailTitle", "lookingforTitle", "livinginTitle", "subscribed",
			"statusTitle", "jobTitle", "religionTitle", "eyesTitle", "hairTitle", "physiqueTitle", "demenageTitle",
			"fumeurTitle", "aenfantsTitle", "veuenfantsTitle", "annonceTitle", "annonceTitle2"};

	public static ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile);
		Intent i = getIntent();
		getlangue = i.getStringExtra("getlangue");
		username = i.getStringExtra("username");
		iduser = i.getStringExtra("iduser");

		for (int k = 0; k < FIELDS.length; k++) {
			((TextView) findViewById(FIELDS[k])).setText(i.getStringExtra(EXTRAS[k]));
			((TextView) findViewById(TITLES[k])).setText(local(TITLETEXTS[k]));
		}
		// Only Activities and Assistance send annonce2.
		if (i.getStringExtra("annonce2") == null) {
			findViewById(R.id.annonceTitle2).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.usernamet)).setText(username + ", " + i.getStringExtra("age1"));
		((TextView) findViewById(R.id.locationt)).setText(i.getStringExtra("livinginc"));
		((TextView) findViewById(R.id.rating)).setText(i.getStringExtra("rating"));
		// livingin is the country's code; its flag is the drawable of that name, as in LazyAdapter.
		String livingin = i.getStringExtra("livingin");
		if (livingin != null && !livingin.isEmpty()) {
			String flag = livingin.toLowerCase(Locale.ROOT);
			int flagId = getResources().getIdentifier("do".equals(flag) ? "flag_do" : flag, "drawable", getPackageName());
			if (flagId != 0) {
				((ImageView) findViewById(R.id.flagu)).setImageResource(flagId);
			}
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loadingimage)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.displayer(new RoundedBitmapDisplayer(220))
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		ImageView imguser = (ImageView) findViewById(R.id.imguser);
		// photo 2 and 3: no picture (man, woman); 5: the picture waits for moderation.
		String photo = i.getStringExtra("photo");
		if ("2".equals(photo)) {
			imageLoader.displayImage("drawable://" + R.drawable.male, imguser, options);
		} else if ("3".equals(photo)) {
			imageLoader.displayImage("drawable://" + R.drawable.female, imguser, options);
		} else if ("5".equals(photo)) {
			imageLoader.displayImage(UserFunctions.website + "/users/profileswaiting/" + iduser + ".jpg", imguser, options);
		} else {
			imageLoader.displayImage(UserFunctions.website + "/users/profiles/" + iduser + ".jpg", imguser, options);
		}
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
}
