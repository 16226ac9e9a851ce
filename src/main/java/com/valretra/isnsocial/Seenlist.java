/*
 * Shows a paged grid of the people who last looked at the user's profile, and lets the user page
 * through it, open a visitor's profile, or jump to their own profile, search, chat or inbox. The
 * first page and the user's identity come from the launching intent. Each AsyncTask class calls
 * one UserFunctions method up to four times, one second apart, until the first map of the result
 * carries an accepted "er" code. Its onPostExecute then either starts the next screen with the
 * result as extras or shows an alert picked by that code. The fields page, longue and backnext are
 * shared by the Next and Previous buttons and nextpage: a button changes page before the task
 * starts, and nextpage reads it and restores it when the fetch fails.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs the intent extras getlangue, username, iduser, uid, a numeric longue and a serializable
 * contactList. The identity strings are passed on unchanged to the profile, search, chat and inbox
 * screens and to the UserFunctions calls.
 */
public class Seenlist extends Activity {
	/**
	 * Holds the visitor cells. Its adapter and item click listener are replaced on every
	 * successful page load, by PopulateList2, PopulateList or nextpage.
	 */
	GridView gridview;
	
	private static final String TAG_LASTSEEN = "lastseen";
	/**
	 * Keys under which fetchSeenPage stores each row. TAG_ID holds the photo key chosen there and
	 * TAG_IDCHAT holds the visitor's numeric id.
	 */
	private static final String TAG_ID = "id";
	private static final String TAG_IDCHAT = "idchat";
	private static final String TAG_USER = "usernamei";
	private static final String TAG_AGE = "age";
	private static final String TAG_COUNTRY = "country";
	private static final String TAG_LONGUEUR = "pgnb";
	
	/**
	 * The "results" object of the last reply read by fetchSeenPage, kept between its parsing
	 * steps.
	 */
	JSONObject contacts = null;
	private TextView lblName;
	private TextView thetitle;
	/**
	 * page is the 1-based page on screen and the one nextpage requests. longue is the entry count:
	 * Next only starts a request while it is positive. backnext records the last button pressed (0
	 * none, 1 Next, 2 Previous) so that nextpage can undo a failed page change.
	 */
	private int page,longue,backnext;
	/**
	 * Copied from the intent in onCreate. They are sent with every server call and forwarded to
	 * the screens this activity opens.
	 */
	private String getlangue,username,iduser,uid;
	Button next,previous;		
	UserFunctions userFunction;
	ImageView internet;
	
	ProgressBar progressBar1;
	seenAdapter adapter;
    private AdView mAdView;
    RelativeLayout adsrel;
	
	/**
	 * Localized texts chosen once in onCreate from getlangue and used by every alert built later.
	 * Some alert titles stay as English literals.
	 */
	String cancel,yes,no,pleasewaitc,serverpb,exception,internetpb,ok,dataerror,emptyfolder,lastpage,firstpage;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On releases older than ECLAIR_MR1, a back key press that is not a repeat is routed to
		// onBackPressed here. Either way the event then goes on to the superclass.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1){
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	        	 onBackPressed();
	        }
		}
	    return super.onKeyDown(keyCode, event);
	}
	 @Override
	 public void onBackPressed() {
		    super.onBackPressed();
	}
	 
	 
	 
	/**
	 * The steps run in this order: inflate the layout, find the views, read the extras, show the
	 * list handed over, pick the language strings, wire the paging buttons, then load the banner
	 * ad.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)	 {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.seenlist);
    	
    	thetitle = (TextView) findViewById(R.id.thetitle);
		thetitle.setText("Last visitors");
    	backnext = 0;
    	gridview = (GridView) findViewById(R.id.gridview);
        progressBar1 =(ProgressBar) findViewById(R.id.activityv);
        progressBar1.setVisibility(View.INVISIBLE);
        // A new instance starts with page 0, so the first page is numbered 1.
        if (page == 0){page = 1;}
    	Intent intent = getIntent();
    	getlangue = intent.getStringExtra("getlangue");
    	username = intent.getStringExtra("username");
    	iduser = intent.getStringExtra("iduser");
    	uid = intent.getStringExtra("uid");
    	// Integer.parseInt throws NumberFormatException when the extra is missing or not a number,
    	// which ends onCreate.
    	longue = Integer.parseInt(intent.getStringExtra("longue")); 
    	    	
        lblName = (TextView)findViewById(R.id.pgnb);
        // nextpage later reads this label back to recover the page number when the server reports
        // that a page does not exist.
        lblName.setText(""+page);
        
        @SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> contactList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("contactList");
        // Created before PopulateList2 because that method may start nextpage at once, and
        // nextpage's background thread calls userFunction.
        userFunction = new UserFunctions();
        PopulateList2(contactList);
        
        // getlangue must not be null, since equals is called on it. "fr" and "ar" pick their
        // string sets, and any other value falls back to the English set.
        if (getlangue.equals("fr")){
			cancel=getString(R.string.cancel_fr);
			yes=getString(R.string.yes_fr);
			no=getString(R.string.no_fr);
			pleasewaitc=getString(R.string.pleasewait_content_fr);
			serverpb=getString(R.string.serverpb_fr);
			exception=getString(R.string.exception_fr);
			internetpb=getString(R.string.internetpb_fr);
			ok=getString(R.string.ok_fr);
			dataerror=getString(R.string.dataerror_fr);
			emptyfolder=getString(R.string.emptyfolder_fr);
			lastpage=getString(R.string.lastpage_fr);
			firstpage=getString(R.string.firstpage_fr);
		}
		else if (getlangue.equals("ar")){
			cancel=getString(R.string.cancel_ar);
			yes=getString(R.string.yes_ar);
			no=getString(R.string.no_ar);
			pleasewaitc=getString(R.string.pleasewait_content_ar);
			serverpb=getString(R.string.serverpb_ar);
			exception=getString(R.string.exception_ar);
			internetpb=getString(R.string.internetpb_ar);
			ok=getString(R.string.ok_ar);
			dataerror=getString(R.string.dataerror_ar);
			emptyfolder=getString(R.string.emptyfolder_ar);
			lastpage=getString(R.string.lastpage_ar);
			firstpage=getString(R.string.firstpage_ar);
		}
		else {
			cancel=getString(R.string.cancel_en);
			yes=getString(R.string.yes_en);
			no=getString(R.string.no_en);
			pleasewaitc=getString(R.string.pleasewait_content_en);
			serverpb=getString(R.string.serverpb_en);
			exception=getString(R.string.exception_en);
			internetpb=getString(R.string.internetpb_en);
			ok=getString(R.string.ok_en);
			dataerror=getString(R.string.dataerror_en);
			emptyfolder=getString(R.string.emptyfolder_en);
			lastpage=getString(R.string.lastpage_en);
			firstpage=getString(R.string.firstpage_en);
		}
        
        next = (Button)findViewById(R.id.next) ;
    	// Next raises page before the request starts and sets backnext to 1, so a failed fetch can
    	// step back. Example: on page 2, Next sets page to 3 and nextpage requests 3; if the
    	// network fails, page returns to 2.
    	next.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View arg0) {
    			// longue comes from the intent and is updated only by fetchSeenPage. nextpage does not
    			// change it, so this check uses the count from the last full load.
    			if (longue>0){
    				page+=1;
					backnext = 1;
    				new nextpage().execute();
    			}else{
    				// Reached when longue is 0 or less. Only the dialog is shown; page and
    				// backnext stay unchanged, and OK just closes it.
    				AlertDialog.Builder nextalert = new AlertDialog.Builder(Seenlist.this);
        			nextalert.setIcon(R.drawable.next);
        			nextalert.setTitle("Last page");
        			nextalert.setMessage(lastpage);
        			nextalert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {}
        			});
        			nextalert.show();
    			}
    		}
    	});
        
        previous = (Button)findViewById(R.id.previous) ;
    	previous.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View arg0) {
    			// backnext is set to 2 before the range check, so it is also set when only the
    			// first-page alert appears.
    			backnext = 2;
    			// The test amounts to page >= 2. Example: on page 2, Previous sets page to 1 and
    			// fetches it; on page 1, the first-page alert is shown instead.
    			if ((page - 1)-1>=0){	
    				page-=1;
    				new nextpage().execute();
    			}else{
    				AlertDialog.Builder nextalert = new AlertDialog.Builder(Seenlist.this);
        			nextalert.setIcon(R.drawable.next);
        			nextalert.setTitle("First page");
        			nextalert.setMessage(firstpage);
        			nextalert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {}
        			});
        			nextalert.show();
    			}			
    		}
    	});
        
        
        
        adsrel = (RelativeLayout) findViewById(R.id.adsrel);
        final AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.adsBannerId));
        // Gets the ad view defined in the layout.
        mAdView = (AdView) findViewById(R.id.adView);

        // The request and the listener below apply to the AdView from the layout, found by
        // R.id.adView.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
  
            @Override
            public void onAdClosed() {
            	// When the ad is closed, its container adsrel shrinks to 5 pixels tall and keeps
            	// its current width, which frees the space for the grid.
            	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adsrel.getLayoutParams();
            	params.height = 5;
            	params.width = adsrel.getWidth();
            	adsrel.setLayoutParams(params);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            	// A failed ad load shrinks the container the same way as onAdClosed, so an empty
            	// banner slot does not stay on screen.
            	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adsrel.getLayoutParams();
            	params.height = 5;
            	params.width = adsrel.getWidth();
            	adsrel.setLayoutParams(params);
            }

            @Override
            public void onAdLeftApplication() {
                
            }

            @Override
            public void onAdOpened() {
                
            }

            @Override
            public void onAdLoaded() {

            }
        });
	 }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// The menu resource is picked by the same language rule as the strings in onCreate, with
		// English as the fallback.
		MenuInflater inflater = getMenuInflater();
		if (getlangue.equals("fr")){
			inflater.inflate(R.menu.mainback_fr, menu);
		}else if (getlangue.equals("ar")){
			inflater.inflate(R.menu.mainback_ar, menu);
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
		int id = item.getItemId();
		switch (id) {
			// Home opens DashboardActivity with itemsel "100" and finishes this screen. The
			// toolbar's previous item behaves like the back key.
			case R.id.action_home:
				Intent mainScreen = new Intent(getApplicationContext(), DashboardActivity.class);
				mainScreen.putExtra("itemsel","100");
				startActivity(mainScreen);
				finish();
				return true;
	
			case R.id.action_previous:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The list handed over in the intent must be non-null, and its first map must hold a numeric
	 * "er". A value of 600 marks a list built while offline, so a fresh fetch is made in the
	 * background (nextpage) instead of showing it.
	 */
	private void PopulateList2(ArrayList<HashMap<String, String>> contactList) {
		int errorpp = Integer.parseInt(contactList.get(0).get("er"));
		if (errorpp==600){
			new nextpage().execute();
		}else{
	        // On a tap, the listener reads the hidden texts of the tapped cell's views with ids
	        // ilotr, usernamei and photo. It passes them in that order to openprofile, whose
	        // doInBackground hands them to getInfoProfile as keys[0], keys[1] and keys[2].
	        gridview = (GridView) findViewById(R.id.gridview);
	        adapter = new seenAdapter(this, contactList,getlangue);
	        gridview.setAdapter(adapter);        
	        
	        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        		TextView ilotr = ((TextView) v.findViewById(R.id.ilotr));
	        		String ilotrT = ilotr.getText().toString();
	        		TextView usernamei = ((TextView) v.findViewById(R.id.usernamei));
	        		String usernameT = usernamei.getText().toString();
	        		TextView photo = ((TextView) v.findViewById(R.id.photo));
	        		String photoT = photo.getText().toString();
	        		new openprofile().execute(ilotrT,usernameT,photoT);
	           }
	    	});  
		}
	}

	/**
	 * Loads the current page on the calling thread. When the first entry is marked 600, the fetch
	 * is made again in the background (nextpage).
	 */
	private void PopulateList() {			
	        gridview = (GridView) findViewById(R.id.gridview);
	        // Runs the network request on the calling thread. fetchSeenPage may also overwrite
	        // page and longue from the reply.
	        ArrayList<HashMap<String, String>> contactList = fetchSeenPage(uid,username,iduser,""+page);
			if (Integer.parseInt(contactList.get(0).get("er"))==600){
				new nextpage().execute();
			}else{
		        adapter = new seenAdapter(this, contactList,getlangue);
		        gridview.setAdapter(adapter);
		        
		        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		        		TextView ilotr = ((TextView) v.findViewById(R.id.ilotr));
		        		String ilotrT = ilotr.getText().toString();
		        		TextView usernamei = ((TextView) v.findViewById(R.id.usernamei));
		        		String usernameT = usernamei.getText().toString();
		        		TextView photo = ((TextView) v.findViewById(R.id.photo));
		        		String photoT = photo.getText().toString();
		        		new openprofile().execute(ilotrT,usernameT,photoT);
		           }
		    	});  
			}  
	 }
	 
	 /**
	  * Builds one map per visitor from the reply to rempliseen for page p1, with "er" set to "0"
	  * in each map. When the server cannot be reached or the reply cannot be read, it returns a
	  * single map with "er" set to "600". A reply whose "er" is not 0, or whose longue is 0 or
	  * less, gives an empty list.
	  */
	 private ArrayList<HashMap<String, String>> fetchSeenPage(String u,String un,String id,String p1) {
		 	ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
			internet = (ImageView)findViewById(R.id.internet);
			lblName = (TextView)findViewById(R.id.pgnb);	
			UserFunctions functions = new UserFunctions();
			
			// Reachability is checked first, so no request is sent when the device is offline.
			if(userFunction.isreachible()){
				
				JSONObject json = functions.rempliseen(getlangue,u,un,id,p1);
				
				try {
					String er = json.getString("er");
					if (er != null){
						int errornb = Integer.parseInt(er);
						if(errornb==0){
							contacts = json.getJSONObject("results");
							// longue and page are taken from the reply. The Next button then uses
							// this count, and the label shows the page number the server returned.
							longue = Integer.parseInt(json.getString("longue"));
							page = Integer.parseInt(json.getString("page"));
							lblName.setText(""+page);
							// The reply has two shapes. With more than one entry, each field of
							// "results" is an array indexed by entry. With exactly one, the same
							// keys hold single values, and the last-seen time comes from "ls"
							// instead of "q".
							if (longue>1){
								// The arrays are sized by longue and filled up to the length of
								// each JSON array. The row loop below then reads indexes 0 to
								// longue-1.
								int[] iLotr = new int[longue];
								int[] age = new int[longue];
								int[] sexe = new int[longue];
								int[] pp = new int[longue];
								String[] usernamei = new String[longue];
								String[] country = new String[longue];
								String[] lastseen = new String[longue];
								
								JSONArray iLotrD = contacts.getJSONArray("iv");
								for (int i=0;i<iLotrD.length();i++){
									iLotr[i] = (Integer.parseInt(iLotrD.getString(i)));
								}
								
								JSONArray ageD = contacts.getJSONArray("a");
								for (int i=0;i<ageD.length();i++){
									age[i] = (Integer.parseInt(ageD.getString(i)));
								}
								
								JSONArray sexeD = contacts.getJSONArray("se");
								for (int i=0;i<sexeD.length();i++){
									sexe[i] = (Integer.parseInt(sexeD.getString(i)));
								}
								
								JSONArray pphotoD = contacts.getJSONArray("p");
								for (int i=0;i<pphotoD.length();i++){
									pp[i] = (Integer.parseInt(pphotoD.getString(i)));
								}
								
								JSONArray lastseenD = contacts.getJSONArray("q");
								for (int i=0;i<lastseenD.length();i++){
									lastseen[i] = lastseenD.getString(i);
								}
								
								JSONArray usernameiD = contacts.getJSONArray("u");
								for (int i=0;i<usernameiD.length();i++){
									 usernamei[i] = usernameiD.getString(i);
								}
								
								JSONArray countryD = contacts.getJSONArray("co");
								for (int i=0;i<countryD.length();i++){
									 country[i] = countryD.getString(i);
								}						
								
								for (int i=0;i<longue;i++){
									int oIlotr = iLotr[i],oAge = age[i],oSex = sexe[i],oPph = pp[i];
									String oUsername = usernamei[i],oCountry = country[i],olastSeen = lastseen[i];
	
									HashMap<String, String> map = new HashMap<String, String>();
									// The photo key: with no photo (p is 0) it is "1" when se is 1
									// and "2" otherwise; with a photo it is the username. Example:
									// p=0, se=2 gives "2"; p=1 with username "sam" gives "sam".
									String idd = "";
									if (oPph==0){
										if (oSex==1){idd = "1";}else{idd = "2";}
									}else{idd = oUsername;}
									// Each row carries "er" set to "0" so that the check on the
									// first map in PopulateList passes, and "l" carries the page's
									// entry count.
									map.put("er", "0");
									map.put("l", ""+longue);
									map.put("q", olastSeen);
									map.put(TAG_USER, oUsername);
									// The age is stored as text with " ans" appended, so 25
									// becomes "25 ans".
									map.put(TAG_AGE, oAge+" ans");
									map.put(TAG_COUNTRY, oCountry);
									map.put(TAG_ID, ""+idd);
									map.put(TAG_IDCHAT, ""+oIlotr);

									contactList.add(map);
								}
							}else if (longue==1){					
								String ilotr = contacts.getString("iv");
								String photo = contacts.getString("p");
								String sexe = contacts.getString("se");
								String age = contacts.getString("a");
								String username = contacts.getString("u"); 
								String country = contacts.getString("co");
								String lastseen = contacts.getString("ls");
								
								int oIlotr = Integer.parseInt(ilotr),oPph = Integer.parseInt(photo),oSex = Integer.parseInt(sexe),oAge = Integer.parseInt(age);
								String idd = "";
								String oUsername=username,oCountry=country,olastSeen = lastseen;
								HashMap<String, String> map = new HashMap<String, String>();
								if (oPph==0){
									if (oSex==1){idd = "1";}else{idd = "2";}
								}else{idd = oUsername;}
								
								map.put("er", "0");
								map.put("q", olastSeen);
								map.put("l", ""+longue);
								map.put(TAG_USER, oUsername);
								map.put(TAG_AGE, oAge+" ans");
								map.put(TAG_COUNTRY, oCountry);
								map.put(TAG_ID, ""+idd);
								map.put(TAG_IDCHAT, ""+oIlotr);
						
								contactList.add(map);
							}
						}
					}
				} catch (JSONException e) {
					// An unreadable reply is marked 600, so that PopulateList fetches the page again.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("er", "600");
					// The error map is put at index 0, so get(0) finds it even when some rows were
					// added before the exception.
					contactList.add(0, map);
				}
				// The connected icon is set whenever the server was reachable, whether or not the
				// reply held data.
				internet.setImageResource(R.drawable.connected);
			}else{
				// Offline case: a single map with "er" set to "600" tells PopulateList to retry in
				// the background.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("er", "600");
				contactList.add(map);						
			}
		  return contactList;
	 }
	 
	//////////// MY PROFILE	
	public void profileclicked(View v){
		// The arguments given to execute are not read. openmyprof uses the fields uid and iduser
		// directly.
		progressBar1.setVisibility(View.VISIBLE);
		new openmyprof().execute(iduser,username);
	}
	
	private class openmyprof extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... keys) {
			ArrayList<HashMap<String, String>> res = null; int i = 0;
			// up to 4 attempts, one second apart
			while (i<4){
				synchronized (this){
					res =userFunction.getInfoMyProfile(getlangue,uid,iduser);
					// Only a code of 0 ends the attempts early. After four failures the last
					// result is returned, and onPostExecute shows the matching alert.
					int er = Integer.parseInt(res.get(0).get("er"));
					if (er == 0)
						return res;
					SystemClock.sleep(1000);
					i++;
				}
			}
			return res;
		}
		//When we invoke the asyncTask the first method that is invoked is onPreExecute
		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(View.VISIBLE);
		}
		//the second method that is invoked is onPostExecute(Result)
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> res) {
			// Assumes getInfoMyProfile returns a non-empty list with a numeric "er" in its first
			// map.
			HashMap<String, String> map = res.get(0);
			String er = map.get("er");

			// On success, the profile fields from the first map go to MyProfile as extras,
			// together with this user's identity and language.
			if(Integer.parseInt(er)==0){
		        String photo = map.get("photo");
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
		        
				Intent profile2 = new Intent(getApplicationContext(), MyProfile.class);	        
		        profile2.putExtra("username", username);
		        profile2.putExtra("iduser", iduser);
		        profile2.putExtra("uid", uid);
		        profile2.putExtra("email", email);
		        profile2.putExtra("photo", photo);
		        profile2.putExtra("livingin", livingin);
		        profile2.putExtra("livinginc", livinginc);
		        profile2.putExtra("job", job);
		        profile2.putExtra("lookingfor", lookingfor);
		        profile2.putExtra("actualrel", actualrel);
		        profile2.putExtra("annonce", annonce);
		        profile2.putExtra("registered", registered);
		        profile2.putExtra("yeux", yeux);
		        profile2.putExtra("cheuveux", cheuveux);
		        profile2.putExtra("physique", physique);
		        profile2.putExtra("demenage", demenage);
		        profile2.putExtra("fumeur", fumeur);
		        profile2.putExtra("aenfants", aenfants);
		        profile2.putExtra("veuenfants", veuenfants);
		        profile2.putExtra("religion", religion);
		        profile2.putExtra("country", country);
		        profile2.putExtra("age1", age1);
		        profile2.putExtra("rating", rating);
		        profile2.putExtra("getlangue", getlangue);
		        startActivity(profile2);
				progressBar1.setVisibility(View.INVISIBLE);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(Seenlist.this);
				builder.setIcon(R.drawable.next);
				// Error codes 100, 500 and 50 get their own localized messages. Any other code
				// shows the generic internet-problem text.
				if (Integer.parseInt(er) == 100){
					builder.setTitle("Error");
	                builder.setMessage(dataerror);
				}else if (Integer.parseInt(er) == 500){
					builder.setTitle("INTERNET");
	                builder.setMessage(exception);
				}else if (Integer.parseInt(er) == 50){
					builder.setTitle("INTERNET");
	                builder.setMessage(serverpb);
				}else{
					builder.setTitle("INTERNET");
	                builder.setMessage(internetpb);
				}
				
	            builder.setPositiveButton(ok , new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {}
	            });
	            builder.setNegativeButton(cancel , new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {}
	            });								
	            builder.create();
	            builder.show();
				progressBar1.setVisibility(View.INVISIBLE);
			}
		}
	}  
	
	
	
	/// SEARCH
	public void searchclicked(View v){
		progressBar1.setVisibility(View.VISIBLE);
		// Search always starts from page 1.
		int first = 1;
		new opensearch().execute(uid,username,iduser,""+first);
	}
	
	private class opensearch extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
       @Override
       protected ArrayList<HashMap<String, String>> doInBackground(String... keys) {
    	   ArrayList<HashMap<String, String>> res = null; int i = 0;
			while (i<4){
				synchronized (this){
					// keys holds uid, username, iduser and the page number, in the order
					// searchclicked passes them.
					res = userFunction.getInfoForSearch(getlangue,keys[0],keys[1],keys[2],keys[3]);	
					HashMap<String, String> map = res.get(0);
					int er = Integer.parseInt(map.get("er"));
					// A code of 100 also ends the attempts, so a data error is reported at once
					// without waiting for more tries.
					if (er == 0 || er == 100)
						return res;
					SystemClock.sleep(1000);
					i++;
				}
			}
       		return res;
       }
       //When we invoke the asyncTask the first method that is invoked is onPreExecute
       @Override
       protected void onPreExecute() {
    	   progressBar1.setVisibility(View.VISIBLE);
       }
       //the second method that is invoked is onPostExecute(Result)
       @Override
       protected void onPostExecute(ArrayList<HashMap<String, String>> res) {
    	   HashMap<String, String> map = res.get(0);
    	   String er = map.get("er");      

    	   if(Integer.parseInt(er)==0){
    		   // The whole result list and its page count nbPage are handed to Searchlist. It is
    		   // started with FLAG_ACTIVITY_CLEAR_TOP and request code 0.
    		   String nbPage = map.get("nbPage");   		        
    		   Intent searchlistp = new Intent(getApplicationContext(), Searchlist.class);	
    		   searchlistp.putExtra("filtered","0");
    		   searchlistp.putExtra("username", username);
    		   searchlistp.putExtra("iduser", iduser);
    		   searchlistp.putExtra("uid", uid);
    		   searchlistp.putExtra("getlangue", getlangue);
    		   searchlistp.putExtra("nbPage", nbPage);
    		   searchlistp.putExtra("contactList", res);
    		   searchlistp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		   startActivityForResult(searchlistp, 0);
    		   
    		   progressBar1.setVisibility(View.INVISIBLE);
    	   }else{
    		   AlertDialog.Builder builder = new AlertDialog.Builder(Seenlist.this);
    		   builder.setIcon(R.drawable.next);
    		   if (Integer.parseInt(er) == 100){
    			   builder.setTitle("Error");
    			   builder.setMessage(dataerror);
    		   }else if (Integer.parseInt(er) == 500){
    			   builder.setTitle("INTERNET");
    			   builder.setMessage(exception);
    		   }else if (Integer.parseInt(er) == 50){
    			   builder.setTitle("INTERNET");
    			   builder.setMessage(serverpb);
    		   }else if (Integer.parseInt(er) == 3){
    			   builder.setTitle("EMPTY FOLDER");
    			   builder.setMessage("EMPTY FOLDER");
    		   }else{
    			   builder.setTitle("INTERNET");
    			   builder.setMessage(internetpb);
    		   }
				
    		   builder.setPositiveButton(ok , new DialogInterface.OnClickListener() {
    			   public void onClick(DialogInterface dialog, int which) {}
    		   });								
    		   builder.show();
    		   progressBar1.setVisibility(View.INVISIBLE);
    	   }
       }
     } 
	
	
	////////CHAT
	public void chatclicked(View v){
		this.progressBar1.setVisibility(View.VISIBLE);
		// openchat sends keys[0], the uid, together with the iduser field. The username given here
		// is not read.
		new openchat().execute(this.uid, this.username);
	}
	
	private class openchat extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> 
	{
		protected ArrayList<HashMap<String, String>> doInBackground(String... keys)
	    {
			ArrayList<HashMap<String, String>> res = null; int i = 0;
			while (i<4){
				synchronized (this){
					res = userFunction.getInfoForChat(getlangue,keys[0],iduser);
					// Only a code of 0 ends the attempts early. After four failures the last
					// result goes to onPostExecute.
					int er = Integer.parseInt(res.get(0).get("er"));
					if (er == 0)
						return res;
					SystemClock.sleep(1000);
					i++;
				}
			}
			return res;
	    }     
	     protected void onPreExecute()
	     {
	       progressBar1.setVisibility(View.VISIBLE);
	     }
	     
	  	 protected void onPostExecute(ArrayList<HashMap<String, String>> res)
	     {
	       HashMap<String, String> map = res.get(0);
	       String er = map.get("er");
	       // A code of 0 opens Chat with mIsPremium set to "0". A code of 600 shows the
	       // internet-problem text, and any other code shows a fixed English message.
	       if (Integer.parseInt(er) == 0){
	         Intent openMainScreen = new Intent(getApplicationContext(), Chat.class);
	         openMainScreen.putExtra("mIsPremium", "0");
	         openMainScreen.putExtra("getlangue", getlangue);
	         openMainScreen.putExtra("username", username);
	         openMainScreen.putExtra("iduser", iduser);
	         openMainScreen.putExtra("uid", uid);	         
	         openMainScreen.putExtra("contactList", res);
	         openMainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         startActivityForResult(openMainScreen, 0);
	         progressBar1.setVisibility(View.INVISIBLE);
	       }else if (Integer.parseInt(er) == 600)
	       {
	         AlertDialog.Builder builder = new AlertDialog.Builder(Seenlist.this);
	         builder.setIcon(R.drawable.next);
	         builder.setTitle("INTERNET");
	         builder.setMessage(internetpb);
	         builder.setPositiveButton(ok, new DialogInterface.OnClickListener()
	         {
	           public void onClick(DialogInterface dialog, int which) {}
	         });
	         builder.show();
	         progressBar1.setVisibility(View.INVISIBLE);
	       }else{
	    	   AlertDialog.Builder builder = new AlertDialog.Builder(Seenlist.this);
		       builder.setIcon(R.drawable.next);
		       builder.setTitle("PROBLEM");
		       builder.setMessage("a problem occured, try again!");
		       builder.setPositiveButton(ok, new DialogInterface.OnClickListener()
		       {
		         public void onClick(DialogInterface dialog, int which) {}
		       });
		       builder.show();
		       progressBar1.setVisibility(View.INVISIBLE);
	       }
	    }
	}
	
	
	//// INBOX
	public void inboxclicked(View v){
		this.progressBar1.setVisibility(View.VISIBLE);
		// The inbox always opens at page 1.
		new openinbox().execute(this.uid, this.username, this.iduser,"1");
	}
	
	private class openinbox extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> 
	{
		protected ArrayList<HashMap<String, String>> doInBackground(String... keys)
	    {
			ArrayList<HashMap<String, String>> res = null; int i = 0;
			while (i<4){
				synchronized (this){
					res = userFunction.GetInbox(keys[0], keys[1], keys[2],keys[3]);
					HashMap<String, String> map = res.get(0);
					int er = Integer.parseInt(map.get("er"));
					// Codes 0 and 3 end the attempts. Code 3, an empty inbox, then shows the
					// localized emptyfolder alert.
					if (er == 0 || er == 3)
						return res;
					SystemClock.sleep(1000);
					i++;
				}
			}
			return res;
	    }     
	     protected void onPreExecute()
	     {
	       progressBar1.setVisibility(View.VISIBLE);
	     }
	     
	  	 protected void onPostExecute(ArrayList<HashMap<String, String>> res)
	     {
	       HashMap<String, String> map = res.get(0);
	       // The code is parsed once here, and the int is compared in every branch below.
	       int er = Integer.parseInt(map.get("er"));
	       if (er == 0)
	       {
	    	 // nbPage is forwarded so that Inboxlist knows how many pages the inbox has.
	    	 String nbPage = map.get("nbPage"); 
	    	  
	         Intent openMainScreen = new Intent(getApplicationContext(), Inboxlist.class);
	         openMainScreen.putExtra("mIsPremium", "0");
	         openMainScreen.putExtra("getlangue", getlangue);
	         openMainScreen.putExtra("username", username);
	         openMainScreen.putExtra("iduser", iduser);
	         openMainScreen.putExtra("uid", uid);
	         openMainScreen.putExtra("nbPage", nbPage);
	         openMainScreen.putExtra("contactList", res);
	         openMainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         startActivityForResult(openMainScreen, 0);
	         progressBar1.setVisibility(View.INVISIBLE);
	       }else
	       {
	    	   AlertDialog.Builder builder = new AlertDialog.Builder(Seenlist.this);
	           builder.setIcon(R.drawable.next);
	           if (er == 100){
	        	   builder.setTitle("Error");
	        	   builder.setMessage(dataerror);
	           }else if (er == 500){
	        	   builder.setTitle("INTERNET");
	        	   builder.setMessage(exception);
	           }else if (er == 50){
	        	   builder.setTitle("INTERNET");
	        	   builder.setMessage(serverpb);
	           }else if (er == 3){
	        	   builder.setTitle("EMPTY FOLDER");
	        	   builder.setMessage(emptyfolder);
	           }else{
	        	   builder.setTitle("INTERNET");
	        	   builder.setMessage(internetpb);
	           }
	   			
	           builder.setPositiveButton(ok, new DialogInterface.OnClickListener()
	           {
	             public void onClick(DialogInterface dialog, int which) {}
	           });
	           builder.show();
	           progressBar1.setVisibility(View.INVISIBLE);
	       }
	    }
	}
	
	/// PREVIOUS 
	public void goback(View v){
		// Only finishes this screen, returning to whichever activity is below it.
		finish();
	}
	
	/// HOME
	public void gohome(View v){
		// Unlike the home menu item, this path passes no itemsel extra to DashboardActivity.
		Intent mainScreen = new Intent(getApplicationContext(), DashboardActivity.class);
		startActivity(mainScreen);
		finish();
	}
	
	//class on asyntask to call the web service to next/previous
	private class nextpage extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> 
	{
		/**
		 * The arguments are not read. Each attempt requests the value page holds at that moment,
		 * which Next or Previous has already changed.
		 */
		protected ArrayList<HashMap<String, String>> doInBackground(String... arg0)
		{
			ArrayList<HashMap<String, String>> res = null; int i = 0;
			while (i<4){
				synchronized (this){
					res = userFunction.getInfoForSeen(getlangue,uid,username,iduser,""+page);
					HashMap<String, String> map = res.get(0);
					int er = Integer.parseInt(map.get("er"));
					// Code 3 means the requested page holds nothing. Like 0, it ends the attempts
					// at once.
					if (er == 0 || er == 3)
						return res;
					SystemClock.sleep(1000);
					i++;
				}
			}
			return res;
		}
		  
		  protected void onPreExecute()
		  {
			progressBar1.setVisibility(View.VISIBLE);
		  }
		  
		  //the second method that is invoked is onPostExecute(Result)
		  protected void onPostExecute(ArrayList<HashMap<String, String>> res){  
			HashMap<String, String> map = res.get(0);
			String er = map.get("er");			
			// On success, the label shows the new page, the adapter is rebuilt from the reply, and
			// the tap listener is attached again in the same way as in PopulateList2.
			if(Integer.parseInt(er)==0){			  	    
				internet = (ImageView)findViewById(R.id.internet);
				lblName = (TextView)findViewById(R.id.pgnb);				
				lblName.setText(""+page);
				adapter = new seenAdapter(Seenlist.this, res, getlangue);
				gridview.setAdapter(adapter);				
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				                TextView ilotr = ((TextView) v.findViewById(R.id.ilotr));
						        String ilotrT = ilotr.getText().toString();
						        TextView usernamei = ((TextView) v.findViewById(R.id.usernamei));
						        String usernameT = usernamei.getText().toString();
						        TextView photo = ((TextView) v.findViewById(R.id.photo));
						        String photoT = photo.getText().toString();
						        new openprofile().execute(ilotrT,usernameT,photoT);
				           }
				    });  				
			}else if (Integer.parseInt(er)==3){
				// No such page: the page number goes back to the one the label still shows.
				page = Integer.parseInt(lblName.getText().toString());
				// Example: the label shows 4, Next set page to 5, and the reply code is 3; page
				// becomes 4 again and the "Last page" alert appears. The same alert appears when
				// Previous led here.
				AlertDialog.Builder nextalert = new AlertDialog.Builder(Seenlist.this);
    			nextalert.setIcon(R.drawable.next);
    			nextalert.setTitle("Last page");
    			nextalert.setMessage(lastpage);
    			nextalert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {}
    			});
    			nextalert.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(Seenlist.this);
				builder.setIcon(R.drawable.next);
	            builder.setTitle("INTERNET");
				builder.setMessage(internetpb);
			    builder.setPositiveButton(ok , new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {}
	            });
	            builder.show();
				// This undoes the page change made by the button that started the request.
				// backnext 1 means Next and backnext 2 means Previous.
				if  (backnext == 1 && page > 1){
	    			// Example: Next from page 2 set page to 3, and a failure brings it back to 2.
	    			// Previous from 3 to 2 is restored to 3. With backnext 0, as on the first load
	    			// from PopulateList2, page stays as it is.
	    			page-=1;
	    		}else if (backnext ==2){
	    			page+=1;
	    		}
			}
			// The progress bar is hidden in every branch, after the grid or the alert is updated.
			progressBar1.setVisibility(View.INVISIBLE);
		  }
	}
	
	//////////OPEN PROFILE
	private class openprofile extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		@Override
    	protected ArrayList<HashMap<String, String>> doInBackground(String... keys) {
			ArrayList<HashMap<String, String>> res = null; int i = 0;
			while (i<4){
				synchronized (this){
					res = userFunction.getInfoProfile(getlangue,uid,iduser,keys[0],keys[1],keys[2]);
					HashMap<String, String> map = res.get(0);
					int er = Integer.parseInt(map.get("er"));
					// A code of 100 ends the attempts at once. onPostExecute then shows it as the
					// generic problem message.
					if (er == 0 || er == 100)
						return res;
					SystemClock.sleep(1000);
					i++;
				}
			}
			return res;
    	}
      //When we invoke the asyncTask the first method that is invoked is onPreExecute
      @Override
      protected void onPreExecute() {
    	  progressBar1.setVisibility(View.VISIBLE);
      }
      
      protected void onPostExecute(ArrayList<HashMap<String, String>> res) {
        HashMap<String, String> map = res.get(0);
        String er = map.get("er");
        
        // On success, Profile receives the viewer's identity and language together with the
        // visited member's fields, including lastseen. Code 600 shows the internet-problem text,
        // and any other code shows a fixed English message.
        if(Integer.parseInt(er)==0){
        	String	ilotr = map.get("ilotr"),
					ulotr = map.get("ulotr"),
			        photo = map.get("photo"),
					job = map.get("job"),
					lookingfor = map.get("lookingfor"),
					actualrel = map.get("actualrel"),
					annonce = map.get("annonce"),
					annonce2 = map.get("annonce2"),
					registered = map.get("registered"),
					yeux = map.get("yeux"),
					cheuveux = map.get("cheuveux"),
					physique = map.get("physique"),
					demenage = map.get("demenage"),
					fumeur = map.get("fumeur"),
					aenfants = map.get("aenfants"),
					veuenfants = map.get("veuenfants"),
					religion = map.get("religion"),
					country = map.get("country"),
					age1 = map.get("age1"),
		        	rating = map.get("rating"),lastseen = map.get("lastseen");
      	  
        	Intent profile2 = new Intent(getApplicationContext(), Profile.class);	        
        	profile2.putExtra("getlangue", getlangue);
	        profile2.putExtra("username", username);
	        profile2.putExtra("iduser", iduser);
	        profile2.putExtra("uid", uid);
	        profile2.putExtra("ilotr", ilotr);
	        profile2.putExtra("ulotr", ulotr);
	        profile2.putExtra("photo", photo);
	        profile2.putExtra("job", job);
	        profile2.putExtra("lookingfor", lookingfor);
	        profile2.putExtra("actualrel", actualrel);
	        profile2.putExtra("annonce", annonce);
	        profile2.putExtra("annonce2", annonce2);
	        profile2.putExtra("registered", registered);
	        profile2.putExtra("yeux", yeux);
	        profile2.putExtra("cheuveux", cheuveux);
	        profile2.putExtra("physique", physique);
	        profile2.putExtra("demenage", demenage);
	        profile2.putExtra("fumeur", fumeur);
	        profile2.putExtra("aenfants", aenfants);
	        profile2.putExtra("veuenfants", veuenfants);
	        profile2.putExtra("religion", religion);
	        profile2.putExtra("country", country);
	        profile2.putExtra("age1", age1);
	        profile2.putExtra("rating", rating);
	        profile2.putExtra("lastseen", lastseen);
	        startActivity(profile2);
      	  progressBar1.setVisibility(View.INVISIBLE);
        }else if (Integer.parseInt(er) == 600){
        	AlertDialog.Builder builder = new AlertDialog.Builder(Seenlist.this);
            builder.setIcon(R.drawable.next);
            builder.setTitle("INTERNET");
            builder.setMessage(internetpb);
			    
            builder.setPositiveButton(ok , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
			    
            builder.show();
            progressBar1.setVisibility(View.INVISIBLE);
        }else{
        	AlertDialog.Builder builder = new AlertDialog.Builder(Seenlist.this);
            builder.setIcon(R.drawable.next);
            builder.setTitle("PROBLEM");
            builder.setMessage("a problem occured, try again!");
			    
            builder.setPositiveButton(ok , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
			    
            builder.show();
            progressBar1.setVisibility(View.INVISIBLE);
        }
      }
    }    
}
