/*
 * Shows another member's profile, whose fields arrive as string extras on the launching Intent,
 * and runs every network action from this screen through AsyncTask subclasses that call
 * UserFunctions off the UI thread and react in onPostExecute. onCreate picks localized labels and
 * message strings from the "getlangue" extra, fills the views, and loads the avatar through the
 * shared ImageLoader. It then starts three lookups: friendship state, like state and extra badge
 * info. The fields friends and ilike carry state between tasks: checkfriends and doilike set them,
 * and addfriend and makelike read them to decide what to send. The navigation tasks retry their
 * fetch up to four times, then either open the next screen with the fetched list or turn the "er"
 * status code into a localized dialog.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretra.imageloader.core.DisplayImageOptions;
import com.valretra.imageloader.core.ImageLoader;
import com.valretra.imageloader.core.ImageLoaderConfiguration;
import com.valretra.imageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the signed-in user's identifiers (username, iduser, uid) next to the viewed member's
 * (ilotr, ulotr, photo, rating), all copied from the Intent in onCreate. Every task reads these
 * fields directly, and some ignore the arguments passed to execute.
 */
public class Profile extends Activity {
	private ProgressDialog			simpleWaitDialog;
	UserFunctions userFunctions;
	private String getlangue;
	private String username;
	private String iduser;
	private String uid;
	private String ilotr;
	private String ulotr;
	private String photo;
	private String rating;
	/**
	 * These message strings and the ones declared below are assigned once, in onCreate's language
	 * branch, so they are null until onCreate has run. Most error dialogs in the tasks read them;
	 * a few dialogs use fixed English text instead.
	 */
	String 		notwant;
	String 		othererror;
	String 		sentfriednreq;
	String 		youwantadd;
	String 		youwantremove;
	ImageView imguser,makefriends,rate,internet,goldicon;
	RelativeLayout layoutload;
	/**
	 * Like state last reported or set by the server: 1 is drawn with likeyes and 0 with likeno.
	 * makelike sends the opposite of this value, so a fresh screen where doilike has not finished
	 * yet counts as 0.
	 */
	int ilike;
	/**
	 * friends holds 0, 1 or 3 after checkfriends or addfriend (an addfriend result of 2 is stored
	 * as 3), and 8 or 9 just after a button in the invitation dialog is pressed. isfake and isgold
	 * are 0/1 flags that GetAddtional's background step writes and its onPostExecute reads.
	 */
	int friends,isfake,isgold;
	String 		youwantcancel;
	String 		maxfriendsreached;
	String 		pleasewaitc;
 	ProgressBar progressBar1;
  	String cancel;
  	String no;
  	String yes;
  	String ok;
  	String dataerror;
  	String exception;
  	String serverpb;
  	String internetpb;
  	String emptyfolder;
	/**
	 * Base URL for uploaded profile photos: an image is requested as downloadUrl + ilotr + ".jpg",
	 * so ilotr "42" gives website + "/users/profiles/42.jpg". Both onCreate and TreatPic build the
	 * avatar address this way.
	 */
	private String downloadUrl = UserFunctions.website+"/users/profiles/";
	/**
	 * Static, so every Profile instance shares one reference. onCreate reassigns it from
	 * ImageLoader.getInstance() and initializes it, and TreatPic reuses it to reload the avatar
	 * after a successful call.
	 */
	public static ImageLoader imageLoader;
	@Override
		public boolean onKeyDown(int keyCOde, KeyEvent event){
			// Only on SDK levels below ECLAIR_MR1 is a BACK key press with repeat count 0 sent to
			// onBackPressed here; newer levels skip this check. In both cases the event still goes
			// on to super.onKeyDown.
			if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.ECLAIR_MR1){
				if((keyCOde== KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0)){
					onBackPressed();
				}
			}
			return super.onKeyDown(keyCOde, event);
		}
	 @Override
	 	public void onBackPressed() {
	 	    super.onBackPressed();
	 	}
	  @Override
	    public void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);

	        // The layout must be set before any findViewById call. The *Title views only receive
	        // localized captions further down; the other TextViews receive the member's values
	        // from the Intent.
	        setContentView(R.layout.profile);
	        TextView lookingfor = (TextView) findViewById(R.id.lookingfor);

	        TextView country = (TextView) findViewById(R.id.country);

			TextView statuss = (TextView) findViewById(R.id.statuss);

			TextView job = (TextView) findViewById(R.id.job);

			TextView religion = (TextView) findViewById(R.id.religion);

			final TextView eyes = (TextView) findViewById(R.id.eyes);

			final TextView hair = (TextView) findViewById(R.id.hair);

			final TextView physique = (TextView) findViewById(R.id.physique);

			final TextView demenage = (TextView) findViewById(R.id.demenage);

			final TextView fumeur = (TextView) findViewById(R.id.fumeur);

			final TextView aenfants = (TextView) findViewById(R.id.aenfants);

			final TextView veuenfants = (TextView) findViewById(R.id.veuenfants);

			TextView annonce = (TextView) findViewById(R.id.annonce);

			TextView annonce2 = (TextView) findViewById(R.id.annonce2);

			TextView registered = (TextView) findViewById(R.id.registered);



			TextView lookingforTitle = (TextView) findViewById(R.id.lookingforTitle);

			TextView livinginTitle = (TextView) findViewById(R.id.livinginTitle);

			TextView subscribedTitle = (TextView) findViewById(R.id.subscribed);

			TextView statusTitle = (TextView) findViewById(R.id.statusTitle);

			TextView jobTitle = (TextView) findViewById(R.id.jobTitle);

			TextView religionTitle = (TextView) findViewById(R.id.religionTitle);


			TextView eyesTitle = (TextView) findViewById(R.id.eyesTitle);

			TextView hairTitle = (TextView) findViewById(R.id.hairTitle);

			TextView physiqueTitle = (TextView) findViewById(R.id.physiqueTitle);

			TextView demenageTitle = (TextView) findViewById(R.id.demenageTitle);

			TextView fumeurTitle = (TextView) findViewById(R.id.fumeurTitle);

			TextView aenfantsTitle = (TextView) findViewById(R.id.aenfantsTitle);

			TextView veuenfantsTitle = (TextView) findViewById(R.id.veuenfantsTitle);

			TextView annonceTitle = (TextView) findViewById(R.id.annonceTitle);

			TextView annonceTitle2 = (TextView) findViewById(R.id.annonceTitle2);

			// The gold badge, progress bar and loading overlay start hidden. GetAddtional can
			// reveal the badge, each task toggles progressBar1, and only galleynow shows
			// layoutload.
			internet =(ImageView)findViewById(R.id.internet);
			goldicon=(ImageView)findViewById(R.id.goldicon);
			goldicon.setVisibility(ImageView.GONE);
			progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar1.setVisibility(View.INVISIBLE);
			layoutload = (RelativeLayout) findViewById(R.id.layoutload);
			layoutload.setVisibility(View.INVISIBLE);
			imguser =(ImageView)findViewById(R.id.imguser);
	        makefriends =(ImageView)findViewById(R.id.makefriends);
	        rate =(ImageView)findViewById(R.id.rate);
	        

	        Intent i = getIntent();
	        // Get values from previous intent
		     getlangue = i.getStringExtra("getlangue");
	         username = i.getStringExtra("username");
	         iduser  = i.getStringExtra("iduser");
	         uid  = i.getStringExtra("uid");
	         ilotr  = i.getStringExtra("ilotr");
	         ulotr  = i.getStringExtra("ulotr");
	         photo  = i.getStringExtra("photo");
	         // The rotate buttons stay visible only when iduser is exactly "1". rotateleft,
	         // rotateright and checkad repeat the same check before acting. iduser must be present
	         // in the Intent, because equals is called on it directly.
	         if(!iduser.equals("1")){
	      	   ImageButton btn_left = (ImageButton) findViewById(R.id.rotateleft);
		       ImageButton btn_right = (ImageButton) findViewById(R.id.rotateright);
	      	   btn_left.setVisibility(View.GONE);
	      	   btn_right.setVisibility(View.GONE);
	         }
	         
	         final String jobv = i.getStringExtra("job");
	         final String lookingforv =  i.getStringExtra("lookingfor");
	         final String statussv =  i.getStringExtra("actualrel");
	        // The "lastseen" extra must parse as an integer or parseInt throws
	        // NumberFormatException. Any value above 0 swaps the status icon to the offline
	        // drawable; 0 or less keeps whatever icon the layout declares.
	        if(Integer.parseInt(i.getStringExtra("lastseen"))>0){
	        ImageView onlineicon =(ImageView)findViewById(R.id.isonline);
            onlineicon.setImageResource(R.drawable.offline);
	        }
			// Every branch assigns the same seventeen message strings and fifteen title captions
			// from resources carrying the language suffix. Any code other than fr, ar, de, es or
			// it, including an unknown one, falls through to the _en set. getlangue must not be
			// null, since equals is called on it here and again in onCreateOptionsMenu. Supporting
			// another language needs a full branch here and a matching menu branch.
			if(getlangue.equals("fr")){
			  	notwant 		= getString(R.string.notwant_fr);
			  	othererror 		= getString(R.string.othererror_fr);
			  	sentfriednreq 	= getString(R.string.sentfriednreq_fr);
			  	youwantadd 		= getString(R.string.youwantadd_fr);
			  	youwantremove	= getString(R.string.youwantremove_fr);
			  	youwantcancel 	= getString(R.string.youwantcancel_fr);
			  	cancel			= getString(R.string.cancel_fr);
			  	yes  			= getString(R.string.yes_fr);
			  	no   			= getString(R.string.no_fr);
			  	pleasewaitc 	= getString(R.string.pleasewait_content_fr);
			  	serverpb 	    = getString(R.string.serverpb_fr);
			  	exception 		= getString(R.string.exception_fr);
			  	internetpb 		= getString(R.string.internetpb_fr);
			  	ok   		    = getString(R.string.ok_fr);
			  	dataerror 		= getString(R.string.dataerror_fr);
			  	maxfriendsreached 		= getString(R.string.maxfriendsreached_fr);
			  	emptyfolder 		= getString(R.string.emptyfolder_fr);
			  	lookingforTitle.setText(getString(R.string.lookingforTitle_fr));
			  	livinginTitle.setText(getString(R.string.livinginTitle_fr));
			  	subscribedTitle.setText(getString(R.string.subscribed_fr));
			  	statusTitle.setText(getString(R.string.statusTitle_fr));
			  	jobTitle.setText(getString(R.string.jobTitle_fr));
			  	religionTitle.setText(getString(R.string.religionTitle_fr));
			  	eyesTitle.setText(getString(R.string.eyesTitle_fr));
			  	hairTitle.setText(getString(R.string.hairTitle_fr));
			  	physiqueTitle.setText(getString(R.string.physiqueTitle_fr));
			  	demenageTitle.setText(getString(R.string.demenageTitle_fr));
			  	fumeurTitle.setText(getString(R.string.fumeurTitle_fr));
			  	aenfantsTitle.setText(getString(R.string.aenfantsTitle_fr));
			  	veuenfantsTitle.setText(getString(R.string.veuenfantsTitle_fr));
			  	annonceTitle.setText(getString(R.string.annonceTitle_fr));
			  	annonceTitle2.setText(getString(R.string.annonceTitle2_fr));
			}else if(getlangue.equals("ar")){
			  	notwant 		= getString(R.string.notwant_ar);
			  	othererror 		= getString(R.string.othererror_ar);
			  	sentfriednreq 	= getString(R.string.sentfriednreq_ar);
			  	youwantadd 		= getString(R.string.youwantadd_ar);
			  	youwantremove	= getString(R.string.youwantremove_ar);
			  	youwantcancel 	= getString(R.string.youwantcancel_ar);
			  	cancel			= getString(R.string.cancel_ar);
			  	yes  			= getString(R.string.yes_ar);
			  	no   			= getString(R.string.no_ar);
			  	pleasewaitc 	= getString(R.string.pleasewait_content_ar);
			  	serverpb 	    = getString(R.string.serverpb_ar);
			  	exception 		= getString(R.string.exception_ar);
			  	internetpb 		= getString(R.string.internetpb_ar);
			  	ok   		    = getString(R.string.ok_ar);
			  	dataerror 		= getString(R.string.dataerror_ar);
			  	maxfriendsreached 		= getString(R.string.maxfriendsreached_ar);
			  	emptyfolder 		= getString(R.string.emptyfolder_ar);
			  	lookingforTitle.setText(getString(R.string.lookingforTitle_ar));
			  	livinginTitle.setText(getString(R.string.livinginTitle_ar));
			  	subscribedTitle.setText(getString(R.string.subscribed_ar));
			  	statusTitle.setText(getString(R.string.statusTitle_ar));
			  	jobTitle.setText(getString(R.string.jobTitle_ar));
			  	religionTitle.setText(getString(R.string.religionTitle_ar));
			  	eyesTitle.setText(getString(R.string.eyesTitle_ar));
			  	hairTitle.setText(getString(R.string.hairTitle_ar));
			  	physiqueTitle.setText(getString(R.string.physiqueTitle_ar));
			  	demenageTitle.setText(getString(R.string.demenageTitle_ar));
			  	fumeurTitle.setText(getString(R.string.fumeurTitle_ar));
			  	aenfantsTitle.setText(getString(R.string.aenfantsTitle_ar));
			  	veuenfantsTitle.setText(getString(R.string.veuenfantsTitle_ar));
			  	annonceTitle.setText(getString(R.string.annonceTitle_ar));
			  	annonceTitle2.setText(getString(R.string.annonceTitle2_ar));
			}else if(getlangue.equals("de")){
			  	notwant 		= getString(R.string.notwant_de);
			  	othererror 		= getString(R.string.othererror_de);
			  	sentfriednreq 	= getString(R.string.sentfriednreq_de);
			  	youwantadd 		= getString(R.string.youwantadd_de);
			  	youwantremove	= getString(R.string.youwantremove_de);
			  	youwantcancel 	= getString(R.string.youwantcancel_de);
			  	cancel			= getString(R.string.cancel_de);
			  	yes  			= getString(R.string.yes_de);
			  	no   			= getString(R.string.no_de);
			  	pleasewaitc 	= getString(R.string.pleasewait_content_de);
			  	serverpb 	    = getString(R.string.serverpb_de);
			  	exception 		= getString(R.string.exception_de);
			  	internetpb 		= getString(R.string.internetpb_de);
			  	ok   		    = getString(R.string.ok_de);
			  	dataerror 		= getString(R.string.dataerror_de);
			  	maxfriendsreached 		= getString(R.string.maxfriendsreached_de);
			  	emptyfolder 		= getString(R.string.emptyfolder_de);
			  	lookingforTitle.setText(getString(R.string.lookingforTitle_de));
			  	livinginTitle.setText(getString(R.string.livinginTitle_de));
			  	subscribedTitle.setText(getString(R.string.subscribed_de));
			  	statusTitle.setText(getString(R.string.statusTitle_de));
			  	jobTitle.setText(getString(R.string.jobTitle_de));
			  	religionTitle.setText(getString(R.string.religionTitle_de));
			  	eyesTitle.setText(getString(R.string.eyesTitle_de));
			  	hairTitle.setText(getString(R.string.hairTitle_de));
			  	physiqueTitle.setText(getString(R.string.physiqueTitle_de));
			  	demenageTitle.setText(getString(R.string.demenageTitle_de));
			  	fumeurTitle.setText(getString(R.string.fumeurTitle_de));
			  	aenfantsTitle.setText(getString(R.string.aenfantsTitle_de));
			  	veuenfantsTitle.setText(getString(R.string.veuenfantsTitle_de));
			  	annonceTitle.setText(getString(R.string.annonceTitle_de));
			  	annonceTitle2.setText(getString(R.string.annonceTitle2_de));
			}else if(getlangue.equals("es")){
			  	notwant 		= getString(R.string.notwant_es);
			  	othererror 		= getString(R.string.othererror_es);
			  	sentfriednreq 	= getString(R.string.sentfriednreq_es);
			  	youwantadd 		= getString(R.string.youwantadd_es);
			  	youwantremove	= getString(R.string.youwantremove_es);
			  	youwantcancel 	= getString(R.string.youwantcancel_es);
			  	cancel			= getString(R.string.cancel_es);
			  	yes  			= getString(R.string.yes_es);
			  	no   			= getString(R.string.no_es);
			  	pleasewaitc 	= getString(R.string.pleasewait_content_es);
			  	serverpb 	    = getString(R.string.serverpb_es);
			  	exception 		= getString(R.string.exception_es);
			  	internetpb 		= getString(R.string.internetpb_es);
			  	ok   		    = getString(R.string.ok_es);
			  	dataerror 		= getString(R.string.dataerror_es);
			  	maxfriendsreached 		= getString(R.string.maxfriendsreached_es);
			  	emptyfolder 		= getString(R.string.emptyfolder_es);
			  	lookingforTitle.setText(getString(R.string.lookingforTitle_es));
			  	livinginTitle.setText(getString(R.string.livinginTitle_es));
			  	subscribedTitle.setText(getString(R.string.subscribed_es));
			  	statusTitle.setText(getString(R.string.statusTitle_es));
			  	jobTitle.setText(getString(R.string.jobTitle_es));
			  	religionTitle.setText(getString(R.string.religionTitle_es));
			  	eyesTitle.setText(getString(R.string.eyesTitle_es));
			  	hairTitle.setText(getString(R.string.hairTitle_es));
			  	physiqueTitle.setText(getString(R.string.physiqueTitle_es));
			  	demenageTitle.setText(getString(R.string.demenageTitle_es));
			  	fumeurTitle.setText(getString(R.string.fumeurTitle_es));
			  	aenfantsTitle.setText(getString(R.string.aenfantsTitle_es));
			  	veuenfantsTitle.setText(getString(R.string.veuenfantsTitle_es));
			  	annonceTitle.setText(getString(R.string.annonceTitle_es));
			  	annonceTitle2.setText(getString(R.string.annonceTitle2_es));
			}else if(getlangue.equals("it")){
			  	notwant 		= getString(R.string.notwant_it);
			  	othererror 		= getString(R.string.othererror_it);
			  	sentfriednreq 	= getString(R.string.sentfriednreq_it);
			  	youwantadd 		= getString(R.string.youwantadd_it);
			  	youwantremove	= getString(R.string.youwantremove_it);
			  	youwantcancel 	= getString(R.string.youwantcancel_it);
			  	cancel			= getString(R.string.cancel_it);
			  	yes  			= getString(R.string.yes_it);
			  	no   			= getString(R.string.no_it);
			  	pleasewaitc 	= getString(R.string.pleasewait_content_it);
			  	serverpb 	    = getString(R.string.serverpb_it);
			  	exception 		= getString(R.string.exception_it);
			  	internetpb 		= getString(R.string.internetpb_it);
			  	ok   		    = getString(R.string.ok_it);
			  	dataerror 		= getString(R.string.dataerror_it);
			  	maxfriendsreached 		= getString(R.string.maxfriendsreached_it);
			  	emptyfolder 		= getString(R.string.emptyfolder_it);
			  	lookingforTitle.setText(getString(R.string.lookingforTitle_it));
			  	livinginTitle.setText(getString(R.string.livinginTitle_it));
			  	subscribedTitle.setText(getString(R.string.subscribed_it));
			  	statusTitle.setText(getString(R.string.statusTitle_it));
			  	jobTitle.setText(getString(R.string.jobTitle_it));
			  	religionTitle.setText(getString(R.string.religionTitle_it));
			  	eyesTitle.setText(getString(R.string.eyesTitle_it));
			  	hairTitle.setText(getString(R.string.hairTitle_it));
			  	physiqueTitle.setText(getString(R.string.physiqueTitle_it));
			  	demenageTitle.setText(getString(R.string.demenageTitle_it));
			  	fumeurTitle.setText(getString(R.string.fumeurTitle_it));
			  	aenfantsTitle.setText(getString(R.string.aenfantsTitle_it));
			  	veuenfantsTitle.setText(getString(R.string.veuenfantsTitle_it));
			  	annonceTitle.setText(getString(R.string.annonceTitle_it));
			  	annonceTitle2.setText(getString(R.string.annonceTitle2_it));
			}else{
			  	notwant 		= getString(R.string.notwant_en);
			  	othererror 		= getString(R.string.othererror_en);
			  	sentfriednreq 	= getString(R.string.sentfriednreq_en);
			  	youwantadd 		= getString(R.string.youwantadd_en);
			  	youwantremove	= getString(R.string.youwantremove_en);
			  	youwantcancel 	= getString(R.string.youwantcancel_en);
			  	cancel			= getString(R.string.cancel_en);
			  	yes  			= getString(R.string.yes_en);
			  	no   			= getString(R.string.no_en);
			  	pleasewaitc 	= getString(R.string.pleasewait_content_en);
			  	serverpb 	    = getString(R.string.serverpb_en);
			  	exception 		= getString(R.string.exception_en);
			  	internetpb 		= getString(R.string.internetpb_en);
			  	ok   		    = getString(R.string.ok_en);
			  	dataerror 		= getString(R.string.dataerror_en);
			  	maxfriendsreached 		= getString(R.string.maxfriendsreached_en);
			  	emptyfolder 		= getString(R.string.emptyfolder_en);
			  	lookingforTitle.setText(getString(R.string.lookingforTitle_en));
			  	livinginTitle.setText(getString(R.string.livinginTitle_en));
			  	subscribedTitle.setText(getString(R.string.subscribed_en));
			  	statusTitle.setText(getString(R.string.statusTitle_en));
			  	jobTitle.setText(getString(R.string.jobTitle_en));
			  	religionTitle.setText(getString(R.string.religionTitle_en));
			  	eyesTitle.setText(getString(R.string.eyesTitle_en));
			  	hairTitle.setText(getString(R.string.hairTitle_en));
			  	physiqueTitle.setText(getString(R.string.physiqueTitle_en));
			  	demenageTitle.setText(getString(R.string.demenageTitle_en));
			  	fumeurTitle.setText(getString(R.string.fumeurTitle_en));
			  	aenfantsTitle.setText(getString(R.string.aenfantsTitle_en));
			  	veuenfantsTitle.setText(getString(R.string.veuenfantsTitle_en));
			  	annonceTitle.setText(getString(R.string.annonceTitle_en));
			  	annonceTitle2.setText(getString(R.string.annonceTitle2_en));
			}
	        // Created after the localized strings are set and before any task is started, because
	        // every task's background step calls through this field. GetAddtional later replaces
	        // it with a fresh instance from its own background thread.
	        userFunctions = new UserFunctions();
	        final String annoncev =  i.getStringExtra("annonce");
	        final String annonce2v  = i.getStringExtra("annonce2");
	        final String registeredv   = i.getStringExtra("registered");
	        final String eyesv    =  i.getStringExtra("yeux");
	        final String hairv   =  i.getStringExtra("cheuveux");
	        final String physiquev =  i.getStringExtra("physique");
	        final String demenagev =  i.getStringExtra("demenage");
	        final String fumeurv =  i.getStringExtra("fumeur");
	        final String aenfantv  = i.getStringExtra("aenfants");
	        final String veuenfantv =  i.getStringExtra("veuenfants");
	        final String religionv =  i.getStringExtra("religion");
	        final String countryv =  i.getStringExtra("country");
	        final String age1v =  i.getStringExtra("age1");
	        // photo is read a second time with the same key as above, so its value does not
	        // change. rating is kept only so that galleynow can forward it to the gallery screen.
	        photo =  i.getStringExtra("photo");
	        rating =  i.getStringExtra("rating");
	        job.setText(jobv);
	        lookingfor.setText(lookingforv);
	        statuss.setText(statussv);
	        annonce.setText(annoncev);
	        annonce2.setText(annonce2v);
	        registered.setText(registeredv);
	        eyes.setText(eyesv);
	        hair.setText(hairv);
	        physique.setText(physiquev);
	        demenage.setText(demenagev);
	        fumeur.setText(fumeurv);
	        aenfants.setText(aenfantv);
	        veuenfants.setText(veuenfantv);
	        religion.setText(religionv);
	        religion.setText(religionv);
	        country.setText(countryv);
	        TextView locationt = (TextView) findViewById(R.id.locationt);
	        TextView usernamet = (TextView) findViewById(R.id.usernamet);
	        locationt.setText(countryv);
			// The header shows ulotr, a comma and the age extra, so ulotr "user" with age1 "30"
			// reads "user, 30". The country value is written both here and to the country field
			// above.
			usernamet.setText(ulotr+", "+age1v);

			 // Avatar options: a loading drawable while waiting, a 300 ms delay before the request
			 // starts, corners rounded with radius 220, memory caching off but disk caching on,
			 // EXIF orientation honored, and RGB_565 decoding. RGB_565 uses two bytes per pixel
			 // instead of four.
			 DisplayImageOptions options = new DisplayImageOptions.Builder()
			  		.showImageOnLoading(R.drawable.loadingimage)
			  		.showImageForEmptyUri(R.drawable.ic_empty)
			  		.showImageOnFail(R.drawable.ic_error)
			  		.resetViewBeforeLoading(false)
			  		.delayBeforeLoading(300)
			  		.displayer(new RoundedBitmapDisplayer(220))
			  		.cacheInMemory(false)
			  		.cacheOnDisk(true)
			  		.considerExifParams(true)
			  		.bitmapConfig(Bitmap.Config.RGB_565)
			  		.build();
			  	
			  	// The loader comes from getInstance, so it is process-wide, and init is called
			  	// with the default configuration on every onCreate. This must run before the
			  	// displayImage calls below.
			  	imageLoader = ImageLoader.getInstance();
			    ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
			    imageLoader.init(config);
			    if("2".equals(photo)){
			    	imageLoader.displayImage("drawable://"+R.drawable.male, imguser, options);
			    }else if("3".equals(photo)){
			    	imageLoader.displayImage("drawable://"+R.drawable.female, imguser, options);
			    }else{
			    	imageLoader.displayImage(downloadUrl+ilotr+".jpg", imguser, options);
			    }
	        // The three lookups run as independent tasks. checkfriends and doilike each show
	        // progressBar1 when they start and hide it when they finish, so the bar disappears as
	        // soon as the faster one completes. GetAddtional never touches the bar.
	        new checkfriends().execute();
	        new doilike().execute();
	        new GetAddtional().execute();
	    }
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
			if(getlangue.equals("fr")){
				inflater.inflate(R.menu.mainback_fr, menu);
			}else if(getlangue.equals("ar")){
				inflater.inflate(R.menu.mainback_ar, menu);
			}else if(getlangue.equals("de")){
				inflater.inflate(R.menu.mainback_de, menu);
			}else if(getlangue.equals("es")){
				inflater.inflate(R.menu.mainback_es, menu);
			}else if(getlangue.equals("it")){
				inflater.inflate(R.menu.mainback_it, menu);
			}else{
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
	        switch (item.getItemId()) {

	            case R.id.action_previous:
	                onBackPressed();
	                return true;
	             case R.id.action_home:
	                Intent newActivity = new Intent(getApplicationContext(),DashboardActivity.class);
	                newActivity.putExtra("itemsel","100");
	                newActivity.putExtra("getlangue", getlangue);
	                startActivity(newActivity);
	                finish();
	                return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	 /**
	  * Click handler that acts only when iduser is "1": it passes "5" as TreatPic's last argument,
	  * and rotateright below passes "6". For other users both handlers do nothing, even if the
	  * buttons were visible.
	  */
	 public void rotateleft(View v) {
			if(iduser.equals("1")){
			   new TreatPic().execute("5");
			}
	 }
	 public void rotateright(View v) {
			if(iduser.equals("1")){
			   new TreatPic().execute("6");
			}
	 }
	 /**
	  * Only when iduser is "1": opens NewPic with ilotr, ulotr and a thumbnail URL under
	  * /users/profileswaiting/ built as ilotr + ".jpg", then finishes this screen.
	  */
	 public void checkad(View v) {
			if(iduser.equals("1")){
				  Intent newActivity = new Intent(getApplicationContext(),NewPic.class);
				  newActivity.putExtra("ilotr",ilotr);
				  newActivity.putExtra("thumb",UserFunctions.website+"/users/profileswaiting/"+ilotr+".jpg");
				  newActivity.putExtra("ulotr",ulotr);
				  startActivity(newActivity);	
				  finish();
			}
	 }
	 
	 /**
	  * Confirmation dialog whose message follows friends: 3 asks to cancel, 1 asks to remove, and
	  * anything else (0, 8 or 9) asks to add. Only the positive button acts; it starts addfriend,
	  * which derives the request status from the same friends value. Both button captions are
	  * fixed text rather than the localized yes and cancel strings.
	  */
	 public void openfriends(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
			builder.setIcon(R.drawable.location);
			builder.setTitle("Friends");
			if(friends==3){
				builder.setMessage(youwantcancel);
			}else if(friends==1){
				builder.setMessage(youwantremove);
			}else{
				builder.setMessage(youwantadd);
			}
			builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				    new addfriend().execute();
				}
			});
			
			builder.create();
			builder.show();
	}
	 /**
	  * Toggles the like through makelike. If doilike has not finished yet, ilike still holds its
	  * default 0, so the tap sends "1".
	  */
	 public void openlike(View v) {
			new makelike().execute();
	}
	 /**
	  * ilotr, ulotr and photo are passed to execute, but openwrite's background step reads the
	  * same fields directly and ignores its arguments.
	  */
	 public void openit(View v) {
			new openwrite().execute(ilotr,ulotr,photo);
	 }
	 /**
	  * Starts the album fetch; galleynow also covers the screen with layoutload until it finishes.
	  */
	 public void opengallery(View v) {
			new galleynow().execute();
	 }
		/**
		 * Starts blocknow, which always ends by opening the Blocking screen, whatever the server
		 * returned.
		 */
		public void openblock(View v) {
			new blocknow().execute();
		}
	 /**
	  * The bar is shown before the task starts, and onPreExecute sets the same visibility again.
	  * openmyprof uses only its first argument (iduser); username is ignored.
	  */
	 public void profileclicked(View v) {
		 	progressBar1.setVisibility(View.VISIBLE);
		 	new openmyprof().execute(iduser,username);
	 }
	 /**
	  * Passes uid, username, iduser and "1" in that order; opensearch forwards them as the four
	  * query arguments after the language.
	  */
	 public void searchclicked(View v) {
		 	progressBar1.setVisibility(View.VISIBLE);
		 	new opensearch().execute(uid,username,iduser,"1");
	 }
	 /**
	  * openchat uses only its first argument, uid; username is ignored.
	  */
	 public void chatclicked(View v) {
		 	progressBar1.setVisibility(View.VISIBLE);
		 	new openchat().execute(uid,username);
	 }
	 /**
	  * Passes uid, username, iduser and "1"; openinbox forwards all four to GetInbox unchanged.
	  */
	 public void inboxclicked(View v) {
		 	progressBar1.setVisibility(View.VISIBLE);
		 	new openinbox().execute(uid,username,iduser,"1");
	 }
	public void goback(View v) {
		finish();
	}
	 /**
	  * Unlike action_home, this opens the dashboard with no extras at all, neither itemsel nor
	  * getlangue.
	  */
	 public void gohome(View v) {
	      Intent newActivity = new Intent(getApplicationContext(),DashboardActivity.class);
	      startActivity(newActivity);
	      finish();
	 }
		/**
		 * Fetches the inbox list and opens Inboxlist with it. The background step makes up to four
		 * calls and sleeps one second after each failing one. Codes 0 and 3 end the loop at once;
		 * four failures cost four sleeps, about 4 s, and the last failing list is returned.
		 */
		private class openinbox extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
	    	  @Override
	    	  protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
	    		  ArrayList<HashMap<String, String>> contactList = null;
	    		  int try1=0;
					  while(try1<4){
	    		  synchronized(this){
	    			  contactList = userFunctions.GetInbox(params[0],params[1],params[2],params[3]);
	    			  // Every list carries its status in the first map under "er". GetInbox must
	    			  // return a non-empty list whose first entry has a numeric "er", or get or
	    			  // parseInt throws.
	    			  HashMap<String, String> map = contactList.get(0);
			     	  if(Integer.parseInt(map.get("er"))!=0&&Integer.parseInt(map.get("er"))!=3){
			     		  SystemClock.sleep(1000);
			     		 try1++;
			     		 continue;
			     	  }else{
			     		 break;
			     	  }
	    		  }//end sync
					  }//end while
	    		  return contactList;
	    	  }

		@Override
	        protected void onPreExecute() {
		        	progressBar1.setVisibility(View.VISIBLE);
		   }
		@Override
		protected void onPostExecute(final ArrayList<HashMap<String, String>> result) {
		    	// er 0 passes the whole list, status map included, to Inboxlist, together with
		    	// nbPage read from that same first map. Other codes choose a dialog: 100 shows the
		    	// data error, 500 the exception text, 50 the server problem, 3 the empty-folder
		    	// text, and anything else the internet problem text.
		    	HashMap<String, String> map = result.get(0);
			    int er = Integer.parseInt(map.get("er"));
			    if(er==0){
			    String nbPage = map.get("nbPage");
				  Intent newActivity = new Intent(getApplicationContext(),Inboxlist.class);
				  newActivity.putExtra("mIsPremium","0");
				  newActivity.putExtra("getlangue",getlangue);
				  newActivity.putExtra("username",username);
				  newActivity.putExtra("iduser",iduser);
				  newActivity.putExtra("uid",uid);
				  newActivity.putExtra("nbPage",nbPage);
				  newActivity.putExtra("contactList",result);
				  // CLEAR_TOP means that if an Inboxlist is already in the task, the activities
				  // above it are removed instead of a second copy being stacked.
				  newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			      startActivityForResult(newActivity, 0);
			      progressBar1.setVisibility(View.INVISIBLE);
			   }else{
		  		AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
		  		builder.setIcon(R.drawable.next);
		  		if(er==100){
		  			builder.setTitle("Error");
		  			builder.setMessage(dataerror);
		  		}else if(er==500){
		  			builder.setTitle("INTERNET");
		  			builder.setMessage(exception);
		  		}else if(er==50){
		  			builder.setTitle("INTERNET");
		  			builder.setMessage(serverpb);
		  		}else if(er==3){
		  			builder.setTitle("EMPTY FOLDER");
		  			builder.setMessage(emptyfolder);
		  		}else{
		  			builder.setTitle("INTERNET");
		  			builder.setMessage(internetpb);
		  		}
					builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				builder.show();
			    progressBar1.setVisibility(View.INVISIBLE);
			   }
		    }
}

		/**
		 * Loads the signed-in user's own profile with getInfoMyProfile (language, uid, and iduser
		 * from params[0]) and forwards every field to MyProfile. Only er 0 ends the retry loop
		 * early, so a code such as 100 still costs all four attempts and about 4 s of sleeping
		 * before its dialog appears.
		 */
		private class openmyprof extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		    @Override
		    protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
		       ArrayList<HashMap<String, String>> datalist = null;
		       int try1=0;
					  while(try1<4){
		       synchronized(this){
		       datalist = userFunctions.getInfoMyProfile(getlangue,uid,params[0]);
		         if (Integer.parseInt(datalist.get(0).get("er"))!=0) {
		         	SystemClock.sleep(1000);
		        	 try1++;
		     		 continue;
		         }else{
		      		 break;
		      	  }
		        }//end sync
					  }//end while
		     return datalist;
		    }
			@Override
				protected void onPreExecute() {
					progressBar1.setVisibility(View.VISIBLE);
			}
		    @Override
		    protected void onPostExecute(final ArrayList<HashMap<String, String>> datalist) {
			    HashMap<String, String> map = datalist.get(0);
			    String er = map.get("er");
			    if (Integer.parseInt(er)==0) {
			    	// The profile values come from the first map, the same one that carries "er".
			    	// The extras reuse the key names the values arrived under, such as "yeux" and
			    	// "cheuveux". MyProfile is started without CLEAR_TOP and without a result
			    	// request, unlike the list screens.
			    	String photo 	 	 	= map.get("photo");
			    	String email 	 	 	= map.get("email");
			        String job 	 	 	= map.get("job");
			        String lookingfor 	 = map.get("lookingfor");
			        String actualrel 	 = map.get("actualrel");
			        String annonce 	 	= map.get("annonce");
			        String registered 	= map.get("registered");
			        String yeux 	 	= map.get("yeux");
			        String cheuveux 	= map.get("cheuveux");
			        String physique 	= map.get("physique");
			        String demenage 	= map.get("demenage");
			        String fumeur 	 	= map.get("fumeur");
			        String aenfants 	= map.get("aenfants");
			        String veuenfants 	= map.get("veuenfants");
			        String religion 	= map.get("religion");
			        String country 	 	= map.get("country");
			        String age1 	 	= map.get("age1");
			        String rating 	 	= map.get("rating");
			        String livingin	 	= map.get("livingin");
			        String livinginc	 	= map.get("livinginc");
				  Intent newActivity = new Intent(getApplicationContext(),MyProfile.class);
				  newActivity.putExtra("username",username);
				  newActivity.putExtra("iduser",iduser);
				  newActivity.putExtra("uid",uid);
				  newActivity.putExtra("email",email);
				  newActivity.putExtra("photo",photo);
				  newActivity.putExtra("livingin",livingin);
				  newActivity.putExtra("livinginc",livinginc);
				  newActivity.putExtra("job",job);
				  newActivity.putExtra("lookingfor",lookingfor);
				  newActivity.putExtra("actualrel",actualrel);
				  newActivity.putExtra("annonce",annonce);
				  newActivity.putExtra("registered",registered);
				  newActivity.putExtra("yeux",yeux);
				  newActivity.putExtra("cheuveux",cheuveux);
				  newActivity.putExtra("physique",physique);
				  newActivity.putExtra("demenage",demenage);
				  newActivity.putExtra("fumeur",fumeur);
				  newActivity.putExtra("aenfants",aenfants);
				  newActivity.putExtra("veuenfants",veuenfants);
				  newActivity.putExtra("religion",religion);
				  newActivity.putExtra("country",country);
				  newActivity.putExtra("age1",age1);
				  newActivity.putExtra("rating",rating);
				  newActivity.putExtra("getlangue",getlangue);
			      startActivity(newActivity);
			      progressBar1.setVisibility(View.INVISIBLE);
			   }else{
					AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
					builder.setIcon(R.drawable.next);
						// Same code mapping as openinbox except that 3 gets no case of its own and
						// shows the internet text. This dialog has both an ok and a cancel button,
						// and neither does anything beyond closing it.
						if(Integer.parseInt(er)==100){
							builder.setTitle("Error");
							builder.setMessage(dataerror);
						}else if(Integer.parseInt(er)==500){
							builder.setTitle("INTERNET");
							builder.setMessage(exception);
						}else if(Integer.parseInt(er)==50){
							builder.setTitle("INTERNET");
							builder.setMessage(serverpb);
						}else{
							builder.setTitle("INTERNET");
							builder.setMessage(internetpb);
						}
					builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.setNegativeButton(cancel,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.create();
					builder.show();
				    progressBar1.setVisibility(View.INVISIBLE);
				   }
		    }
		}

		/**
		 * Fetches chat data with getInfoForChat (language, uid from params[0], iduser) and opens
		 * Chat with the list. Only er 0 ends the retry loop early, so every other code is retried
		 * up to four times.
		 */
		private class openchat extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		     @Override
		     protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
		        ArrayList<HashMap<String, String>> datalist = null;
		        int try1=0;
				  while(try1<4){
		        synchronized(this){
		        datalist = userFunctions.getInfoForChat(getlangue,params[0],iduser);
		          if (Integer.parseInt(datalist.get(0).get("er"))!=0) {
		          	SystemClock.sleep(1000);
		         	 try1++;
		     		 continue;
		          }else{
		       		 break;
		       	  }
		         }//end sync
				  }//end while
		      return datalist;
		     }
		     @Override
		     protected void onPreExecute() {
		             progressBar1.setVisibility(View.VISIBLE);
		     }

		     @Override
		     protected void onPostExecute(final ArrayList<HashMap<String, String>> datalist) {
			     HashMap<String, String> map = datalist.get(0);
			     String er = map.get("er");
			    // er 0 opens Chat with CLEAR_TOP and the whole list. 600 shows the localized
			    // internet problem text. Every other code shows a fixed English "PROBLEM" dialog.
			    if (Integer.parseInt(er)==0){
					  Intent nextScreen = new Intent(getApplicationContext(), Chat.class);
					  nextScreen.putExtra("mIsPremium","0");
					  nextScreen.putExtra("getlangue",getlangue);
					  nextScreen.putExtra("username",username);
					  nextScreen.putExtra("iduser",iduser);
					  nextScreen.putExtra("uid",uid);
					  nextScreen.putExtra("contactList",datalist);
					  nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					  startActivityForResult(nextScreen, 0);
				      progressBar1.setVisibility(View.INVISIBLE);
			   }else if(Integer.parseInt(er)==600){
					AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
					builder.setIcon(R.drawable.next);
					builder.setTitle("INTERNET");
					builder.setMessage(internetpb);
					builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.show();
				    progressBar1.setVisibility(View.INVISIBLE);
			   }else{
					AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
					builder.setIcon(R.drawable.next);
					builder.setTitle("PROBLEM");
					builder.setMessage("a problem occured, try again!");
					builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.show();
				    progressBar1.setVisibility(View.INVISIBLE);
			   }
		    }
		}
		/**
		 * Fetches the first page of search results with getInfoForSearch and opens Searchlist.
		 * Codes 0 and 100 end the retry loop; 3 does not, so an empty result is retried four
		 * times, about 4 s, before the EMPTY FOLDER dialog appears.
		 */
		private class opensearch extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		     @Override
		     protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
		        ArrayList<HashMap<String, String>> datalist = null;
		        int try1=0;
					  while(try1<4){
		        synchronized(this){
		     	   datalist = userFunctions.getInfoForSearch(getlangue,params[0],params[1],params[2],params[3]);
		           HashMap<String, String> map = datalist.get(0);
		           if (Integer.parseInt(map.get("er"))!=0 && Integer.parseInt(map.get("er"))!=100) {
		          	SystemClock.sleep(1000);
		        	 try1++;
		     		 continue;
		          }else{
		      		 break;
		      	  }
		         }//end sync
					  }//end while
		      return datalist;
		     }
		     @Override
		     protected void onPreExecute() {
		             progressBar1.setVisibility(View.VISIBLE);
		     }

		     @Override
		     protected void onPostExecute(final ArrayList<HashMap<String, String>> datalist) {
			     HashMap<String, String> map = datalist.get(0);
			     String er = map.get("er");
			     if (Integer.parseInt(er)==0){
					  // nbPage comes from the first map. filtered "0" is sent together with the
					  // list, which still includes its status map at index 0.
					  String nbpage = datalist.get(0).get("nbPage");
					  Intent nextScreen = new Intent(getApplicationContext(), Searchlist.class);
					  nextScreen.putExtra("filtered","0");
					  nextScreen.putExtra("username",username);
					  nextScreen.putExtra("iduser",iduser);
					  nextScreen.putExtra("uid",uid);
					  nextScreen.putExtra("getlangue",getlangue);
					  nextScreen.putExtra("nbPage",nbpage);
					  nextScreen.putExtra("contactList",datalist);
					  nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					  startActivityForResult(nextScreen, 0);
				      progressBar1.setVisibility(View.INVISIBLE);
			   }else{
					AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
			  		builder.setIcon(R.drawable.next);
			  		// Same mapping as openinbox: 100 data error, 500 exception, 50 server problem,
			  		// 3 empty folder, otherwise internet problem.
			  		if(Integer.parseInt(er)==100){
			  			builder.setTitle("Error");
			  			builder.setMessage(dataerror);
			  		}else if(Integer.parseInt(er)==500){
			  			builder.setTitle("INTERNET");
			  			builder.setMessage(exception);
			  		}else if(Integer.parseInt(er)==50){
			  			builder.setTitle("INTERNET");
			  			builder.setMessage(serverpb);
			  		}else if(Integer.parseInt(er)==3){
			  			builder.setTitle("EMPTY FOLDER");
			  			builder.setMessage(emptyfolder);
			  		}else{
			  			builder.setTitle("INTERNET");
			  			builder.setMessage(internetpb);
			  		}
					builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.show();
				    progressBar1.setVisibility(View.INVISIBLE);
			   }
		    }
		}
		
		/**
		 * Opens the private conversation with this member. There is a single call with no retry:
		 * getChatPrivate3 receives the language, both users' ids, photo, ulotr, ilotr and the
		 * numbers 0, 0 and -1 as written. Both 0 and 3 count as success.
		 */
		private class openwrite extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

	     @Override
	     protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
	      return userFunctions.getChatPrivate3(getlangue,iduser,uid,photo,ulotr,ilotr,0,0,-1);
	     }
	     @Override
	     protected void onPreExecute() {
	             progressBar1.setVisibility(View.VISIBLE);
	     }

	     @Override
	     protected void onPostExecute(final ArrayList<HashMap<String, String>> result) {
		     HashMap<String, String> map = result.get(0);
		     String er = map.get("er");
		     if(Integer.parseInt(er)==0||Integer.parseInt(er)==3){
				 // keep only the last 20 entries
				 if(result.size()>20){
						// For example, 25 entries give to = 5; removing index 0 five times shifts
						// the list each time, so the last 20 remain in their original order.
						int to = result.size()-20;
						for (int i = 0; i < to; i++) { 
						result.remove(0);
						} 
				   }
				  // These values are read from map, which was taken before the trim. They
				  // therefore come from the original first entry even when that entry has been
				  // removed from result.
				  String titre = map.get("titre");
				  String idchat = map.get("idchat");
				  String photo1 = map.get("photo");
				  String reponse = map.get("reponse");
				  Intent nextScreen = new Intent(getApplicationContext(), ChatPrivateActivity.class);
				  nextScreen.putExtra("titre",titre);
				  nextScreen.putExtra("photo",photo1);
				  nextScreen.putExtra("idchat",idchat);
				  nextScreen.putExtra("reponse",reponse);
				  nextScreen.putExtra("username",username);
				  nextScreen.putExtra("getlangue",getlangue);
				  nextScreen.putExtra("iduser",iduser);
				  nextScreen.putExtra("uid",uid);
				  nextScreen.putExtra("contactList",result);
				  startActivity(nextScreen);
		   }else{
		  		AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
		  		builder.setIcon(R.drawable.next);
		  		if(Integer.parseInt(er)==100){
		  			builder.setTitle("Error");
		  			builder.setMessage(dataerror);
		  		}else if(Integer.parseInt(er)==500){
		  			builder.setTitle("INTERNET");
		  			builder.setMessage(exception);
		  		}else if(Integer.parseInt(er)==50){
		  			builder.setTitle("INTERNET");
		  			builder.setMessage(serverpb);
		  		}else{
		  			builder.setTitle("INTERNET");
		  			builder.setMessage(internetpb);
		  		}
				builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			builder.show();
		   }
		    // Runs after either branch, so the bar is hidden whether the chat opened or a dialog
		    // was shown.
		    progressBar1.setVisibility(View.INVISIBLE);
	    }
	}

		/**
		 * Sends a friendship request, cancellation or reply, depending on friends. It is started
		 * from openfriends' positive button or from the invitation dialog, which sets friends to 8
		 * or 9 first.
		 */
		private class addfriend extends AsyncTask<String, Void, Integer>{

		     @Override
		     protected Integer doInBackground(String... params) {
				 // friends 1, 2 or 3 sends "5"; 8 sends "3"; 9 sends "2"; any other value,
				 // including 0, sends "1". The value is read on the background thread, after the
				 // click that set it.
				 String status="1";
				 if(friends==2||friends==1||friends==3){
					  status = "5";
				 }else if(friends==8){
					  status = "3";
				 }else if(friends==9){
					  status = "2";
				 }
		     return userFunctions.addfriend(iduser,uid,ilotr,status);
		     }
		     @Override
		     protected void onPreExecute() {
		             progressBar1.setVisibility(View.VISIBLE);
		     }

		    @Override
		    protected void onPostExecute(final Integer result) {
		    	// Server results 2, 1 and 0 become friends 3, 1 and 0. checkfriends then runs
		    	// again to redraw the icon, and it overwrites friends with the server's own
		    	// answer. Each comparison unboxes result, so addfriend must not return null.
		    	if(result==2){
		    		friends=3;
		    	}else if(result==1){
		    		friends=1;
		    	}else if(result==0){
		    		friends=0;
		    	}
		    	if(result==0||result==1||result==2){
		    		new checkfriends().execute();
		    	}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
					builder.setIcon(R.drawable.next);
					// Codes: 800 data error, 444 notwant, 555 othererror, 600 exception, 500
					// server problem, 111 the friend-limit message, and anything else the internet
					// problem text.
					if(result==800){
						builder.setTitle("Error");
						builder.setMessage(dataerror);
					}else if(result==444){
						builder.setTitle("Error");
						builder.setMessage(notwant);
					}else if(result==555){
						builder.setTitle("Error");
						builder.setMessage(othererror);
					}else if(result==600){
						builder.setTitle("INTERNET");
						builder.setMessage(exception);
					}else if(result==500){
						builder.setTitle("INTERNET");
						builder.setMessage(serverpb);
					}else if(result==111){
						builder.setTitle("Friends");
						builder.setMessage(maxfriendsreached);
					}else{
						builder.setTitle("INTERNET");
						builder.setMessage(internetpb);
					}
					builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.show();
		    	}
			    progressBar1.setVisibility(View.INVISIBLE);
		    }
		}
		/**
		 * Reads the friendship state between iduser and ilotr. It runs from onCreate and again
		 * after each successful addfriend, and it is the only place the follow icon is set.
		 */
		private class checkfriends extends AsyncTask<String, Void, Integer>{

		     @Override
		     protected Integer doInBackground(String... params) {
		    return userFunctions.checkfriends(iduser,uid,ilotr);
		     }
		     @Override
		     protected void onPreExecute() {
		             progressBar1.setVisibility(View.VISIBLE);
		     }

		    @Override
		    protected void onPostExecute(final Integer result) {
		    	// A screen that was left meanwhile shows no dialog.
		    	if (isFinishing()) return;
		    	// Results 0, 1 and 3 are stored in friends and drawn as followic, followicy and
		    	// waiting. Result 2 opens an invitation dialog instead and leaves friends
		    	// unchanged. REJECT sets friends to 8 and ACCEPT sets it to 9 before addfriend
		    	// starts, so addfriend sends "3" or "2".
		    	if(result==0||result==1||result==3){
		    		if(result==0){
		    			  makefriends.setImageResource(R.drawable.followic);
		    		}else if(result==1){	
		    			  makefriends.setImageResource(R.drawable.followicy);
		    		}else if(result==2||result==3){	
		    			  makefriends.setImageResource(R.drawable.waiting);
		    		}
		    		friends=result;
		    	}else if(result==2){
		    		AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
					builder.setIcon(R.drawable.next);
					builder.setTitle("Invitation");
					builder.setMessage(ulotr+" "+sentfriednreq);
					builder.setNegativeButton("REJECT",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							friends=8;
							new addfriend().execute();
						}
					});
					builder.setPositiveButton("ACCEPT",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							friends=9;
							new addfriend().execute();
						}
					});
					builder.show();
		    	}else{
		    		AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
					builder.setIcon(R.drawable.next);
					// Any other result shows a dialog: 800 data error, 600 exception, 500 server
					// problem, otherwise the internet text. friends keeps its previous value.
					if(result==800){
						builder.setTitle("Error");
						builder.setMessage(dataerror);
					}else if(result==600){
						builder.setTitle("INTERNET");
						builder.setMessage(exception);
					}else if(result==500){
						builder.setTitle("INTERNET");
						builder.setMessage(serverpb);
					}else{
						builder.setTitle("INTERNET");
						builder.setMessage(internetpb);
					}
					builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.show();
		    	}
			    progressBar1.setVisibility(View.INVISIBLE);
		    }
		}

	/**
	 * Asks whether the signed-in user already likes this member. Results 1 and 0 set the rate icon
	 * and ilike; any other code shows a dialog and leaves ilike as it was, which is 0 on a fresh
	 * screen.
	 */
	private class doilike extends AsyncTask<String, Void, Integer>{

	     @Override
	     protected Integer doInBackground(String... params) {
	         return userFunctions.doilike(iduser,uid,ilotr);
	     }
	     @Override
	     protected void onPreExecute() {
	             progressBar1.setVisibility(View.VISIBLE);
	     }

	    @Override
	    protected void onPostExecute(final Integer result) {
	    	if(result==1||result==0){
	    		if(result==1){
	    			  rate.setImageResource(R.drawable.likeyes);
	    		}else{	
	    			  rate.setImageResource(R.drawable.likeno);
	    		}
	    		ilike=result;
	    	}else{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
				builder.setIcon(R.drawable.next);
				if(result==800){
					builder.setTitle("Error");
					builder.setMessage(dataerror);
				}else if(result==600){
					builder.setTitle("INTERNET");
					builder.setMessage(exception);
				}else if(result==500){
					builder.setTitle("INTERNET");
					builder.setMessage(serverpb);
				}else{
					builder.setTitle("INTERNET");
					builder.setMessage(internetpb);
				}
				builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				builder.show();
	    	}
		    progressBar1.setVisibility(View.INVISIBLE);
	    }
		}
	private class makelike extends AsyncTask<String, Void, Integer>{

	     @Override
	     protected Integer doInBackground(String... params) {
	    	 // Sends the opposite of ilike: 0 sends "1", and any other value sends "0".
	    	 String doil="0";
			 if(ilike==0){
				 doil="1";
			 }
	     return userFunctions.makelike(iduser,uid,ilotr,doil);
	     }
	     @Override
	     protected void onPreExecute() {
	             progressBar1.setVisibility(View.VISIBLE);
	     }

	    @Override
	    protected void onPostExecute(final Integer result) {
	    	// Result 1 sets ilike to 0 and shows likeno; result 2 sets ilike to 1 and shows
	    	// likeyes. Error codes follow addfriend's mapping, except that 111 has no case of its
	    	// own and falls to the internet text.
	    	if(result==1){
	    		ilike=0;
	    		rate.setImageResource(R.drawable.likeno);
	    	}else if(result==2){
	    		ilike=1;
	    		rate.setImageResource(R.drawable.likeyes);
	    	}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
				builder.setIcon(R.drawable.next);
				if(result==800){
					builder.setTitle("Error");
					builder.setMessage(dataerror);
				}else if(result==444){
					builder.setTitle("Error");
					builder.setMessage(notwant);
				}else if(result==555){
					builder.setTitle("Error");
					builder.setMessage(othererror);
				}else if(result==600){
					builder.setTitle("INTERNET");
					builder.setMessage(exception);
				}else if(result==500){
					builder.setTitle("INTERNET");
					builder.setMessage(serverpb);
				}else{
					builder.setTitle("INTERNET");
					builder.setMessage(internetpb);
				}
				builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				builder.show();
	    	}
		    progressBar1.setVisibility(View.INVISIBLE);
	    }
	}

		
		
	/**
	 * Fetches the member's album with getAlbum(uid, iduser, ilotr) and opens galleryp with it.
	 * Codes 0 and 10 end the retry loop; anything else is retried up to four times with one-second
	 * sleeps.
	 */
	private class galleynow extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
	  	  @Override
	  	  protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
	  	      ArrayList<HashMap<String, String>> contactList = null;
	  			  int try1=0;
				  while(try1<4){
	  			 synchronized(this){
	  			    contactList =userFunctions.getAlbum(uid,iduser,ilotr);
	  	      HashMap<String, String> map = contactList.get(0);
	      		  if(Integer.parseInt(map.get("er"))!=0&&Integer.parseInt(map.get("er"))!=10){
	       		  SystemClock.sleep(1000);
	       		 try1++;
	       		 continue;
	  			  }else{
	       		 break;
	       		 }
	  			 }//end sync
				  }//end while
	  	      return contactList;
	  	  }

			@Override
 	        protected void onPreExecute() {
 		        progressBar1.setVisibility(View.VISIBLE);
 		        // The layoutload overlay stays visible until the gallery opens or the error
 		        // dialog's OK button is pressed; only those two paths hide it again.
 		        layoutload.setVisibility(View.VISIBLE);
	  		}
			
	  	  @Override
	        protected void onPostExecute(final ArrayList<HashMap<String, String>> result) {
	  			 int er=Integer.parseInt(result.get(0).get("er"));
	  			 if(er==0){
	  	        		  Intent newActivity = new Intent(getApplicationContext(),galleryp.class);
	  	        		  newActivity.putExtra("contactList", result);
	  	        		  newActivity.putExtra("getlangue",getlangue);
	  	        	      newActivity.putExtra("ilotr",ilotr);
	  	        	      newActivity.putExtra("ulotr",ulotr);
	  	        	      newActivity.putExtra("username",username);
	  					  newActivity.putExtra("iduser",iduser);
	  					  newActivity.putExtra("uid",uid);
	  		              newActivity.putExtra("photo",photo);
	  	        	      newActivity.putExtra("rating",rating);
	  					  newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				          startActivityForResult(newActivity, 0);
			        	  progressBar1.setVisibility(View.INVISIBLE);
			        	  layoutload.setVisibility(View.INVISIBLE);
				   }else{
				  		AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
				  		builder.setIcon(R.drawable.next);
				  		// 10 shows the empty-folder text, 100 the data error, 500 and 13 both the
				  		// exception text, 50 the server problem, and anything else the internet
				  		// text.
				  		if(er==10){
				  			builder.setTitle("Empty folder");
				  			builder.setMessage(emptyfolder);
				  		}else if(er==100){
				  			builder.setTitle("Error");
				  			builder.setMessage(dataerror);
				  		}else if(er==500||er==13){
				  			builder.setTitle("INTERNET");
				  			builder.setMessage(exception);
				  		}else if(er==50){
				  			builder.setTitle("INTERNET");
				  			builder.setMessage(serverpb);
				  		}else{
				  			builder.setTitle("INTERNET");
				  			builder.setMessage(internetpb);
				  		}
					builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
 					    progressBar1.setVisibility(View.INVISIBLE);
		  			    layoutload.setVisibility(View.INVISIBLE);
					}
				});
				builder.show();
				   }
	  	    }
	  	}

	/**
	 * Asks getblock for the block state, with arguments in the order iduser, ilotr, uid. Every
	 * result, including error codes, is forwarded to Blocking as a string in "blocked", for
	 * example 1 becomes "1"; no dialog is shown here.
	 */
	private class blocknow extends AsyncTask<String, Void, Integer>{
	     @Override
	     protected void onPreExecute() {
	             progressBar1.setVisibility(View.VISIBLE);
	     }

		@Override
		protected void onPostExecute(final Integer result) {
			Intent newActivity = new Intent(getApplicationContext(),Blocking.class);
	        newActivity.putExtra("ilotr",ilotr);
	        newActivity.putExtra("ulotr",ulotr);
	        newActivity.putExtra("username",username);
	        newActivity.putExtra("getlangue",getlangue);
			newActivity.putExtra("iduser",iduser);
			newActivity.putExtra("uid",uid);
			newActivity.putExtra("blocked",""+result);
			newActivity.putExtra("getlangue",getlangue);
		    startActivity(newActivity);
			progressBar1.setVisibility(View.INVISIBLE);
		}
		@Override
		protected Integer doInBackground(String... arg0) {
			return userFunctions.getblock(iduser,ilotr,uid);
		}
	}
	/**
	 * Reads extra flags for the viewed member. It marks a flagged photo with a red background and
	 * shows the gold icon. No progress indicator is used.
	 */
	private class GetAddtional extends AsyncTask<String, Void, Integer> {

	    @Override
	    protected Integer doInBackground(String... params) {
	    	// The flags are reset first, so a result of 0 or an exception leaves no badge from an
	    	// earlier value.
	    	isgold=0;
	    	isfake=0;
			// Replaces the shared userFunctions field from this background thread; the other tasks
			// use whichever instance the field holds when they run.
			userFunctions = new UserFunctions();
		    JSONObject json = userFunctions.additionalinfo(""+getlangue,ilotr,iduser,uid);
			int tocompare=0;
			try {
				// er 2 sets isgold, 3 sets isfake, and 4 sets both; 2, 3, 4 and 1 all become
				// result 1, and every other code becomes 0, so nothing is shown. For example, er
				// "4" returns 1 with both flags set, giving a red background and a visible gold
				// icon.
				if (json.getString("er") != null) {
					tocompare = Integer.parseInt(json.getString("er"));
					if(tocompare==2){
						isgold=1;
						tocompare=1;
					}else if(tocompare==3){
						isfake=1;
						tocompare=1;
					}else if(tocompare==4){
						isgold=1;
						isfake=1;
						tocompare=1;
					}else if(tocompare==1){
						tocompare=1;
					}else{
	                    tocompare=0;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return tocompare;
	    }

	    @Override
	    protected void onPreExecute() {
	    }

	    @Override
	    protected void onPostExecute(final Integer result) {
			if(result==1){
				if(isfake==1){
					imguser.setBackgroundColor(Color.RED);
				}
				if(isgold==1){
					goldicon.setVisibility(ImageView.VISIBLE);
				}
			}
	    }
	}
	
	/**
	 * Sends iduser, uid, ilotr, the constant "2" and the value passed by rotateleft or
	 * rotateright. Result 1 reloads the avatar and shows a fixed "Rotation done" dialog; other
	 * results use the 800/600/500 mapping.
	 */
	private class TreatPic extends AsyncTask<String,Void,Integer>{
		@Override
		protected Integer doInBackground(String... args) {
			return userFunctions.TreatPic(iduser,uid,ilotr,"2",args[0]);
		}
		 @Override
	     protected void onPreExecute() {
	         progressBar1.setVisibility(View.VISIBLE);
	     }	
		@Override
		protected void onPostExecute(final Integer result) {
			if(result==1){
				// These options differ from onCreate's: a stub placeholder instead of the loading
				// image, a corner radius of 150, memory caching on, and no start delay.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
			  	.showImageOnLoading(R.drawable.ic_stub)
			  	.showImageForEmptyUri(R.drawable.ic_empty)
			  	.showImageOnFail(R.drawable.ic_error)
			  	.displayer(new RoundedBitmapDisplayer(150))
			  	.cacheInMemory(true)
			  	.cacheOnDisk(true)
			  	.considerExifParams(true)
			  	.bitmapConfig(Bitmap.Config.RGB_565)
			  	.build();
				// Appending "?t=" and the current time in milliseconds makes this URI differ from
				// the plain .jpg address used in onCreate and from every earlier reload, so
				// nothing cached for those addresses matches it.
				long t = System.currentTimeMillis();
			    imageLoader.displayImage(downloadUrl+ilotr+".jpg"+"?t="+t, imguser, options);
			    
				AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
				builder.setIcon(R.drawable.next);
				builder.setTitle("Success");
				builder.setMessage("Rotation done");
				builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				builder.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
				builder.setIcon(R.drawable.next);
				if(result==800){
					builder.setTitle("Error");
					builder.setMessage(dataerror);
				}else if(result==600){
					builder.setTitle("INTERNET");
					builder.setMessage(exception);
				}else if(result==500){
					builder.setTitle("INTERNET");
					builder.setMessage(serverpb);
				}else{
					builder.setTitle("INTERNET");
					builder.setMessage(internetpb);
				}
				builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				builder.show();
			}
			// Runs after both branches, so the bar is hidden whether the rotation succeeded or
			// failed.
			progressBar1.setVisibility(View.INVISIBLE);
		}
	}
}
