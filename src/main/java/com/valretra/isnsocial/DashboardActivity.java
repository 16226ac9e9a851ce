/*
 * Runs the main dashboard screen. onCreate reads the stored app settings and user row through
 * DatabaseHandler, localises the labels by the stored language code, starts push registration and
 * loads a banner and an interstitial ad. While the activity is in front, a Handler-driven Runnable
 * keeps running the loadnumber task, which polls UserFunctions.jsonnow and refreshes the counters,
 * the message notification and the launcher badges. Taps and menu items either start a screen
 * directly or run an AsyncTask that fetches a list with up to four attempts and passes it on as an
 * Intent extra. When the interstitial is loaded, some actions store their choice in adpage and run
 * from the ad's close callback instead; the static finished flag, toggled by onPause and onResume,
 * gates the polling loop.
 */
package com.valretra.isnsocial;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import library.DatabaseHandler;
import library.UserFunctions;

public class DashboardActivity extends AppCompatActivity {

	UserFunctions userFunctions;
    /**
     * These identity values are static, so every instance of this activity shares them; onCreate
     * overwrites them from the stored user row each time it runs.
     */
    private static String username;
    private static String iduser;
    private static String uid;
    /**
     * Row from DatabaseHandler.getUserDetails, read in onCreate as index 0 username, 1 uid, 2
     * iduser and 3 the language code.
     */
    private String[] user;
    /**
     * Created during field initialisation on the UI thread, so posted runnable ticks run on the
     * main looper, which is where AsyncTask.execute has to be called.
     */
    private Handler handler = new Handler();
    /**
     * Counters are written by loadnumber on its background thread and read in onPostExecute;
     * onCreate zeroes them so a new instance starts from empty counts.
     */
    private static int notifnb;
    /**
     * Level value from the poll. 100 triggers the blocked-account dialog, and any value of 99 or
     * more stops loadnumber from scheduling another poll.
     */
    private static int nivo;

    private static int newpicst;
    /**
     * True between onPause and onResume. runnable and loadnumber both check it, so no new poll is
     * scheduled while the activity is in the background.
     */
    private static boolean finished;
    private static int howmanynew22;
    String getlangue;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    ImageView reloadbutton;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Guards registerReceiver so the receiver is registered only once; onPause clears it right
     * after unregistering.
     */
    private boolean isReceiverRegistered;

    /**
     * Unread count last applied to the UI. It is compared with howmsgs2 so that the notification
     * and badges are refreshed only when the count changes or is zero.
     */
    public int howmsgs;
    public int assis;
    /**
     * Result of the last poll, used so the online page is reloaded into mWebView only on the
     * change from a failed poll to a successful one.
     */
    private boolean isconn;
    private WebView mWebView;

    /**
     * Unread count from the latest poll (res[2]); it is copied into howmsgs once it has been
     * displayed.
     */
    public int howmsgs2;
    public int howonline;
    public int online3;

    /* Text */
    TextView pleasewaitt;
    TextView chatt;
    TextView inboxt;
    TextView visitorst;
    TextView friendst;
    TextView activitiest;
    TextView notift;
    TextView newpics;
    TextView notif;
    TextView moreoptions;
    TextView inbox;
    TextView online;
    TextView toptitle;
    ImageView logotitle;

    /**
     * Localised dialog texts chosen in onCreate from getlangue. They stay null until onCreate has
     * run its language branch.
     */
    String cancel;
    String yes;
    String no;
    String pleasewaitc;
    String serverpb;
    String exception;
    String internetpb;
    String ok;
    String dataerror;
    String emptyfolder;
    String plusdinfo;

    Menu menu;
    private NotificationCompat.Builder mNotificationBuilder;
    
    private AdView mAdView;
	RelativeLayout adsrel;
    private InterstitialAd mInterstitialAd; 
    
    /**
     * Action to run when the interstitial closes: 1 from a back press, 2 the notification-setting
     * fetch, 3 search, 4 chat, 5 inbox. It is set just before mInterstitialAd.show and keeps its
     * value afterwards.
     */
    int adpage=0;
    
    /**
     * Full-screen loading overlay. It is shown before each task or navigation and hidden when the
     * task ends or the next screen has been started.
     */
    RelativeLayout layoutload;

    

    /**
     * Polls jsonnow off the UI thread for the dashboard counters. It returns 0 when a poll
     * succeeded and 1 when all four attempts failed; onPostExecute then applies the counters and
     * schedules the next tick.
     */
    private class loadnumber extends AsyncTask<Void,Void,Integer> {

    	
        @Override
        protected Integer doInBackground(Void... arg0) {
        	int toreturn = 0;
        	int i = 0;
        	// Makes up to four attempts, one second apart, and a nonzero res[0] marks a failed
        	// attempt. Example: three failures and then a success leave i at 3 at the break, so 0
        	// is returned after about three seconds of sleeping.
        	while(i<4){
        	  synchronized (this) {
        		  
        		  // Result layout as read below: res[0] status, res[1] online count, res[2] unread
        		  // messages, res[3] notifications, res[4] nivo, res[5] assistance count, res[6]
        		  // new pictures.
        		  int[] res = userFunctions.jsonnow(uid, iduser, "");
	        	  if(res[0]!=0){
	        		  SystemClock.sleep(1000);
	        		  i++;
	        		  continue;
	        	   }	else{
	        		    // The fields are written only on success, so a failed poll leaves the
	        		    // previous counts in place for the next display.
	        		    howmsgs2 = res[2];     
	        	        howmanynew22 = res[1];
	        	        notifnb = res[3];
	        			nivo = res[4];
	        			assis = res[5];
	        			newpicst = res[6];
	        			break;
	        	   }
        	}
        	  
         }
        	// every attempt failed
        	if(i>=4){
        		toreturn = 1;
        	}
			return toreturn;
        }

        @Override
        protected void onPreExecute() {
        	// execute calls this on the UI thread before it returns, so every pending runnable
        	// tick is dropped before the new poll starts. Without it, ticks posted from earlier
        	// polls would keep stacking up.
        	handler.removeCallbacks(runnable);
        }
        @Override
        protected void onPostExecute(Integer result) {
            // Success branch. A result of 1 skips every counter update and only switches the
            // marquee to the offline page.
            if (result==0) {
            	
            	// English is the default text. Only the five listed language codes replace it, and
            	// any other code keeps English.
            	String acc = getString(R.string.blocked_account_en);
            	
            	if(getlangue.equals("fr")){
            		acc = getString(R.string.blocked_account_fr);

            	} else if(getlangue.equals("ar")){
            		acc = getString(R.string.blocked_account_ar);
            		
		        } else if(getlangue.equals("de")){
            		acc = getString(R.string.blocked_account_de);
            		
            	} else if(getlangue.equals("es")){
            		acc = getString(R.string.blocked_account_es);
            		
            	} else if(getlangue.equals("it")){
            		acc = getString(R.string.blocked_account_it);
            		
            	} 

            	// The blocked-account dialog's only button logs the user out, opens LoginActivity
            	// with CLEAR_TOP and finishes this screen.
            	if(nivo == 100){
            		Toast.makeText(getApplicationContext(), acc, Toast.LENGTH_LONG).show();
	            	
	            	AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
	            	builder.setTitle("Account");
	            	builder.setMessage(acc);
	            	builder.setPositiveButton("Ok",
	            	        new DialogInterface.OnClickListener() {
	            	            public void onClick(DialogInterface dialog, int which) {

	            	            	userFunctions.logoutUser(getApplicationContext(), getlangue);
	            	                
	            	                Intent login = new Intent(getApplicationContext(), LoginActivity.class);
	            	    			login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	                startActivity(login);
	            	                finish();

	            	            }
	            	        });
	            	
	            	builder.show();
	            	
            	}
            	
            	// A zero assistance count hides the badge instead of showing 0.
            	TextView assistancenot = (TextView) findViewById(R.id.assistancenot);
            	if(assis>0){
            		assistancenot.setText(""+assis);
            	}else{
            		assistancenot.setVisibility(View.GONE);
            	}
            	
            	// The new-picture counter is shown only to the account whose iduser is "1".
            	// Everyone else has the view hidden, which onCreate also does.
            	if(iduser.equals("1")){
                	newpics.setText(""+newpicst);
                }else{
                	newpics.setVisibility(View.GONE);
                }
            	
            	// True when the fetched count differs from the shown one, or when the shown one is
            	// 0. Example: howmsgs 3 and howmsgs2 3 skip the block; 3 and 5 update it; a shown
            	// 0 always runs it, so a zero count cancels the notification again on every poll.
            	if(howmsgs2>howmsgs||howmsgs2<howmsgs||howmsgs==0){
            		
   	            	howmsgs = howmsgs2;
   	            	
   	            	String newmsgst = howmsgs2+" new messages";
   	            	
   	            	// A positive count turns the inbox counter yellow and posts a notification
   	            	// titled, for example, "5 new messages".
   	            	if(howmsgs2>0){
   	            		inbox.setText(""+howmsgs2);
   	            		inbox.setTextColor(Color.YELLOW);
   	            		
   	            		addNotification(newmsgst, howmsgs2); 
   	            	}else{
   	            		// With no unread messages, the notification that addNotification posted
   	            		// under id 123 is removed and the counter turns white.
   	            		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
   	            		notificationManager.cancel(123); 
   			        	inbox.setText(""+howmsgs2);
   			        	inbox.setTextColor(Color.WHITE);
   	            	}
   		        	
   		      	 	// This intent is used only by the first vendor branch below; the other
   		      	 	// branches build their own intents or write to a content provider.
   		      	 	Intent appl = new Intent(getApplicationContext(), SplashScreen.class);
   		      	 	
   		      	 	// Update the launcher badge on HTC, Sony and Samsung devices
   			  	 	String manufacturer = Build.MANUFACTURER;
   			        if (manufacturer != null) {
   			            // The manufacturer name is lowercased with a fixed locale so the substring
   			            // checks do not depend on the device's locale. Each flag is tested on its
   			            // own, so every matching branch runs.
   			            boolean isHtc = manufacturer.toLowerCase(Locale.US).contains("htc");
   			            boolean isSony = manufacturer.toLowerCase(Locale.US).contains("sony");
   			            boolean issamsung = manufacturer.toLowerCase(Locale.US).contains("samsung");
   			            	
   			            // Each vendor branch swallows every exception, so a launcher without badge
   			            // support does not affect the dashboard.
   			            if (isSony) {
   			            	try{
				            	appl.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
								appl.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", "com.valretra.isnsocial.SplashScreen");
								appl.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
								appl.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", howmsgs2);
								appl.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", "com.valretra.isnsocial");
								sendBroadcast(appl);
   			            	}catch(Exception ex){}
   			            }
   			            if (isHtc){
   			                try{
   			                		
   				                Intent intent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
   				                intent.putExtra("packagename", "com.valretra.isnsocial");
   				                intent.putExtra("count", howmsgs2);
   				                sendBroadcast(intent);
   				                	
   				                Intent intent2 = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
   				                intent2.putExtra("com.htc.launcher.extra.COMPONENT", new ComponentName(getApplicationContext(), "com.valretra.isnsocial.SplashScreen").flattenToShortString());
   				                intent2.putExtra("com.htc.launcher.extra.COUNT", 10);
   				                sendBroadcast(intent2);
   				                	
   			                }catch(Exception ex){}
   			            }
   			            if (issamsung){
   			                try{
   			                		
   			                	ContentResolver contentResolver = getApplicationContext().getContentResolver();
					            Uri uri = Uri.parse("content://com.sec.badge/apps");
					            ContentValues values = new ContentValues();
						        values.put("package", "com.valretra.isnsocial");
						        values.put("class", "com.valretra.isnsocial.SplashScreen");
						        values.put("badgecount", howmsgs2);
						        // Updates the existing badge row for this package and class. A new
						        // row is inserted only when no row matched, so repeated polls keep
						        // a single row.
						        int rowsupdated = contentResolver.update(uri, values,"package=? AND class=?" , new String[]{"com.valretra.isnsocial", "com.valretra.isnsocial.SplashScreen"});
						        if (rowsupdated == 0) {
						            contentResolver.insert(uri, values);
						        }
						            
   			                }catch (IllegalArgumentException e) {

   			                }catch(Exception ex){}
   			            }
   			        }
   		      	
            	}
            	
            	// The notification and online counters always show the number, yellow when
            	// positive and white at zero.
            	if(notifnb>0){
            		notif.setText(""+notifnb);
            		notif.setTextColor(Color.YELLOW);
            	}else{
            		notif.setText(""+notifnb);
            		notif.setTextColor(Color.WHITE);
            	}
    			
         		// howonline and online3 both mirror the online count taken from res[1].
         		howonline = howmanynew22;
                online3 = howmanynew22;
         		
		    	if(howonline > 0){
		    		online.setText(""+howonline);
		    		online.setTextColor(Color.YELLOW);
		    	}else{
		    		online.setText(""+howonline);
		    		online.setTextColor(Color.WHITE);
		    	}

		    	 // A success reloads the online page only after a failed poll (isconn false);
		    	 // steady success does not reload the WebView on every poll.
		    	 if(!isconn) {
	                 isconn = true;
	                 reloadbutton.setVisibility(View.GONE);
	                 mWebView.loadUrl("file:///android_asset/www/internet_"+getlangue+".html");
		    	 }
		    	 
            }else{
            	
                // After a failed poll, the reload button is shown (its handler reloadactivity runs
                // loadnumber again) and the offline page for the current language is loaded.
                isconn = false;
                reloadbutton.setVisibility(View.VISIBLE);
                mWebView.loadUrl("file:///android_asset/www/noconnection_"+getlangue+".html");
            	
            }
              
            // A tick is scheduled after failures too, so polling goes on every 10 seconds until
            // the activity pauses or nivo reaches 99.
            if(nivo<99 && !finished){
            	handler.postDelayed(runnable, 10000);
            }
            
            // The overlay is hidden after every poll, whatever the outcome.
            layoutload.setVisibility(View.INVISIBLE);
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On API levels below 7, route BACK to onBackPressed
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) {
            // Acts only on the first press, so repeats from holding the key are ignored;
            // super.onKeyDown still runs afterwards on every API level.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private boolean doubleBackToExitPressedOnce = false;
    
    @Override
    public void onBackPressed() {
        // The default back handling runs only when the flag is already true. Otherwise a toast is
        // shown and a delayed check follows.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        
        this.doubleBackToExitPressedOnce = false;
        Toast.makeText(this, "Not possible", Toast.LENGTH_SHORT).show();

		// Two seconds later, a loaded interstitial is shown with adpage set to 1; if none is
		// loaded, the flag is cleared.
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	if(mInterstitialAd.isLoaded()){
		    		adpage = 1;
		    		mInterstitialAd.show();
		    	}else{
		    		doubleBackToExitPressedOnce=false;
		    	}
		    }
		}, 2000);
    }
    
    /**
     * Finishes this screen and then starts the home launcher with NEW_TASK, so the user ends up on
     * the device home screen.
     */
    public void closeapp(){
    	
    	finish();
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);

    }

    /**
     * Order matters here. The layout must be set before any findViewById, and the user row must be
     * read before the language branch, the push registration and the ad callbacks that use uid,
     * iduser and getlangue.
     */
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        // Resets static state left over from a previous instance, so the first poll starts with
        // zero counts and polling enabled.
        finished = false;
        howmsgs2 = 0;
        howmanynew22 = 0;
        notifnb = 0;
        nivo = 0;
        assis = 0;
        newpicst = 0;
        
        userFunctions = new UserFunctions();
        
        setContentView(R.layout.dashboard); 
        
        layoutload = (RelativeLayout) findViewById(R.id.layoutload);
        pleasewaitt = (TextView) findViewById(R.id.pleasewaitt);
        inboxt = (TextView) findViewById(R.id.inboxt);
        notift = (TextView) findViewById(R.id.notift);
        visitorst = (TextView) findViewById(R.id.visitorst);
        friendst = (TextView) findViewById(R.id.friendst);
        activitiest = (TextView) findViewById(R.id.activitiest);
        chatt = (TextView) findViewById(R.id.chatt);
        online = (TextView) findViewById(R.id.online);
        newpics = (TextView) findViewById(R.id.newpics);
        notif = (TextView) findViewById(R.id.notif);
        inbox = (TextView) findViewById(R.id.inbox);
        
        layoutload.setVisibility(View.VISIBLE);
        
        // dbHandler is kept in a field so that logoclick can later reset the stored app details.
        dbHandler = new DatabaseHandler(getApplicationContext());
        
        String[] appd = dbHandler.getAppDetails();
        
        boolean	isSettingExist = (appd[1]!=null)&&!appd[1].isEmpty() && (appd[2]!=null)&&!appd[2].isEmpty() ? true : false;
        
        if(isSettingExist){
        	UserFunctions.website = "https://www." + appd[3];
        }
        
        userFunctions.getWebsiteUrl();
        
        toptitle = (TextView) findViewById(R.id.hometitle);
        logotitle = (ImageView) findViewById(R.id.imageView);
        
        // A String switch throws NullPointerException when appd[1] is null, so a stored app value
        // is required. An unlisted value leaves the layout's title and logo unchanged.
        switch(appd[1]){
			case "canada":
				toptitle.setText("Canadian Chat");
				logotitle.setImageResource(R.drawable.iconcanada);
				break;
			case "france":
				toptitle.setText("Jtaimerais");
				logotitle.setImageResource(R.drawable.iconfrance);
				break;
			case "italy":
				toptitle.setText("AmamiOra");
				logotitle.setImageResource(R.drawable.iconitaly);
				break;
			case "belgium":
				toptitle.setText("Atantôt");
				logotitle.setImageResource(R.drawable.iconbelgium);
				break;
			case "australia":
				toptitle.setText("Asutralia Chat");
				logotitle.setImageResource(R.drawable.iconaustralia);
				break;
			case "switzerland":
				toptitle.setText("Chat Suisse");
				logotitle.setImageResource(R.drawable.iconswitzerland);
				break;
			case "morocco":
				toptitle.setText("Maroc Dating");
				logotitle.setImageResource(R.drawable.iconmorocco);
				break;
			case "tunisia":
				toptitle.setText("Tunisia Dating");
				logotitle.setImageResource(R.drawable.icontunisia);
				break;
			case "algeria":
				toptitle.setText("Weshrak");
				logotitle.setImageResource(R.drawable.iconalgeria);
				break;
			case "lebanon":
				toptitle.setText("Meet Lebanese");
				logotitle.setImageResource(R.drawable.iconlebanon);
				break;
			case "handicape":
				toptitle.setText("Chat Handicapé");
				logotitle.setImageResource(R.drawable.iconhandicape);
				break;
			case "unitedstates":
				toptitle.setText("States Dating");
				logotitle.setImageResource(R.drawable.iconunitedstates);
				break;
			case "spain":
				toptitle.setText("AmameHoy");
				logotitle.setImageResource(R.drawable.iconspain);
				break;
        }

        ImageView splashimage = (ImageView) findViewById(R.id.splashimage);
        // The splash drawable is looked up by the name splash_ plus appd[1]; getIdentifier returns
        // 0 when no drawable has that name.
        String splash = "splash_"+appd[1];
        int imageId = getResources().getIdentifier(splash, "drawable", getPackageName());
        splashimage.setImageResource(imageId);
        
        // user[3] is compared with equals throughout this class, so the stored row must hold a
        // non-null language code.
        user = dbHandler.getUserDetails();
        username = user[0];
        uid = user[1];
        iduser = user[2];
        getlangue = user[3];
        
        if(!iduser.equals("1")){
        	newpics.setVisibility(View.GONE);
        }
        
        // The codes fr, ar, it, es and de get their own strings, and any other code falls through
        // to English. The raw code also names the marquee HTML files loaded into mWebView.
        if(getlangue.equals("fr")){
    		
    		pleasewaitt.setText(getString(R.string.pleasewait_content_fr));
    		chatt.setText(getString(R.string.action_chat_fr));
    		inboxt.setText(getString(R.string.action_inbox_fr));
    		visitorst.setText(getString(R.string.action_seen_fr));
    		
    		cancel = getString(R.string.cancel_fr);
    		yes = getString(R.string.yes_fr);
    		no = getString(R.string.no_fr);
    		pleasewaitc = getString(R.string.pleasewait_content_fr);
    		serverpb = getString(R.string.serverpb_fr);
    		exception = getString(R.string.exception_fr);
    		internetpb = getString(R.string.internetpb_fr);
    		ok = getString(R.string.ok_fr);
    		dataerror = getString(R.string.dataerror_fr);
    		emptyfolder = getString(R.string.emptyfolder_fr);
    		plusdinfo = getString(R.string.plusdinfo_fr);

    		notift.setText("Notifications");
    		friendst.setText("Amis");
    		activitiest.setText("Activités");
    		
    	} else if(getlangue.equals("ar")){
    		
    		pleasewaitt.setText(getString(R.string.pleasewait_content_ar));
    		chatt.setText(getString(R.string.action_chat_ar));
    		inboxt.setText(getString(R.string.action_inbox_ar));
    		visitorst.setText(getString(R.string.action_seen_ar));
    		
    		cancel = getString(R.string.cancel_ar);
    		yes = getString(R.string.yes_ar);
    		no = getString(R.string.no_ar);
    		pleasewaitc = getString(R.string.pleasewait_content_ar);
    		serverpb = getString(R.string.serverpb_ar);
    		exception = getString(R.string.exception_ar);
    		internetpb = getString(R.string.internetpb_ar);
    		ok = getString(R.string.ok_ar);
    		dataerror = getString(R.string.dataerror_ar);
    		emptyfolder = getString(R.string.emptyfolder_ar);
    		plusdinfo = getString(R.string.plusdinfo_ar);
    		
    		notift.setText("إخطارات");
    		friendst.setText("اصدقائي");
    		activitiest.setText("الأنشطة");
    		
    	} else if(getlangue.equals("it")){
    		
    		pleasewaitt.setText(getString(R.string.pleasewait_content_it));
    		chatt.setText(getString(R.string.action_chat_it));
    		inboxt.setText(getString(R.string.action_inbox_it));
    		visitorst.setText(getString(R.string.action_seen_it));
    		
    		cancel = getString(R.string.cancel_it);
    		yes = getString(R.string.yes_it);
    		no = getString(R.string.no_it);
    		pleasewaitc = getString(R.string.pleasewait_content_it);
    		serverpb = getString(R.string.serverpb_it);
    		exception = getString(R.string.exception_it);
    		internetpb = getString(R.string.internetpb_it);
    		ok = getString(R.string.ok_it);
    		dataerror = getString(R.string.dataerror_it);
    		emptyfolder = getString(R.string.emptyfolder_it);
    		plusdinfo = getString(R.string.plusdinfo_it);
    		
    		notift.setText("Notifiche");
    		friendst.setText("Friends");
    		activitiest.setText("Attività");
    		
    	} else if(getlangue.equals("es")){
    		
    		pleasewaitt.setText(getString(R.string.pleasewait_content_es));
    		chatt.setText(getString(R.string.action_chat_es));
    		inboxt.setText(getString(R.string.action_inbox_es));
    		visitorst.setText(getString(R.string.action_seen_es));
    		
    		cancel = getString(R.string.cancel_es);
    		yes = getString(R.string.yes_es);
    		no = getString(R.string.no_es);
    		pleasewaitc = getString(R.string.pleasewait_content_es);
    		serverpb = getString(R.string.serverpb_es);
    		exception = getString(R.string.exception_es);
    		internetpb = getString(R.string.internetpb_es);
    		ok = getString(R.string.ok_es);
    		dataerror = getString(R.string.dataerror_es);
    		emptyfolder = getString(R.string.emptyfolder_es);
    		plusdinfo = getString(R.string.plusdinfo_es);
    		
    		notift.setText("Notificaciones");
    		friendst.setText("Amigos");
    		activitiest.setText("Actividades");
    		
    	} else if(getlangue.equals("de")){
    		
    		pleasewaitt.setText(getString(R.string.pleasewait_content_de));
    		chatt.setText(getString(R.string.action_chat_de));
    		inboxt.setText(getString(R.string.action_inbox_de));
    		visitorst.setText(getString(R.string.action_seen_de));
    		
    		cancel = getString(R.string.cancel_de);
    		yes = getString(R.string.yes_de);
    		no = getString(R.string.no_de);
    		pleasewaitc = getString(R.string.pleasewait_content_de);
    		serverpb = getString(R.string.serverpb_de);
    		exception = getString(R.string.exception_de);
    		internetpb = getString(R.string.internetpb_de);
    		ok = getString(R.string.ok_de);
    		dataerror = getString(R.string.dataerror_de);
    		emptyfolder = getString(R.string.emptyfolder_de);
    		plusdinfo = getString(R.string.plusdinfo_de);
    		
    		notift.setText("Notifications");
    		friendst.setText("Friends");
    		activitiest.setText("Activities");
    		
    	} else { /* English */
    		
    		pleasewaitt.setText(getString(R.string.pleasewait_content_en));
    		chatt.setText(getString(R.string.action_chat_en));
    		inboxt.setText(getString(R.string.action_inbox_en));
    		visitorst.setText(getString(R.string.action_seen_en));
    		
    		cancel = getString(R.string.cancel_en);
    		yes = getString(R.string.yes_en);
    		no = getString(R.string.no_en);
    		pleasewaitc = getString(R.string.pleasewait_content_en);
    		serverpb = getString(R.string.serverpb_en);
    		exception = getString(R.string.exception_en);
    		internetpb = getString(R.string.internetpb_en);
    		ok = getString(R.string.ok_en);
    		dataerror = getString(R.string.dataerror_en);
    		emptyfolder = getString(R.string.emptyfolder_en);
    		plusdinfo = getString(R.string.plusdinfo_en);

    		notift.setText("Notifications");
    		friendst.setText("Friends");
    		activitiest.setText("Activities");
    		
    	}
        
        moreoptions = (TextView) findViewById(R.id.textView5);
		// Runs after the language branch so that plusdinfo is set, and after the website
		// assignment so that the stored domain is shown.
		moreoptions.setText(plusdinfo+" "+UserFunctions.website);
		 
        layoutload.setVisibility(View.INVISIBLE);

        mWebView = (WebView)findViewById(R.id.webmarquee);
        reloadbutton = (ImageView)findViewById(R.id.reloadbutton);
        
        // The online page is shown first; loadnumber swaps in the offline page if its polls fail.
        mWebView.loadUrl("file:///android_asset/www/internet_"+getlangue+".html");
        
        // Listens for the local registrationComplete broadcast and hides the loading overlay when
        // it arrives.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            	
            	layoutload.setVisibility(View.INVISIBLE);
            	
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    
                boolean	sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
            }
        };

        // Registered here and again in onResume; isReceiverRegistered stops the second call from
        // adding a duplicate registration.
        registerReceiver();

        // The registration service starts only when Play services are available. Otherwise
        // checkPlayServices has already shown a dialog or finished the activity.
        if (checkPlayServices()) {
            // Start the registration service
            Intent intent = new Intent(this, RegistrationIntentService.class);
            // RegistrationIntentService receives iduser and uid as String extras.
            intent.putExtra("iduser", iduser);
            intent.putExtra("uid", uid);
            startService(intent);
        }

        adsrel = (RelativeLayout) findViewById(R.id.adsrel);

		AdView adView = new AdView(DashboardActivity.this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.adsBannerId)); 
			 
		mAdView = (AdView) findViewById(R.id.adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
			 
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
				 
			@Override
			public void onAdLoaded() {
			}
	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	            // Collapse the ad container
	            int pixels = 5;
	            
	           // On a failed load, as on a close, the banner container shrinks to 5 pixels high at
	           // its current width, so it no longer reserves the banner's space.
	           RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adsrel.getLayoutParams();
	           lp.height = pixels;
	           lp.width = adsrel.getWidth();
	           adsrel.setLayoutParams(lp);
	        }

	        @Override
	        public void onAdOpened() {
	        }

	        @Override
	        public void onAdLeftApplication() {
	        }

	        @Override
	        public void onAdClosed() {
	            // Collapse the ad container
	            int pixels = 5;
	            
	           RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adsrel.getLayoutParams();
	           lp.height = pixels;
	           lp.width = adsrel.getWidth();
	           adsrel.setLayoutParams(lp);
	        }
		});
		 
		 // The Mobile Ads SDK is initialised with the app id from resources before the
		 // interstitial is created and loaded.
		 MobileAds.initialize(this, getString(R.string.adsAppId));
	 
		 mInterstitialAd = new InterstitialAd(this);
		 mInterstitialAd.setAdUnitId(getString(R.string.AdsInterstitialId));
		 
		 AdRequest adRequest2 = new AdRequest.Builder().build();
		 
		 // The interstitial is loaded once here. show is called only where isLoaded returns true,
		 // and each caller runs its action directly when it is not loaded.
		 mInterstitialAd.loadAd(adRequest2);
		 
		 mInterstitialAd.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	        }

	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	        }

	        @Override
	        public void onAdOpened() {
	        }

	        @Override
	        public void onAdLeftApplication() {
	        }

	        // Runs the action that the caller stored in adpage: 2 fetches the notification
	        // setting, 3 opens search, 4 opens chat, and 5 opens the inbox with the same extras as
	        // inboxclicked.
	        @Override
	        public void onAdClosed() {
	        	
	        	// Continue with the action that triggered the interstitial
	        	if(adpage==1){	

	            	Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
				    intent.putExtra("connected","0");
				    
	        	}else if(adpage==2){
	
	            	new getNotif().execute();
	        		
	        	} else if(adpage==3){

	    	    	new opensearch().execute(uid, username, iduser, "1");
	        		
	        	}else if(adpage==4){
	
	    	    	new openchat().execute(uid, username);
	
	        	}else if(adpage==5){
	
			    	Intent iv = new Intent(getApplicationContext(), Inboxlist.class);
			    	iv.putExtra("mIsPremium", 0+"");
			        iv.putExtra("getlangue", getlangue);
			        iv.putExtra("username", username);
			        iv.putExtra("iduser", iduser);
			        iv.putExtra("uid", uid);
			        iv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivityForResult(iv, 0);
			        layoutload.setVisibility(View.INVISIBLE);
	    	    	
	        	}
	        }
		 });
        
    }

    /**
     * Keeps a reference to the menu and inflates the menu resource matching getlangue, with
     * English for any unlisted code.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { 
    	
    	this.menu = menu;
        
        MenuInflater inflater = getMenuInflater();
    	
    	if(getlangue.equals("fr")){
        	
    		inflater.inflate(R.menu.main_fr, menu);
    		
    	} else if(getlangue.equals("ar")){
    	
    		inflater.inflate(R.menu.main_ar, menu);
    	
       	} else if(getlangue.equals("it")){
       		
       		inflater.inflate(R.menu.main_it, menu);
    	
       	} else if(getlangue.equals("es")){
    	
       		inflater.inflate(R.menu.main_es, menu);
    	
       	} else if(getlangue.equals("de")){
    	
       		inflater.inflate(R.menu.main_de, menu);
    	
       	}else {

    	    inflater.inflate(R.menu.main_en, menu);

    	}

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each handled item returns true. action_sub only breaks out of the switch and is the one path
     * that reaches the thread after it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up item calls the default back handling directly and skips the toast logic in
            // onBackPressed.
            case android.R.id.home:
            	super.onBackPressed();
                return true;
            case R.id.action_profile:

            	layoutload.setVisibility(View.VISIBLE);
            	new openmyprof().execute(iduser, username);
                return true;
           case R.id.action_about:

        	   	layoutload.setVisibility(View.VISIBLE);
        	   	
            	// The About screen gets the identity and language as extras. The overlay is hidden
            	// right after startActivity because no task is pending.
            	Intent iabout = new Intent(getApplicationContext(), about.class);
            	iabout.putExtra("iduser", iduser);
            	iabout.putExtra("uid", uid);
            	iabout.putExtra("getlangue", getlangue);
            	startActivity(iabout);
  
            	layoutload.setVisibility(View.INVISIBLE);
                return true;
           case R.id.action_chat:

        	   	layoutload.setVisibility(View.VISIBLE);
        	   	new openchat().execute(uid, username);
               	return true;
           case R.id.action_search:

        	   	layoutload.setVisibility(View.VISIBLE);
        	   	
		    	new opensearch().execute(uid, username, iduser, "1");
  
               	return true;
           case R.id.action_inbox:

        	   	layoutload.setVisibility(View.VISIBLE);
        	   	
		        Intent i = new Intent(getApplicationContext(), Inboxlist.class);
		        i.putExtra("mIsPremium", 0+"");
		        i.putExtra("getlangue", getlangue);
		        i.putExtra("username", username);
		        i.putExtra("iduser", iduser);
		        i.putExtra("uid", uid); 
		        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivityForResult(i, 0);
  	
		        layoutload.setVisibility(View.INVISIBLE);
               return true;
           case R.id.action_seen:

        	   	layoutload.setVisibility(View.VISIBLE);
        	   	
            	new openseen().execute(uid, username, iduser, "1");
  
               	return true;
           // Falls out of the switch to the simulated MENU key press below.
           case R.id.action_sub:
               	break;
            // Sign-out clears the session through logoutUser, opens LoginActivity with CLEAR_TOP
            // and finishes this screen.
            case R.id.action_signout:

               	userFunctions.logoutUser(getApplicationContext(), getlangue);
                
                Intent login = new Intent(getApplicationContext(), LoginActivity.class);
    	        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(login);
                finish();
                
                return true;
           case R.id.action_websearch:

        	   // When the interstitial is ready, the settings fetch is deferred to onAdClosed
        	   // through adpage 2; otherwise getNotif runs at once.
        	   if(mInterstitialAd.isLoaded()){
        		   adpage = 2;
		    		mInterstitialAd.show();
		    		return true;
        	   }
        	   new getNotif().execute();
               return true;
           default:
                return super.onOptionsItemSelected(item);
        }

        // Simulate a MENU key press off the UI thread
        new Thread(new Runnable() {
            // Instrumentation.sendKeyDownUpSync may not be called from the main thread, which is
            // why a separate thread is used; the method still returns true at once.
            public void run() {
                Instrumentation inst = new Instrumentation();
                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_MENU);
            }
        }).start();
        return true;
    }
    
	/**
	 * Logo click handler. Only iduser "1" gets the change-app dialog, and every other user gets no
	 * response.
	 */
	public void logoclick(View view){
		
        
        if(iduser.equals("1")){
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);

			builder.setTitle("Apps");
			builder.setMessage("Change app?");
			builder.setPositiveButton("Ok",
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	
			            	// Clears the stored app details while keeping the language, logs out,
			            	// and opens LoginActivity with the langset extra "1".
			            	dbHandler.updateApp("","",getlangue,"");
			                userFunctions.logoutUser(getApplicationContext(), getlangue);
			                
			                Intent login = new Intent(getApplicationContext(), LoginActivity.class);
					        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        login.putExtra("langset", "1");
					        startActivity(login);
			                finish();

			            }
			        });
			
			builder.show();
        }
        
	}
    
    /**
     * Layout click handler that runs openmyprof. The overlay is hidden once the profile screen has
     * started or an error dialog is shown.
     */
    public void profileclicked(View view){
    	
    	layoutload.setVisibility(View.VISIBLE);
    	new openmyprof().execute(iduser, username);
    	
    }
    
    public void aboutapp(View view){
    	
    	layoutload.setVisibility(View.VISIBLE);
    	
    	Intent iabout = new Intent(getApplicationContext(), about.class);
    	iabout.putExtra("iduser", iduser);
    	iabout.putExtra("uid", uid);
    	iabout.putExtra("getlangue", getlangue);
    	startActivity(iabout);
    	
    	layoutload.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Shows the overlay, then either defers the search to onAdClosed through adpage 3 or runs
     * opensearch now. The overlay stays up while the interstitial is on screen.
     */
    public void searchclicked(View view){
    	
    	layoutload.setVisibility(View.VISIBLE);
    	
    	if(mInterstitialAd.isLoaded()){
    		adpage = 3;
    		mInterstitialAd.show();
    	}else{
    		new opensearch().execute(uid, username, iduser, "1");
    	}
    	
    }
    
    public void chatclicked(View view){
    	
    	layoutload.setVisibility(View.VISIBLE);
    	
    	if(mInterstitialAd.isLoaded()){
    		adpage = 4;
    		mInterstitialAd.show();
    	}else{
    		new openchat().execute(uid, username);
    	}

    }
   
    /**
     * The inbox opens directly, or after the interstitial through adpage 5. Both paths pass
     * mIsPremium "0" and the same identity extras.
     */
    public void inboxclicked(View view){
    	
    	layoutload.setVisibility(View.VISIBLE);
    	
    	if(mInterstitialAd.isLoaded()){
    		adpage = 5;
    		mInterstitialAd.show();
    		layoutload.setVisibility(View.INVISIBLE);
    	}else{
	    	Intent iv = new Intent(getApplicationContext(), Inboxlist.class);
	    	iv.putExtra("mIsPremium", 0+"");
	        iv.putExtra("getlangue", getlangue);
	        iv.putExtra("username", username);
	        iv.putExtra("iduser", iduser);
	        iv.putExtra("uid", uid);
	        iv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivityForResult(iv, 0);
		
	        layoutload.setVisibility(View.INVISIBLE);
    	}

    }
    
    /**
     * Runs openfriends with "1" as the fourth argument; OpenProfilePics uses the same task with
     * "pics" instead.
     */
    public void friendsclicked(View view){
    	
    	layoutload.setVisibility(View.VISIBLE);
    	new openfriends().execute(uid, username, iduser, "1");
    	
    }
    
    public void visitorsclicked(View view){
    	
    	layoutload.setVisibility(View.VISIBLE);
    	new openseen().execute(uid, username, iduser, "1");
    	
    }
    
    /**
     * Starts Activities for a result with CLEAR_TOP. The overlay is left visible here and is
     * hidden by onResume when this screen comes back.
     */
    public void activitiesclicked(View view){
    	
    	layoutload.setVisibility(View.VISIBLE);
    	
    	Intent i = new Intent(getApplicationContext(), Activities.class);
        i.putExtra("username", username);
        i.putExtra("getlangue", getlangue);
        i.putExtra("iduser", iduser);
        i.putExtra("uid", uid); 
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, 0);
    }
    
    /**
     * Same pattern as activitiesclicked, for the Notifications screen; onResume hides the overlay
     * on return.
     */
    public void notifclicked(View view){
    	
    	layoutload.setVisibility(View.VISIBLE);
    	
    	Intent i = new Intent(getApplicationContext(), Notifications.class);
        i.putExtra("username", username);
        i.putExtra("getlangue", getlangue);
        i.putExtra("iduser", iduser);
        i.putExtra("uid", uid); 
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, 0);
    }
    
    /**
     * Only iduser "1" can open this; it runs openfriends with "pics" as the fourth argument.
     */
    public void OpenProfilePics(View view){
    	
    	if(iduser.equals("1")){
    		new openfriends().execute(uid, username, iduser, "pics");
    	}
    	
    }
    
    /**
     * Opens Assistance with the user's identity. As with the other startActivityForResult screens
     * here, onResume clears the overlay.
     */
    public void OpenAssistance(View view){
        
        layoutload.setVisibility(View.VISIBLE);

        
        Intent intent = new Intent(getApplicationContext(), Assistance.class);
        intent.putExtra("username", username);
        intent.putExtra("getlangue", getlangue);
        intent.putExtra("iduser", iduser);
        intent.putExtra("uid", uid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 0);

    }
    
    /**
     * Posts or replaces the single message notification with id 123 on channel "123". Tapping it
     * reopens this activity with CLEAR_TOP.
     */
    private void addNotification(String title, int num) {

        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the PendingIntent be used only once, and a new one is built on each
        // call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        mNotificationBuilder = new NotificationCompat.Builder(this, "123")
                .setSmallIcon(R.drawable.ic_home)
                .setContentTitle(title)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);

        // Only nonnegative counts are attached; loadnumber calls this only with a positive count.
        if(num>=0)
          mNotificationBuilder.setNumber(num);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0. Creating the same channel id again does
        // not add a second channel, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("123", title, NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
        }
        // Uses the same id 123 as the cancel call in loadnumber, so each update replaces the
        // previous notification instead of adding one.
        nm.notify(123, mNotificationBuilder.build());
    }

    /**
     * Static helper that cancels any notification id through the given context.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    void complain(String message) {
    	
        alert("Error: " + message);
        
    }
    
    /**
     * Reload button handler. It runs loadnumber through runOnUiThread, the thread where
     * AsyncTask.execute must be called.
     */
    public void reloadactivity(View view){

		runOnUiThread(new Runnable() {
		    public void run() {
		    	new loadnumber().execute();
		    }
		});

    	
    }
    
    DatabaseHandler dbHandler;

    /**
     * Message dialog with one neutral button labelled with the localised ok text; the button only
     * closes the dialog.
     */
    void alert(String message) {
    	
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(ok, null);
        bld.create().show();
        
    }
    
    /**
     * LocalBroadcastManager delivers only in-process broadcasts, and the filter matches the
     * registrationComplete action.
     */
    private void registerReceiver(){
        if(!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }
    
    /**
     * Returns true only when Play services report SUCCESS. A fixable problem shows the platform
     * error dialog and an unfixable one finishes the activity; both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
    
    /**
     * Stops the poll loop and unregisters the receiver while the activity is in the background.
     * finished also stops a poll already in flight from scheduling another tick in its
     * onPostExecute.
     */
    @Override
    protected void onPause() {

        finished = true;
        handler.removeCallbacks(runnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;

        super.onPause();
        
    }
    
	/**
	 * Re-enables polling and starts one poll right away; the onPostExecute of that poll schedules
	 * the next tick.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		finished = false;
		layoutload.setVisibility(View.INVISIBLE);

        registerReceiver();
		
        new loadnumber().execute();
		
	}
	
	/**
	 * Poll tick. While not finished, it starts loadnumber and reposts itself after 6 seconds; when
	 * finished, it only reposts after 10 seconds. onPreExecute clears older ticks first, so the
	 * 6-second repost and the 10-second one from onPostExecute are both cleared by the next tick.
	 */
	private Runnable runnable = new Runnable() {
	   @Override
	   public void run() {
		
		 if(!finished) {	

			 new loadnumber().execute();
			 handler.postDelayed(this, 6000);
		    
		 }else{ 
			 
			 handler.postDelayed(this, 10000);
		    
		 }

	    }
	};
	
	/**
	 * Fetches the chat contact list with up to four attempts. The er field of the first map is the
	 * status, and 0 opens Chat with the list as an extra.
	 */
	private class openchat extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
    	
    	@Override
		protected void onPreExecute() {
    		
    		layoutload.setVisibility(View.VISIBLE);
			
		}
    	
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {

	    	ArrayList<HashMap<String, String>> contactList = null;

			int i = 0;
			// Retries only while er is not 0, sleeping one second each time; after four failures
			// the last failed list is returned. contactList.get(0) requires getInfoForChat to
			// return a non-empty list.
			while(i<4){
				synchronized (this){
					
					contactList = userFunctions.getInfoForChat(getlangue, args[0], iduser);
					HashMap<String, String> map = contactList.get(0);
					
					if(Integer.parseInt(map.get("er"))!=0){
						
						SystemClock.sleep(1000);
						i++;
	                    continue;
						
					}
					
				}
				break;
			}
			
			return contactList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> contactList) {
			
	    	// er must parse as an integer, or parseInt throws NumberFormatException on the UI
	    	// thread.
	    	int internetco = Integer.parseInt(contactList.get(0).get("er"));
		        
	        if(internetco==0){
	        	
		    	Intent iv = new Intent(getApplicationContext(), Chat.class);
		    	iv.putExtra("mIsPremium", 0+"");
		        iv.putExtra("getlangue", getlangue);
		        iv.putExtra("username", username);
		        iv.putExtra("iduser", iduser);
		        iv.putExtra("uid", uid);
		        iv.putExtra("contactList", contactList);
		        iv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivityForResult(iv, 0);
	        	
		        layoutload.setVisibility(View.INVISIBLE);
	        
		    }else if(internetco==600){
		    	
		         // Status 600 shows the internetpb text under the title INTERNET.
		         AlertDialog.Builder informdialog = new AlertDialog.Builder(DashboardActivity.this);
		         informdialog.setIcon(R.drawable.next);
		         informdialog.setTitle("INTERNET");
		         informdialog.setMessage(internetpb);
         	 
		         informdialog.setPositiveButton(ok,
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,int which) {
                
                      }
		         });
                 
                   informdialog.show();
                   
                   layoutload.setVisibility(View.INVISIBLE);
		    	
		     } else {
		    	
		    	// Any other nonzero status shows a fixed English message instead of a localised
		    	// one.
		    	AlertDialog.Builder informdialog = new AlertDialog.Builder(DashboardActivity.this);
		    	informdialog.setIcon(R.drawable.next);
		    	informdialog.setTitle("PROBLEM");
		    	informdialog.setMessage("a problem occured, try again!");
		          
		    	informdialog.setPositiveButton(ok,
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,int which) {
                
                      }
		          });
                 
		    	informdialog.show();
		    	
		    	layoutload.setVisibility(View.INVISIBLE);
		    	
		    }
			
		}
    }

	/**
	 * Fetches a single integer through getNotif while a blocking progress dialog shows. A result
	 * of 0 or 1 goes to the settings screen as its notif extra, and other values give an error
	 * dialog.
	 */
	private class getNotif extends AsyncTask<String, Void, Integer> {
    	
    	/**
    	 * The dialog is built when the task object is constructed, so each run needs a new task;
    	 * an AsyncTask instance can execute only once anyway.
    	 */
    	private final ProgressDialog dialog = new ProgressDialog(DashboardActivity.this);

		@Override
		protected void onPreExecute() {
			
			dialog.setMessage(pleasewaitc);
			dialog.setCancelable(false);
			dialog.show();
			
		}

		@Override
		protected Integer doInBackground(String... args) {

			// Replaces the shared userFunctions field from the background thread, so later calls
			// on the UI thread use this new instance.
			userFunctions = new UserFunctions();
			int toreturn = 900;
			int i = 0;
			
			while(i<4){
				
				synchronized (this){
	
					toreturn = userFunctions.getNotif(uid, iduser);
					
					// 900, 1000 and 600 are retried, and any other value ends the loop. Example:
					// 600 four times in a row returns 600, which then shows internetpb under the
					// title Error.
					if(toreturn==900||toreturn==1000||toreturn==600){
						
						SystemClock.sleep(1000);
						i++;
	                    continue;
						
					}
				}
				break;
			}
			
			return toreturn;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
            
            // The dialog is not cancelable, so it is normally still showing; the result is acted
            // on only while it is.
            if (dialog.isShowing()) {
            	
                dialog.dismiss();
            
                // Only 0 and 1 count as success, and the value is forwarded as a String extra.
                if(result==0||result==1){
            	    
                	Intent settings = new Intent(getApplicationContext(), settings.class);
                	settings.putExtra("notif", ""+result);
                	settings.putExtra("username", ""+username);
                	settings.putExtra("getlangue", getlangue);
                    startActivity(settings);
                    
                    // The dashboard closes once settings has been started.
                    finish();

                }else{
                	  
                	AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
		        		builder.setIcon(R.drawable.next);
		                // Title and message by code: 600 gives Error with internetpb, 500
		                // exception, 50 serverpb, and anything else internetpb.
		                if(result==600){
		                    builder.setTitle("Error");
		                    builder.setMessage(internetpb);
		                }else if(result==500){
		                    builder.setTitle("INTERNET");
		                    builder.setMessage(exception);
		                }else if(result==50){
		                    builder.setTitle("INTERNET");
		                    builder.setMessage(serverpb);
		                }else{
		                    builder.setTitle("INTERNET");
		                    builder.setMessage(internetpb);
		                }
		                
		                builder.setNegativeButton(ok,
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		
		                        	
		                        }
		                
			            });
			            builder.create();
			            builder.show();
                    
                }
                
                
            }
			
		}
    }
	
	/**
	 * Fetches the first search results with args uid, username, iduser and "1", then opens
	 * Searchlist on success or shows a dialog by code.
	 */
	private class opensearch extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
    	
    	@Override
		protected void onPreExecute() {
    		
    		layoutload.setVisibility(View.VISIBLE);
			
		}
    	
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {

	    	ArrayList<HashMap<String, String>> contactList = null;

			int i = 0;
			while(i<4){
				synchronized (this){
					
					contactList = userFunctions.getInfoForSearch(getlangue, args[0], args[1], args[2], args[3]);
					HashMap<String, String> map = contactList.get(0);
					
					// Codes 0 and 100 end the loop at once. Every other code, 3 included, is
					// retried up to four times before it is returned.
					if(Integer.parseInt(map.get("er"))!=0&&Integer.parseInt(map.get("er"))!=100){
						
	                    SystemClock.sleep(1000);
						i++;
						continue;

					}
					
				}
				break;
			}
			
			return contactList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> contactList) {
			
	    	// er is kept as a String here and parsed again in each comparison.
	    	String internetco = contactList.get(0).get("er");
		        
	        if(Integer.parseInt(internetco)==0){
	        	
	        	// nbPage from the first map is forwarded to Searchlist as a String extra, together
	        	// with the whole list.
	        	String nbPage = contactList.get(0).get("nbPage");
	        	
		    	Intent iv = new Intent(getApplicationContext(), Searchlist.class);
		    	iv.putExtra("filtered", "0");
	            iv.putExtra("username", username);
	            iv.putExtra("iduser", iduser);
	            iv.putExtra("uid", uid);
	            iv.putExtra("getlangue", getlangue);
	            iv.putExtra("nbPage", nbPage);
	            iv.putExtra("contactList", contactList);
	            iv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivityForResult(iv, 0);
		        
		        layoutload.setVisibility(View.INVISIBLE);
	        
		    }else{
		    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
		        builder.setIcon(R.drawable.next);
		            	
		        // 100 shows dataerror, 500 exception, 50 serverpb, 3 emptyfolder, and anything
		        // else internetpb; the dialog's button only closes it.
		        if(Integer.parseInt(internetco)==100){
		            	
		           	builder.setTitle("Error");
		           	builder.setMessage(dataerror);
		           	
		        }else if(Integer.parseInt(internetco)==500){
		            	
		           	builder.setTitle("INTERNET");
		           	builder.setMessage(exception);
		            	
		        }else if(Integer.parseInt(internetco)==50){
		            	
		           	builder.setTitle("INTERNET");
		            builder.setMessage(serverpb);
		            	
		        }else if(Integer.parseInt(internetco)==3){
		            	
		           	builder.setTitle("EMPTY FOLDER");
		            builder.setMessage(emptyfolder);

		        }else{
		           	builder.setTitle("INTERNET");
			        builder.setMessage(internetpb);
		        }
		            
		        builder.setPositiveButton(ok,
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		            
		                }

		        });
			
				builder.show();
			
				layoutload.setVisibility(View.INVISIBLE);
		    	
		    }
			
		}
    }
    
	/**
	 * Fetches the visitors list. Codes 0 and 3 end the retry loop, so an empty result is reported
	 * at once rather than after four attempts.
	 */
	private class openseen extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
    	
    	@Override
		protected void onPreExecute() {
    		
    		layoutload.setVisibility(View.VISIBLE);
			
		}
    	
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {

	    	ArrayList<HashMap<String, String>> contactList = null;

			int i = 0;
			while(i<4){
				synchronized (this){
					
					contactList = userFunctions.getInfoForSeen(getlangue, args[0], args[1], args[2], args[3]);
					HashMap<String, String> map = contactList.get(0);
					
					// Any code other than 0 or 3 is retried, with a one-second sleep between
					// attempts.
					if(Integer.parseInt(map.get("er"))!=0&&Integer.parseInt(map.get("er"))!=3){
						
	                    SystemClock.sleep(1000);
						i++;
	                    continue;
						
					}
					
				}
				break;
			}
			
			return contactList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> contactList) {
			
	    	String internetco = contactList.get(0).get("er");
		        
	        if(Integer.parseInt(internetco)==0){
	        	
	        	// The first map's l value is forwarded to Seenlist as longue.
	        	String longue = contactList.get(0).get("l");
	        	
		    	Intent iv = new Intent(getApplicationContext(), Seenlist.class);
	            iv.putExtra("username", username);
	            iv.putExtra("iduser", iduser);
	            iv.putExtra("uid", uid);
	            iv.putExtra("longue", longue);
	            iv.putExtra("getlangue", getlangue);
	            iv.putExtra("contactList", contactList);
	            iv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivityForResult(iv, 0);
		        
		        layoutload.setVisibility(View.INVISIBLE);
	        
		    }else{
		    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
		        builder.setIcon(R.drawable.next);
		            	
		        if(Integer.parseInt(internetco)==100){
		            	
		           	builder.setTitle("Error");
		           	builder.setMessage(dataerror);
		           	
		        }else if(Integer.parseInt(internetco)==500){
		            	
		           	builder.setTitle("INTERNET");
		           	builder.setMessage(exception);
		            	
		        }else if(Integer.parseInt(internetco)==50){
		            	
		           	builder.setTitle("INTERNET");
		            builder.setMessage(serverpb);
		            	
		        }else if(Integer.parseInt(internetco)==3){
		            	
		           	builder.setTitle("EMPTY FOLDER");
		            builder.setMessage(emptyfolder);

		        }else{
		           	builder.setTitle("INTERNET");
			        builder.setMessage(internetpb);
		        }
		            
		        builder.setPositiveButton(ok,
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		            
		                }

		        });
			
				builder.show();
			
				layoutload.setVisibility(View.INVISIBLE);
		    	
		    }
			
		}
    }
	
	/**
	 * Loads the user's own profile. The execute arguments are ignored, and the uid and iduser
	 * fields are used instead.
	 */
	private class openmyprof extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
    	
    	@Override
		protected void onPreExecute() {
    		
    		layoutload.setVisibility(View.VISIBLE);
			
		}
    	
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {

	    	ArrayList<HashMap<String, String>> contactList = null;

			int i = 0;
			while(i<4){
				synchronized (this){
					
					contactList = userFunctions.getInfoMyProfile(getlangue, uid, iduser);
					HashMap<String, String> map = contactList.get(0);
					
					if(Integer.parseInt(map.get("er"))!=0){
						
						SystemClock.sleep(1000);
						i++;
	                    continue;
						
					}
					
				}
				break;
			}
			
			return contactList;
			
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> contactList) {
			
			// On success, each listed profile field from the first map is copied into a MyProfile
			// extra under the same key; a missing key just yields a null extra.
			HashMap<String, String> map = contactList.get(0);

	    	String internetco = map.get("er");
		        
	        if(Integer.parseInt(internetco)==0){
	        	
	        	String photopath = map.get("photo");
			        
				String email = map.get("email");
		    	String job = map.get("job");
		    	String lookingfor = map.get("lookingfor");
		    	String actualrel = map.get("actualrel");
		    	String annonce = map.get("annonce");
		    	String registered = map.get("registered");
		    	String yeux = map.get("yeux");
		    	String cheuveux = map.get("cheuveux");
		    	String physique = map.get("physique");
		    	String demenage = map.get("demenage");
		    	String fumeur = map.get("fumeur");
		    	String aenfants = map.get("aenfants");
		    	String veuenfants = map.get("veuenfants");
		    	String religion = map.get("religion");
		    	String country = map.get("country");
		    	String age1 = map.get("age1");
		    	String rating = map.get("rating");
		    	
		    	String livingin = map.get("livingin");
		    	String livinginc = map.get("livinginc");
	        	
		    	Intent i = new Intent(getApplicationContext(), MyProfile.class);
                i.putExtra("username", username);
                i.putExtra("iduser", iduser);
                i.putExtra("uid", uid);
                i.putExtra("email", email);
                i.putExtra("photo", photopath);
                i.putExtra("livingin", livingin);
                i.putExtra("livinginc", livinginc);
                i.putExtra("job", job);
                i.putExtra("lookingfor", lookingfor);
                i.putExtra("actualrel", actualrel);
                i.putExtra("annonce", annonce);
                i.putExtra("registered", registered);
                i.putExtra("yeux", yeux);
                i.putExtra("cheuveux", cheuveux);
                i.putExtra("physique", physique);
                i.putExtra("demenage", demenage);
                i.putExtra("fumeur", fumeur);
                i.putExtra("aenfants", aenfants);
                i.putExtra("veuenfants", veuenfants);
                i.putExtra("religion", religion);
                i.putExtra("country", country);
                i.putExtra("age1", age1);
                i.putExtra("rating", rating);
                i.putExtra("getlangue", getlangue);
			    startActivity(i); 
		        
		    	layoutload.setVisibility(View.INVISIBLE);
	        
		    }else{
		    	
		    	// The error dialog has both ok and cancel buttons, each of which only closes it.
		    	// Code 3 has no branch here, so it falls to internetpb.
		    	AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
		        builder.setIcon(R.drawable.next);
		        
		        if(Integer.parseInt(internetco)==100){
		            
           			builder.setTitle("Error");
           			builder.setMessage(dataerror);
           			
           		}else if(Integer.parseInt(internetco)==500){
           			
           			builder.setTitle("INTERNET");
           			builder.setMessage(exception);
           			
           		}else if(Integer.parseInt(internetco)==50){
           			
           			builder.setTitle("INTERNET");
           			builder.setMessage(serverpb);
           			
           		}else{
           			builder.setTitle("INTERNET");
		            builder.setMessage(internetpb);
           		}
		            
		        builder.setPositiveButton(ok,
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		            
		                }

		        });
			        
			    builder.setNegativeButton(cancel,
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                
			            	
			            	
			            }
		        });
			        
			    builder.create();
			    builder.show();
			            
			    layoutload.setVisibility(View.INVISIBLE);
		    	
		    }
		}
	}
		
	/**
	 * Loads the friends list (fourth argument "1") or the picture list ("pics"). In this task
	 * success is er 1, not 0.
	 */
	private class openfriends extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		    	
		@Override
		protected void onPreExecute() {
		    		
		    layoutload.setVisibility(View.VISIBLE);
				
		}
		    	
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
	
		    ArrayList<HashMap<String, String>> contactList = null;
	
			int i = 0;
			while(i<4){
				synchronized (this){
					
					contactList = userFunctions.getFriends(getlangue, args[0], args[1], args[2], args[3]);
					HashMap<String, String> map = contactList.get(0);
					
					// Codes 1, 2 and 4 end the loop, and any other code is retried up to four
					// times.
					if(Integer.parseInt(map.get("er"))!=1&&Integer.parseInt(map.get("er"))!=2&&Integer.parseInt(map.get("er"))!=4){
						
						SystemClock.sleep(1000);
						i++;
			            continue;
						
					}
					
				}
				break;
			}
				
			return contactList;
			
		}
				
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> contactList) {
					
		    String internetco = contactList.get(0).get("er");
				        
		    // Code 1 opens Friendslist with the list and the l value, and code 4 shows the
		    // empty-folder dialog.
		    if(Integer.parseInt(internetco)==1){
			        	
		        String longue = contactList.get(0).get("l");
			        	
			    Intent iv = new Intent(getApplicationContext(), Friendslist.class);
			    iv.putExtra("username", username);
				iv.putExtra("iduser", iduser);
				iv.putExtra("uid", uid);
				iv.putExtra("longue", longue);
				iv.putExtra("getlangue", getlangue);
				iv.putExtra("contactList", contactList);
				iv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivityForResult(iv, 0);
			        
		        layoutload.setVisibility(View.INVISIBLE);
			        
		    }else if(Integer.parseInt(internetco)==4){
			            	
			        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
			        builder.setIcon(R.drawable.next);
			        builder.setTitle("EMPTY FOLDER");
			        builder.setMessage(emptyfolder);
			        builder.setPositiveButton(ok,
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			            
			                }

			        });
			        
			        builder.show();
			        
			        layoutload.setVisibility(View.INVISIBLE);
			            
		    }else{
			        	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
				builder.setIcon(R.drawable.next);
			            	
			    // Code 2 matches none of these branches, so it shows internetpb. Example: er 2 on
			    // the first attempt returns at once and reaches the final else.
			    if(Integer.parseInt(internetco)==100){
			            	
	           		builder.setTitle("Error");
	        		builder.setMessage(dataerror);
	            	
	        	}else if(Integer.parseInt(internetco)==500){
	            	
	        		builder.setTitle("INTERNET");
	        		builder.setMessage(exception);
	            	
	        	}else if(Integer.parseInt(internetco)==50){
	            	
	        		builder.setTitle("INTERNET");
	        		builder.setMessage(serverpb);
	            	
	        	}else if(Integer.parseInt(internetco)==3){
	            	
	        		builder.setTitle("EMPTY FOLDER");
	        		builder.setMessage(emptyfolder);
	            	
	        	}else{
	        		builder.setTitle("INTERNET");
	            	builder.setMessage(internetpb);
	        	}
			            
			    builder.setPositiveButton(ok,
			          new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			            
			                }

			    });
				
				builder.show();
				
				layoutload.setVisibility(View.INVISIBLE);
				
		    }
				
		}

	}

}
