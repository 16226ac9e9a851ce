/*
 * Shows a scrolling list of help-assistance entries fetched page by page from the server through
 * UserFunctions, and lets the user open an assistance chat from an entry or jump to the inbox,
 * profile, chat and search screens. onCreate resolves the user's identity and language, either
 * from the local DatabaseHandler when launched with a "website" extra or from intent extras, then
 * starts listActivities for page 1. Reaching the end of the list starts MoreActivities, which
 * requests the next page and appends it to the shared thearray. Every network task retries up to
 * userFunctions.connectiontry times, one second apart, and judges the reply by the numeric "er"
 * code in its first map. On success it either fills the list or starts the next activity with the
 * data as extras; otherwise it shows a dialog chosen by that code.
 */
package com.valretra.isnsocial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import library.DatabaseHandler;
import library.UserFunctions;

public class Assistance extends ListActivity implements AbsListView.OnScrollListener{

	static int actualpos;
	/**
	 * Index of the first visible row, captured when the end of the list is reached and restored
	 * after MoreActivities rebuilds the adapter, so the list does not jump back to the top.
	 */
	int FirstVisiblePosition = 0;
	ProgressBar progressBar1;
    
	protected TextView thetitle;
	
	/**
	 * Identity and language of the user, filled in onCreate and passed by the tasks as request
	 * arguments or intent extras; being static, they belong to the class rather than to one
	 * instance.
	 */
	private static String username,iduser,uid,getlangue;
	/**
	 * Dialog texts, localized in onCreate according to getlangue.
	 */
	private static String ok,no,yes,cancel,pleasewaitc,internetpb,serverpb,dataerror,exception,emptyfolder;
	UserFunctions userFunctions;
	ListView list;
	DatabaseHandler dbHandler;
	/**
	 * Page number sent to listActivities: page 1 for the first load; MoreActivities increments it
	 * before each request, so its first call asks for page 2.
	 */
	private int page=1;
    
	ActivAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities);
		
		// Hidden until a task starts; showProgress and the task callbacks toggle it.
		progressBar1=(ProgressBar)findViewById(R.id.activityv);
		progressBar1.setVisibility(View.INVISIBLE);
		
		thetitle  =(TextView)findViewById(R.id.thetitle);
		thetitle.setText("Help Assistance");
		
		list=(ListView)findViewById(android.R.id.list);
	 userFunctions=new UserFunctions();

		
		Intent rec = getIntent();
		// With a "website" extra, identity comes from the local database, where getUserDetails
		// yields username, uid, iduser and language at indexes 0 to 3; without it, the launching
		// activity must supply all four as extras.
		if(rec.hasExtra("website"))
		{
			String site=rec.getStringExtra("website");
			String ap=rec.getStringExtra("app");

            	dbHandler = new DatabaseHandler(getApplicationContext());
				String[] user=dbHandler.getUserDetails();
			
			 username = user[0];
			 uid=user[1];
			 iduser=user[2];
			 getlangue=user[3];
			 
			// UserFunctions.website has to be set before getWebsiteUrl is called, because that
			// call runs after the static field is assigned and follows from it.
			dbHandler.updateApp("",ap, getlangue,site);
			UserFunctions.website="https://www."+site;
			userFunctions.getWebsiteUrl();
		}
		else{
			 username=rec.getStringExtra("username");
			 iduser=rec.getStringExtra("iduser");
			 uid=rec.getStringExtra("uid");
			 getlangue=rec.getStringExtra("getlangue");
		}
		// getlangue must not be null here, or equals throws NullPointerException; "fr", "ar",
		// "it", "es" and "de" pick their own empty-folder text, and any other code falls back to
		// English.
		if(getlangue.equals("fr"))
		{
			emptyfolder=getString(R.string.emptyfolder_fr);
		}
		else if(getlangue.equals("ar"))
		{
			emptyfolder=getString(R.string.emptyfolder_ar);
		}
		else if(getlangue.equals("it"))
		{
			emptyfolder=getString(R.string.emptyfolder_it);
		}
		else if(getlangue.equals("es"))
		{
			emptyfolder=getString(R.string.emptyfolder_es);
		}
		else if(getlangue.equals("de"))
		{
			emptyfolder=getString(R.string.emptyfolder_de);
		}
		else{
			emptyfolder=getString(R.string.emptyfolder_en);
		}
		// The other texts its dialogs show, in the same language.
		ok = CommonUtilities.local(this, "ok", getlangue);
		cancel = CommonUtilities.local(this, "cancel", getlangue);
		dataerror = CommonUtilities.local(this, "dataerror", getlangue);
		exception = CommonUtilities.local(this, "exception", getlangue);
		serverpb = CommonUtilities.local(this, "serverpb", getlangue);
		internetpb = CommonUtilities.local(this, "internetpb", getlangue);
		
		// Loads page 1 in the background; the scroll listener registered next drives every later
		// page.
		new listActivities().execute();
		
		list.setOnScrollListener(this);
		
	}
	
	
	
	

  	/**
	 * Shows or hides the progress bar, animated where supported.
	 */
	private void showProgress(final boolean show) {
		// From API 13 on, the bar is made visible first so a fade-in can be seen, then its alpha
		// fades over the system short animation time and the final visibility is set again when
		// the animation ends; older versions only switch visibility.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			progressBar1.setVisibility(show ? View.VISIBLE
					: View.INVISIBLE);
			progressBar1.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							progressBar1.setVisibility(show ? View.VISIBLE
									: View.INVISIBLE);
						}
					});
		} else {
		progressBar1.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
  	}
	
	
    @Override
    public void onResume(){
        super.onResume();

    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
 
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }

	/**
	 * Toast helpers with fixed texts that do not follow getlangue.
	 */
	public void showLoginError() {
		Toast.makeText(getApplicationContext(), "Incorrect user",
				Toast.LENGTH_LONG).show();
	}
	
	public void showNoInternet() {
		Toast.makeText(getApplicationContext(), "vérifiez votre connexion internet",
				Toast.LENGTH_LONG).show();
	}
	public void showNotReach() {
		Toast.makeText(getApplicationContext(), "Serveur inaccessible, réessayez ultérieurement",
				Toast.LENGTH_LONG).show();
	}
	
    /**
     * Item count at which the last page load was started; onScroll fires repeatedly while the end
     * stays visible, and this guard lets each new total trigger only one load.
     */
    private int preLast;

    @Override
    public void onScroll(AbsListView lw, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {

                    // Example: first visible 10 and 5 visible rows give lastItem 15; with a total
                    // of 15 the end is reached, and if preLast is already 15 nothing happens.
                    final int lastItem = firstVisibleItem + visibleItemCount;

                    if(lastItem == totalItemCount) {
                        if(preLast!=lastItem) { //to avoid multiple calls for last item
                            preLast = lastItem;
                            FirstVisiblePosition = list.getFirstVisiblePosition();
                            // When the first row is still visible (index 0), the whole list fits
                            // on screen and no further page is requested, though preLast is still
                            // updated.
                            if(firstVisibleItem>0)
                            {
                            new MoreActivities().execute();
                            }
                           
                        }
                    }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    
    
	/**
	 * Profile, search, chat and inbox buttons each show the bar and start a task with the user's
	 * identity; search and inbox pass a literal "1" as their fourth argument.
	 */
	public void profileclicked(View v)
	{
		progressBar1.setVisibility(View.VISIBLE);
		new openmyprof().execute(iduser,username);
		
	}
	public void searchclicked(View v)
	{
		progressBar1.setVisibility(View.VISIBLE);
		 new opensearch().execute(uid,username,iduser,"1");
	}
	public void chatclicked(View v)
	{
		progressBar1.setVisibility(View.VISIBLE);
		new openchat().execute(uid,username);
	}
	public void inboxclicked(View v)
	{
		progressBar1.setVisibility(View.VISIBLE);
		 new openinbox().execute(uid,username,iduser,"1");
	}
	public void goback(View v) {
		finish();
	}
	/**
	 * Opens the dashboard and finishes this screen, so back does not return here.
	 */
	public void gohome(View v) {

		Intent i = new Intent(getApplicationContext(), DashboardActivity.class);

		startActivity(i);
		finish();
	}
	
	/**
	 * Fetches the inbox with arguments uid, username, iduser and "1", then opens Inboxlist or
	 * explains the failure.
	 */
	private class openinbox extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar1.setVisibility(View.VISIBLE);
		}
		 
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... arg0) {
			
			ArrayList<HashMap<String, String>> msgs=null;
			
			
			
			// Retries until the code is 0 (success) or 3 (empty folder), sleeping one second
			// between attempts; after connectiontry attempts the last reply is returned whatever
			// its code. Assumes connectiontry is at least 1 and every reply has a first map.
			for(int i=0;i<userFunctions.connectiontry;i++)
			{
				synchronized(this)
				{
				msgs=userFunctions.GetInbox(arg0[0],arg0[1],arg0[2],arg0[3])	;
				HashMap<String, String> msgError=msgs.get(0);
				// The "er" value must be a decimal integer, or parseInt throws
				// NumberFormatException.
				if((Integer.parseInt(msgError.get("er"))==0)||(Integer.parseInt(msgError.get("er"))==3))
				{
				break;
				}
				else
				{
					SystemClock.sleep(1000);
				}
				}
			}
			
			return msgs;
		}
		 
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> contactList) {
			HashMap<String, String> er=contactList.get(0);
			int error=Integer.parseInt(er.get("er")) ;
			// On success the whole list, with the status map still at index 0, goes to Inboxlist
			// together with its nbPage count; CLEAR_TOP reuses an existing Inboxlist instance in
			// the task stack.
			if(error==0)
			{
				String nbPage=er.get("nbPage");
				
				Intent i = new Intent(getApplicationContext(), Inboxlist.class);
				
				i.putExtra("mIsPremium", "0");
				i.putExtra("getlangue", getlangue);
				i.putExtra("username", username);
			    i.putExtra("iduser",iduser);	
			    i.putExtra("uid",uid);
			    i.putExtra("nbPage", nbPage);
				i.putExtra("contactList",contactList);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 0);
					progressBar1.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Error codes map to texts: 100 data error, 500 exception, 50 server problem, 3
				// empty folder, and any other code the internet-problem text; the OK button only
				// dismisses.
				AlertDialog.Builder alertDialog =new AlertDialog.Builder(Assistance.this);
					alertDialog.setIcon(R.drawable.next);
				if (error == 100) {

					alertDialog.setTitle("Error");

					alertDialog.setMessage(dataerror);
				} else if (error == 500) {

					alertDialog.setTitle("INTERNET");

					alertDialog.setMessage(exception);
				} else if (error == 50) {

					alertDialog.setTitle("INTERNET");

					alertDialog.setMessage(serverpb);
				}
				else if (error == 3) {

					alertDialog.setTitle("EMPTY FOLDER");

					alertDialog.setMessage(emptyfolder);
				} 
				else {

					alertDialog.setTitle("INTERNET");

					alertDialog.setMessage(internetpb);
				}

				alertDialog.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
				            
							}
						});
				
					alertDialog.show();
				progressBar1.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Loads the user's own profile and opens MyProfile; the execute arguments are ignored, and
	 * getlangue, uid and iduser are read from the fields instead.
	 */
	private class openmyprof extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar1.setVisibility(View.VISIBLE);
			
		}
		 
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... arg0) {
			
			ArrayList<HashMap<String, String>> userlist=null;
			
			for(int i=0;i<userFunctions.connectiontry;i++)
			{
			synchronized(this)	
			{	
			
			userlist=userFunctions.getInfoMyProfile(getlangue ,uid, iduser);	
			
			HashMap<String, String> errors=userlist.get(0);
			
			
			// Only code 0 stops the retries here, so an error code such as 100 is retried until
			// connectiontry runs out.
			if(Integer.parseInt(errors.get("er"))==0)
			{
				break;
			}
			else
			{
			SystemClock.sleep(1000);
			}
			}
			}
			
			return userlist;
		}
		 
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> userlist) {
			
			// Status and profile data share the first map: the same map carrying "er" holds every
			// field, and each is forwarded under its own key.
			HashMap<String, String> errors=userlist.get(0);
			String er=errors.get("er");
			
			if(Integer.parseInt(er)==0)
			{
			 
			 String photo= errors.get("photo");
			        String email = errors.get("email");
			          String job = errors.get("job");
			          
			          String lookingfor = errors.get("lookingfor");
			          String actualrel = errors.get("actualrel");
			          String annonce = errors.get("annonce");
			          String annonce2 = errors.get("annonce2");
			          String registered = errors.get("registered");
			          String yeux = errors.get("yeux");
			          String cheuveux = errors.get("cheuveux");
			          String physique = errors.get("physique");
			          String demenage = errors.get("demenage");
			          String fumeur = errors.get("fumeur");
			          String aenfants = errors.get("aenfants");
			          String veuenfants = errors.get("veuenfants");
			          String religion = errors.get("religion");
			          String country = errors.get("country");
			          String age = errors.get("age1");
			          String rating= errors.get("rating");
			          String livingIn= errors.get("livingin");
				      String livingInc= errors.get("livinginc");
				 
				Intent i = new Intent(getApplicationContext(), MyProfile.class);
				
				i.putExtra("username", username);
			    i.putExtra("iduser",iduser);	
			    i.putExtra("uid",uid);
			    i.putExtra("email",email);	
			    i.putExtra("photo",photo);
			    
			    i.putExtra("livingin", livingIn);
			    i.putExtra("livinginc", livingInc);
			    
			    
			    i.putExtra("job",job);
			    i.putExtra("lookingfor",lookingfor);
			    i.putExtra("actualrel",actualrel);
			    i.putExtra("annonce",annonce);
			    
			    i.putExtra("annonce2",annonce2);
			    i.putExtra("registered",registered);
			    i.putExtra("yeux",yeux);
			    i.putExtra("cheuveux",cheuveux);
			    
			    i.putExtra("physique",physique);
			    i.putExtra("demenage",demenage);
			    i.putExtra("fumeur",fumeur);
			    i.putExtra("aenfants",aenfants);
			    i.putExtra("veuenfants",veuenfants);
			    
			    i.putExtra("religion",religion);
			    i.putExtra("country",country);
			    i.putExtra("age1",age);
			    i.putExtra("rating",rating);
			    
			   i.putExtra("getlangue",getlangue);
				startActivity(i);	
					progressBar1.setVisibility(View.INVISIBLE); 
			}
			else
			{
				AlertDialog.Builder alertDialog =new AlertDialog.Builder(Assistance.this);
				alertDialog.setIcon(R.drawable.next);
				// Same code-to-text mapping as the inbox, without an empty-folder case; OK and
				// Cancel both only dismiss.
				if(Integer.parseInt(er)==100){

				alertDialog.setTitle("Error");
				
				alertDialog.setMessage(dataerror);}
				else
			if(Integer.parseInt(er)==500){

							alertDialog.setTitle("INTERNET");
							
							alertDialog.setMessage(exception);}
				else
					if(Integer.parseInt(er)==50){

						alertDialog.setTitle("INTERNET");
						
						alertDialog.setMessage(serverpb);}
				else{
						alertDialog.setTitle("INTERNET");
						
						alertDialog.setMessage(internetpb);
						}
						
				alertDialog.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
				            
							}
						});
				alertDialog.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
				            
							}
						});
				alertDialog.create();
				alertDialog.show();
				progressBar1.setVisibility(View.INVISIBLE);
			}
			
		}
	}
	
	/**
	 * Fetches chat data using only the first argument (uid) plus the getlangue and iduser fields,
	 * then opens Chat.
	 */
	private class openchat extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressBar1.setVisibility(View.VISIBLE);
			
		}
		 
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... arg0) {
			ArrayList<HashMap<String, String>> msgs=null;
			
			for(int i=0;i<userFunctions.connectiontry;i++)
			{
			synchronized(this)	
			{
			
			
			 msgs=userFunctions.getInfoForChat(getlangue, arg0[0],iduser);	
				
			HashMap<String, String> errors=msgs.get(0);
			
			
			if(Integer.parseInt(errors.get("er"))==0)
			{
				break;
			}
			else
			{
				SystemClock.sleep(1000);
			}
			}
			}
			
			return msgs;
		}
		 
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> contactList) {
			 HashMap<String, String> errors=contactList.get(0);
			String er=errors.get("er");
			// Code 0 opens Chat with the full list, 600 shows the internet-problem text, and any
			// other code a fixed English message.
			if(Integer.parseInt(er)==0)
			{
			 
			 
				Intent i = new Intent(getApplicationContext(), Chat.class);
				
				
		    	i.putExtra("mIsPremium", "0");
		    	i.putExtra("getlangue", getlangue);
		    	i.putExtra("username", username);
				i.putExtra("iduser",iduser);	
				i.putExtra("uid",uid);
				i.putExtra("contactList",contactList);
			    
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
		    	startActivityForResult(i, 0);
					progressBar1.setVisibility(View.INVISIBLE);
			}
			else
			if(Integer.parseInt(er)==600)
			{
				AlertDialog.Builder alertDialog =new AlertDialog.Builder(Assistance.this);
				alertDialog.setIcon(R.drawable.next);
				
				alertDialog.setTitle("INTERNET");
				
				alertDialog.setMessage(internetpb);
						
				alertDialog.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
				            
							}
						});
				
				
				alertDialog.show();
				progressBar1.setVisibility(View.INVISIBLE);
			}
			else{
				AlertDialog.Builder alertDialog =new AlertDialog.Builder(Assistance.this);
				alertDialog.setIcon(R.drawable.next);
				
				alertDialog.setTitle("PROBLEM");
				
				alertDialog.setMessage("a problem occured, try again!");
						
				alertDialog.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
				            
							}
						});
				
				
				alertDialog.show();	
				progressBar1.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	/**
	 * Fetches search results with arguments uid, username, iduser and "1" and opens Searchlist.
	 */
	private class opensearch extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar1.setVisibility(View.VISIBLE);
		}
		 
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... arg0) {
			
			ArrayList<HashMap<String, String>> msgs=null;
			
			for(int i=0;i<userFunctions.connectiontry;i++)
			{
			synchronized(this)
			{	
			
			 msgs=userFunctions.getInfoForSearch(getlangue, arg0[0],arg0[1],arg0[2],arg0[3]);		
			HashMap<String, String> msgError=msgs.get(0);
			
			// Unlike the other tasks, retries stop on 0 or 100 rather than on 3, so an empty
			// result (3) is retried until connectiontry runs out before the empty-folder dialog
			// can show.
			if((Integer.parseInt(msgError.get("er"))==0)||(Integer.parseInt(msgError.get("er"))==100))
			{
				break;
			}
			else
			{	
			SystemClock.sleep(1000);
			}
			}
			}
			
			return msgs;
		}
		 
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> msgs) {
			String er=msgs.get(0).get("er");
			
			if(Integer.parseInt(er)==0)
			{
				String nbPage = msgs.get(0).get("nbPage");
				
				Intent i = new Intent(getApplicationContext(), Searchlist.class);
				
				// "filtered" is sent as "0" and the whole reply, status map included, travels as
				// contactList.
				i.putExtra("filtered", "0");
				i.putExtra("username", username);
				i.putExtra("iduser",iduser);	
			    i.putExtra("uid",uid);
				i.putExtra("getlangue",getlangue);
				i.putExtra("nbPage", nbPage);
				i.putExtra("contactList",msgs);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivityForResult(i, 0);
					progressBar1.setVisibility(View.INVISIBLE); 
			}
			
		     
			else
			{
				AlertDialog.Builder alertDialog =new AlertDialog.Builder(Assistance.this);
					alertDialog.setIcon(R.drawable.next);
				if(Integer.parseInt(er)==100){

						alertDialog.setTitle("Error");
						
						alertDialog.setMessage(dataerror);}
						else
					if(Integer.parseInt(er)==500){

									alertDialog.setTitle("INTERNET");
									
									alertDialog.setMessage(exception);}
						else
							if(Integer.parseInt(er)==50){

								alertDialog.setTitle("INTERNET");
								
								alertDialog.setMessage(serverpb);}
							else
							if(Integer.parseInt(er)==3){

								alertDialog.setTitle("EMPTY FOLDER");
								
								alertDialog.setMessage(emptyfolder);}
								else{
						alertDialog.setTitle("INTERNET");
						
						alertDialog.setMessage(internetpb);
						}

						
				alertDialog.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
				            
							}
						});
				
					alertDialog.show();
				progressBar1.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Loads the first page of assistance entries into the list; the first request argument is "a*"
	 * followed by the language, e.g. "a*fr".
	 */
	private class listActivities extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>>{
        
   

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
        
        // Replaces the UserFunctions created in onCreate with a fresh instance, assigned from the
        // background thread.
        userFunctions=new UserFunctions();	
        
        ArrayList<HashMap<String, String>> json = null;
        
     	for(int i=0;i<userFunctions.connectiontry;i++)
    	{
     	synchronized(this)	
        {	
        	json = userFunctions.listActivities("a*"+getlangue,uid,iduser,page);
        	
        	HashMap<String, String> map = json.get(0);
        	
        	// Retries stop on 222, 0 or 3; any other code is retried after a one-second pause.
        	if(Integer.parseInt(map.get("er"))==222)
        	  break;
        	else
        		if(Integer.parseInt(map.get("er"))==0)
            	break;
        		else
        			if(Integer.parseInt(map.get("er"))==3)
                	break;
        	else
        	{
        		SystemClock.sleep(1000);
        	}	
        }
    	}
            return json; 
        }
 
 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }
 
        @SuppressWarnings("unchecked")
		@Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> contactList) {
        	showProgress(false);
        	
        	
        	
       	 String er=contactList.get(0).get("er");
    
   	  
         	 if(Integer.parseInt(er)==0)
         	 {
         		 
         	
         		// thearray keeps this page so MoreActivities can later append further pages to the
         		// same list.
         		thearray = contactList;
         		if(Integer.parseInt(contactList.get(0).get("er"))==600)
         		{
         			AlertDialog.Builder alertDialog =new AlertDialog.Builder(Assistance.this);	
         	    	alertDialog.setIcon(R.drawable.connected);	
         	    	alertDialog.setTitle("INTERNET");			
         	    	alertDialog.setMessage("Check your internet connection");
         	    	alertDialog.setPositiveButton(
         	    			"ok",
         					new DialogInterface.OnClickListener(){
         						public void onClick(DialogInterface dialog, int which) {}
         					}
         			);
         			alertDialog.show();
         		}	
         		else
         		{
         	        // The adapter is built on thearray itself, and the click listener reads the
         	        // row's username, ph and ilotr TextViews, so every row layout must contain
         	        // those ids; the displayed texts are passed to openprivate in the order ph,
         	        // username, ilotr.
         	        mAdapter = new ActivAdapter(Assistance.this,thearray);
         	        list.setAdapter(mAdapter);
         	     list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                     @Override
                     public void onItemClick(AdapterView<?> parent, View view,
                                     int position, long id) {
                    		 
                    			String username=((TextView) view.findViewById(R.id.username)).getText().toString();
                    			String ph=((TextView) view.findViewById(R.id.ph)).getText().toString();
                    			String ilotr=((TextView) view.findViewById(R.id.ilotr)).getText().toString();
                    			
                    		
                    			new openprivate().execute(ph, username,ilotr);
                     }
             });
         	        
        	      
        	        
        		}
        	}
         	else
         		if(Integer.parseInt(er)==222)
     			{
     				
     			} 
     			else
     			{
     				
     				// Code 3 is an empty list; any other code is a connection problem.
     				AlertDialog.Builder alertDialog =new AlertDialog.Builder(Assistance.this);
     				alertDialog.setIcon(R.drawable.connected);
     				alertDialog.setTitle(Integer.parseInt(er)==3 ? "EMPTY FOLDER" : "INTERNET");
     				alertDialog.setMessage(Integer.parseInt(er)==3 ? emptyfolder : "Check your internet connection");
     				alertDialog.setPositiveButton(
     						"ok",
     						new DialogInterface.OnClickListener() {
     							public void onClick(DialogInterface dialog, int which) {
     				            
     							}
     						});
        	
     				alertDialog.show();

     			} 
        	 	
      	  showProgress(false);
        }
        
    }
	
	/**
	 * All rows loaded so far, including the first map of each page; it is assigned only when page
	 * 1 succeeds, so MoreActivities can append only after that.
	 */
	private ArrayList<HashMap<String, String>> thearray;
	 /**
	  * Loads the next page when the list end is reached and appends it to thearray.
	  */
	 private class MoreActivities extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>>{
	        
	   	
	        @Override
	        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
	        // The page counter advances whether or not the request succeeds, so the next
	        // end-of-list scroll asks for the following number.
	        page+=1;
	        userFunctions=new UserFunctions();	
	        
	        ArrayList<HashMap<String, String>> json = null;
	        
	     for(int i=0;i<userFunctions.connectiontry;i++)
	    {
	     synchronized(this)	
	        {	
	    	json = userFunctions.listActivities("a*"+getlangue,uid,iduser,page);
	    	
	    	// A null or empty reply skips both checks and the pause, so the loop retries
	    	// immediately.
	    	if ((json!=null)&&(json.size()>0)) {
	    		HashMap<String, String> map = json.get(0);
	  
	    	if(Integer.parseInt(map.get("er"))==0)
	        	{
	    	
	    			break;
	    		
	        	}
	    	else
	    		if(Integer.parseInt(map.get("er"))==3)
	        	{
	    		
	    			
	    			break;
	            	
	        	}
	    	else
        	{
	    		SystemClock.sleep(1000);
        	}
			}
	    	
	    	
	        }
	    }
	            return json; 
	        }
	 
	 
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            showProgress(true);
	        }
	 
	        @SuppressWarnings("unchecked")
			@Override
	        protected void onPostExecute(ArrayList<HashMap<String, String>> contactList) {
	        	showProgress(false);
	        	
	        	// A null or empty reply is ignored without a dialog.
	        	if(contactList!=null&&contactList.size()>0)
	        	{
	       	 String er=contactList.get(0).get("er");
	    
		     	 if(Integer.parseInt(er)==0)
		     	 {
		     		HashMap<String, String> tmp = contactList.get(0);
		   		  if(Integer.parseInt(tmp.get("er"))==600)
		   		  {
		   			  AlertDialog.Builder alertDialog =new AlertDialog.Builder(Assistance.this);
		   			alertDialog.setIcon(R.drawable.connected);
		   			alertDialog.setTitle("INTERNET");
		   			alertDialog.setMessage("Check your internet connection");
		   			alertDialog.setNegativeButton(
		   					"ok",
		   					new DialogInterface.OnClickListener() {
		   						public void onClick(DialogInterface dialog, int which) {
		   							
		   						}
		   					});
		   			
		   			alertDialog.show();	
		   		  }
		   		  else{
		   			// Rows are appended only when the "lo" value in the first map is positive;
		   			// e.g. "lo" of "0" leaves the list unchanged. Every row of the page, its first
		   			// map included, is added.
		   			if (Integer.parseInt(tmp.get("lo")) > 0) {
		        		for (int i = 0; i < contactList.size(); i++) {
		                    
		                    thearray.add(contactList.get(i));
		                }
		        	        // Rebuilding the adapter resets the scroll position, so setSelection
		        	        // moves back to the row recorded in onScroll.
		        	        mAdapter = new ActivAdapter(Assistance.this,thearray);
		        	        list.setAdapter(mAdapter);
		        	        mAdapter.notifyDataSetChanged();
		        	        list.setSelection(FirstVisiblePosition);

		        	        // The click listener is registered again because a new adapter was
		        	        // set; it behaves exactly like the one set after page 1.
		        	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		                      @Override
		                      public void onItemClick(AdapterView<?> parent, View view,
		                                      int position, long id) {

		                    	String username=((TextView) view.findViewById(R.id.username)).getText().toString();
	                			String ph=((TextView) view.findViewById(R.id.ph)).getText().toString();
	                			String ilotr=((TextView) view.findViewById(R.id.ilotr)).getText().toString();
	                			
	                		
	                			new openprivate().execute(ph, username,ilotr);
		                      }
		              });
	        	        

		        	
		        		}    
		   		  }
		     	}
		     	else if(Integer.parseInt(er)!=3)
		     	{	
		     	// Code 3: there is no further page, which needs no dialog.
		       	AlertDialog.Builder alertDialog =new AlertDialog.Builder(Assistance.this);
				alertDialog.setIcon(R.drawable.connected);
				alertDialog.setTitle("INTERNET");
				alertDialog.setMessage("Check your internet connection");
				alertDialog.setPositiveButton(
						"ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
				            
							}
						});
				alertDialog.show();
				}      
	        	
	     	}
	        	
	      	    showProgress(false);
	         	}
	        
	    }
	 
	 
	/**
	 * Opens the assistance chat for a tapped entry; arguments arrive as ph, username and ilotr
	 * from the row's TextViews.
	 */
	private class openprivate extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... arg0) {

			ArrayList<HashMap<String, String>> json = null;

		for(int i=0;i<userFunctions.connectiontry;i++)
    	{
     	synchronized(this)	
        {		
			// The row values are passed together with iduser, uid and the literal arguments 0, 0
			// and -1; retries stop on code 0 or 3.
			json = userFunctions.getChatAssistance(getlangue, iduser,uid,arg0[0],arg0[1],arg0[2], 0, 0,-1);
			HashMap<String, String> state = json.get(0);
			if ((Integer.parseInt(state.get("er")) == 0)||(Integer.parseInt(state.get("er")) == 3)) {	
				break;
			}
			else
			{
				SystemClock.sleep(1000);
			}
        }
    	}
			return json;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> json) {
			
			// state keeps a reference to the first map, so titre, idchat and photo below still
			// come from it after the trimming removes that map from the list.
			HashMap<String, String> state = json.get(0);
			String er = state.get("er");
			if (Integer.parseInt(er) == 0) {
				
				
				// Keeps only the last 20 entries by removing from the front; e.g. 25 entries give
				// k from 5 down to 1, five removals, leaving 20.
				if(json.size()>20)
					for(int k=json.size()-20;k>0;k--)			
					json.remove(0);
				String titre = state.get("titre");
				String idchat = state.get("idchat");
				String photo = state.get("photo");
				
				Intent i = new Intent(getApplicationContext(), AssistanceChat.class);

				i.putExtra("titre", titre);
				i.putExtra("photo",photo);
				i.putExtra("idchat",idchat);
				
				i.putExtra("username", username);

				i.putExtra("getlangue",getlangue);
				
			    i.putExtra("iduser",iduser);	
			    i.putExtra("uid",uid);
				i.putExtra("contactList", json);
				
				startActivity(i);
				
			} 
			
			else {
				AlertDialog.Builder alertDialog =new AlertDialog.Builder(Assistance.this);
				alertDialog.setIcon(R.drawable.next);
				// Same code-to-text mapping as the other tasks, with code 3 showing a plain
				// "Empty" text; the single button only dismisses.
				if (Integer.parseInt(er) == 100) {

					alertDialog.setTitle("Error");
					
					alertDialog.setMessage(dataerror);
				} else if (Integer.parseInt(er) == 500) {

						alertDialog.setTitle("INTERNET");
						
						alertDialog.setMessage(exception);
				} else if (Integer.parseInt(er) == 50) {

					alertDialog.setTitle("INTERNET");
					
					alertDialog.setMessage(serverpb);
				} else if (Integer.parseInt(er) == 3) {

					
					alertDialog.setTitle("EMPTY");
					
					alertDialog.setMessage("Empty");
				} else {
					alertDialog.setTitle("INTERNET");
					
					alertDialog.setMessage(internetpb);
				}
				
			alertDialog.setNegativeButton(ok,
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
			            
						}
					});
				
			alertDialog.create();
			alertDialog.show();
				
			} progressBar1.setVisibility(View.INVISIBLE);
		}

	}
	
	
}
