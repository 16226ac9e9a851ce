/*
 * Shows one member's profile ad and photo and lets the signed-in viewer accept, reject, ban or
 * fake that picture, or move on to search, chat, inbox, a full profile or the dashboard. onCreate
 * reads the viewer's name, ids and language from DatabaseHandler and the target's ilotr, ulotr and
 * thumb from the launching Intent, picks localized labels and dialog texts, then starts getinfo to
 * fill the screen. Each button starts an AsyncTask whose doInBackground calls a UserFunctions
 * method, mostly retrying while the reply's "er" code is nonzero, and whose onPostExecute opens
 * the next activity or shows an alert chosen by that code. The static fields ulotr and photo are
 * overwritten by getinfo and later read by opentheprof, and the userFunctions field is assigned
 * only in onCreate's website branch or in getinfo, so the other tasks rely on one of those having
 * run.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valretra.imageloader.core.ImageLoader;
import com.valretra.imageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import library.DatabaseHandler;
import library.UserFunctions;

public class NewPic  extends Activity{
	   /**
	    * Shared singleton, initialised in every onCreate with the default configuration and used
	    * only to load the thumb into imguser.
	    */
	   public static ImageLoader imageLoader;
	   /**
	    * The viewer's ids and name, filled from the local user record in onCreate; being static,
	    * they stay shared with later instances of this activity.
	    */
	   private static String iduser;
	   private static String uid;
	   private static String username;
	   ImageView imguser;
	   /**
	    * Language code from the user record: "fr" and "ar" pick those resources, and any other
	    * value falls back to the English ones.
	    */
	   private static String getlangue;
	   ImageView internet;
	   ProgressBar progressBar1;
	   /**
	    * Dialog and button texts, all assigned in onCreate's language branch; each alert below
	    * reads them, so they must be set before any task finishes.
	    */
	   String cancel;
	   String yes;
	   String no;
	   String pleasewaitc;
	   String serverpb;
	   String internetpb;
	   String exception;
	   String dataerror;
	   String ok;
	   String emptyfolder;
	   UserFunctions userFunctions;
	   private ProgressDialog simpleWaitDialog;
       /**
        * Row returned by getUserDetails, read by position in onCreate.
        */
       private String[] user;
       DatabaseHandler dbHandler;
       /**
        * Identifiers of the profile being viewed; both start from Intent extras, and getinfo
        * replaces ulotr with the value in the server reply.
        */
       private static String ilotr;
       private static String ulotr;
       /**
        * Which moderation action was last requested (1 accept, 2 reject, 3 ban, 4 fake);
        * TreatPic's success dialog reads it to pick its message.
        */
       int whattodo=0;
       /**
        * Target's photo value from getinfo's reply; stays null until a getinfo call succeeds, and
        * opentheprof forwards it as is.
        */
       private static String photo;
	   /**
	    * Handles the back key by hand on platform versions older than ECLAIR_MR1.
	    */
	   @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // Only the first event of a press counts, so holding the key down does not trigger
	        // onBackPressed repeatedly.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1  
	                && keyCode == KeyEvent.KEYCODE_BACK  
	                && event.getRepeatCount() == 0) {  
	            onBackPressed();  
	        }  
	        // The key event is still passed to Activity afterwards, whether or not it was handled
	        // above.
	        return super.onKeyDown(keyCode, event);  
	    }  

	    /**
	     * Keeps the default Activity behaviour, which finishes this screen; the "previous" menu
	     * item and old-platform back presses both end up here.
	     */
	    @Override  
	    public void onBackPressed() {  
	        super.onBackPressed();  
	    }  
	    
	   /**
	    * Builds the screen and starts the first load; getlangue must be non-null before the
	    * language checks further down or onCreate throws.
	    */
	   @Override 
	  public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
			   setContentView(R.layout.newpic);
			   TextView lookingForTitle=(TextView)findViewById(R.id.lookingforTitle);
			   TextView livingInTitle=(TextView)findViewById(R.id.livinginTitle);
			   TextView subscribed=(TextView)findViewById(R.id.subscribed);
			   TextView annonceTitle=(TextView)findViewById(R.id.annonceTitle);
			   internet=(ImageView)findViewById(R.id.internet);
			   progressBar1= (ProgressBar)findViewById(R.id.progressBar1);
			   // Kept hidden until a task's onPreExecute shows it.
			   progressBar1.setVisibility(View.INVISIBLE);
			   imguser = (ImageView) findViewById(R.id.imguser);
			   // getUserDetails must return at least four entries: index 0 username, 1 uid, 2
			   // iduser, 3 language.
			   dbHandler=new DatabaseHandler(getApplicationContext());
		    	user = dbHandler.getUserDetails();
		    	username=user[0];
		    	uid = user[1]; 
		    	iduser = user[2];
		    	getlangue= user[3];
            	// Extras from the caller: ilotr and ulotr identify the viewed profile, and thumb
            	// is the image address handed to the loader.
            	Intent myintent = getIntent();
     	       	ilotr= myintent.getStringExtra("ilotr");
     	       ulotr= myintent.getStringExtra("ulotr");
     	      String thumb= myintent.getStringExtra("thumb");
     	      // Only when launched with a "website" extra: the app record is rewritten with that
     	      // site and app and the language "en", then read back.
     	      if (myintent.hasExtra("website")){
     	      String website= myintent.getStringExtra("website");
     	      String app= myintent.getStringExtra("app");
  	  	      // Creates the shared UserFunctions instance early in this branch so the call on it a
  	  	      // few lines down has an object.
  	  	      userFunctions=new UserFunctions();
      	      dbHandler.updateApp("", app, "en", website);
      	      
  			 
      		  String[] app1;
      		  // Reads the stored app record back by position; index 1 and index 2 are the fields
      		  // checked below.
      		  app1 = dbHandler.getAppDetails();
      		  String applib=app1[1];
				if ((applib != null) && (!applib.isEmpty())) {
					String web=app1[2];
					if ((web != null) && (!web.isEmpty())) {
					}
				}
              UserFunctions.website = "https://www." + website;
              userFunctions.getWebsiteUrl();
     	      }
 	          
    	        // The three branches set the same four titles and ten strings, so a new label or
    	        // message needs a line in each branch.
    	        if (getlangue.equals("fr")){
    	        	
     			   lookingForTitle.setText(R.string.lookingforTitle_fr); 
     			   livingInTitle.setText(R.string.livinginTitle_fr); 
     			   subscribed.setText(R.string.subscribed_fr); 
     			   annonceTitle.setText(R.string.annonceTitle_fr); 
     			  cancel=getString(R.string.cancel_fr);
     			  yes=getString(R.string.yes_fr);
     			  no=getString(R.string.no_fr);
     			  pleasewaitc =getString(R.string.pleasewait_content_fr);
     			  serverpb =getString(R.string.serverpb_fr);
     			  exception =getString(R.string.exception_fr);
     			  internetpb =getString(R.string.internetpb_fr);
     			  ok =getString(R.string.ok_fr);
     			 dataerror =getString(R.string.dataerror_fr);
     			 emptyfolder =getString(R.string.emptyfolder_fr);
     			  
    	        } else if (getlangue.equals("ar")){
     			   lookingForTitle.setText(R.string.lookingforTitle_ar); 
     			   livingInTitle.setText(R.string.livinginTitle_ar); 
     			   subscribed.setText(R.string.subscribed_ar); 
     			   annonceTitle.setText(R.string.annonceTitle_ar); 
     			  cancel=getString(R.string.cancel_ar);
     			  yes=getString(R.string.yes_ar);
     			  no=getString(R.string.no_ar);
     			  pleasewaitc =getString(R.string.pleasewait_content_ar);
     			  serverpb =getString(R.string.serverpb_ar);
     			  exception =getString(R.string.exception_ar);
     			  internetpb =getString(R.string.internetpb_ar);
     			  ok =getString(R.string.ok_ar);
     			  dataerror =getString(R.string.dataerror_ar);
     			   emptyfolder =getString(R.string.emptyfolder_ar);
        		   
    	        } else { //en
     			   lookingForTitle.setText(R.string.lookingforTitle_en); 
     			   livingInTitle.setText(R.string.livinginTitle_en); 
     			   subscribed.setText(R.string.subscribed_en); 
     			   annonceTitle.setText(R.string.annonceTitle_en); 
     			  cancel=getString(R.string.cancel_en);
     			  yes=getString(R.string.yes_en);
     			  no=getString(R.string.no_en);
     			  pleasewaitc =getString(R.string.pleasewait_content_en);
     			  serverpb =getString(R.string.serverpb_en);
     			  exception =getString(R.string.exception_en);
     			  internetpb =getString(R.string.internetpb_en);
     			  ok =getString(R.string.ok_en);
     			  dataerror =getString(R.string.dataerror_en);
     			  emptyfolder =getString(R.string.emptyfolder_en);
        		   
    	        }
    	        // Starts the profile load now; the image loading below runs independently of it.
    	        new getinfo().execute();
           
            // Initialises the singleton loader on each creation and then loads thumb into imguser.
            imageLoader = ImageLoader.getInstance(); 
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
           imageLoader.displayImage(thumb, imguser);
	   }
              /**
               * Picks the menu resource matching the viewer's language, using the same fr/ar/else
               * split as onCreate.
               */
              @Override
		  public boolean onCreateOptionsMenu(Menu menu) {
			  MenuInflater inflater=getMenuInflater();
		        if (getlangue.equals("fr")){
		        	inflater.inflate(R.menu.mainback_fr, menu);
		       } else if (getlangue.equals("ar")){ 
		    	   inflater.inflate(R.menu.mainback_ar, menu); 
		       } else {//en
		    	   inflater.inflate(R.menu.mainback_en, menu); 
		       }
				return super.onCreateOptionsMenu(menu);
			  
		  }
				  
	 	  
		  @Override
		  public boolean onPrepareOptionsMenu(Menu menu) {
		  
		    return super.onPrepareOptionsMenu(menu);
		  }

		  /**
		   * Handles the two known menu ids itself and returns true; any other id goes to the
		   * superclass.
		   */
		  @Override
		  public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		
		        case R.id.action_home:
		  		  // Home clears this screen, passing itemsel "100" and the language to the
		  		  // dashboard.
		  		  Intent restart=new Intent(getApplicationContext(),DashboardActivity.class);
					restart.putExtra("itemsel","100");
				     restart.putExtra("getlangue", getlangue);

					startActivity(restart);
					finish();         
		          return true;
		        // "Previous" behaves exactly like the back key.
		        case R.id.action_previous:
		        	 onBackPressed(); 
		  		   return true; 
		  		  
			    default:
		             break;
		    
		        }
		  
		    return super.onOptionsItemSelected(item);
		  }
		  
		  /**
		   * Opens the full profile of the viewed member using ilotr, ulotr and photo; before
		   * getinfo has succeeded, photo is still null and ulotr is still the Intent value.
		   */
		  public void opentheprof(View view) {   
		    	new openprofile().execute(ilotr,ulotr,photo);
		    	  
		      }  
		  /**
		   * Reloads the profile ad, for instance after getinfo showed an error dialog.
		   */
		  public void refreshinfo(View view) {   
		    	new getinfo().execute();
		    	  
		      }  
			  
		  /**
		   * The four moderation handlers pass codes "1" to "4" to TreatPic; whattodo is assigned
		   * after execute but is still seen, because onPostExecute runs on the main thread only
		   * after this handler returns.
		   */
		  public void acceptthepic (View view) {   
		    		new TreatPic().execute("1");
		    		whattodo=1;
		      } 
		  public void rejectthepic (View view) {   
		    		new TreatPic().execute("2");
		    		whattodo=2;
		      } 
		  public void banthepic (View view) {   
		    		new TreatPic().execute("3");
		    		whattodo=3;
		      }
		  public void fakethepic (View view) {   
		    		new TreatPic().execute("4");
		    		whattodo=4;
		      }
		  /**
		   * Fourth argument "1" is passed through unchanged to getInfoForSearch; the bar is shown
		   * here and again in onPreExecute.
		   */
		  public void searchclicked(View view) {     
		    	  progressBar1.setVisibility(View.VISIBLE);
		    		new opensearch().execute(uid,username,iduser,"1");
		    	  
		      } 
		   
		  /**
		   * openchat reads only args[0], the uid; username is passed but unused by that task.
		   */
		  public void chatclicked(View view) {     
		    	  progressBar1.setVisibility(View.VISIBLE);
		    		new openchat().execute(uid,username);
		    	  
		      } 
		  /**
		   * Arguments go straight to GetInbox in the same order: uid, username, iduser, "1".
		   */
		  public void inboxclicked(View view) {     
		    		progressBar1.setVisibility(View.VISIBLE);
		    		new openinbox().execute(uid,username,iduser,"1");
		    	  
		      } 
		  
		  
		  
		  
		       /**
		        * Closes this screen without starting another one.
		        */
		       public void goback(View view) {     
		    	     finish();	 
		    	    
		       }
		  /**
		   * Unlike the home menu item, this opens the dashboard with no extras.
		   */
		  public void gohome(View view) {     
				 Intent restart=new Intent(getApplicationContext(),DashboardActivity.class);
				
				startActivity(restart);
				finish();
			    	  
			      } 

		  /**
		   * Loads the viewed member's ad through ProfileAd and fills the screen. The loop makes up
		   * to three attempts and sleeps one second after every nonzero "er", including the last;
		   * for example, codes "600", "600", "0" give two sleeps, about two seconds, then a break,
		   * while three failures cost about three seconds and return the last failing reply. The
		   * reply must be a non-empty list whose first map holds a numeric "er", or parseInt
		   * throws.
		   */
		  private class getinfo extends AsyncTask <String,Void,ArrayList<HashMap<String, String>>>{
  	    	@Override
	        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
	        	
  	    		// Assigns the shared field on the background thread; the other tasks call methods
  	    		// on this same instance later.
  	    		userFunctions = new UserFunctions();
                ArrayList<HashMap<String, String>> infouser= null;
                
                	  // retry while the server reports an error
                	  for (int i = 0; i < 3; i++) {  
                    	   
                          // The lock is this task object, which only its own worker thread uses,
                          // so it does not serialise work with other tasks.
                          synchronized (this) {  
                        	  infouser = userFunctions.ProfileAd(getlangue,uid,iduser,ilotr);
                              String error=infouser.get(0).get("er"); 
  	  	               	      if (Integer.parseInt(error)==0){
  	  	               		
  	  	               	       break;
  	  	               	    }else if (Integer.parseInt(error)!=0){
                               // Blocks only the worker thread, never the UI, between attempts.
                               SystemClock.sleep(1000);
                          }
                          }  
                      }
	   
				return infouser;
            
	     }
	     @Override
	        protected void onPreExecute() {
	        	progressBar1.setVisibility(View.VISIBLE);
	        	
	        }
	     @Override
	        protected void onPostExecute(ArrayList<HashMap<String, String>> contacts) {
	        	
	        	// Only the first map is read; on "er" 0 it carries every field shown.
	        	HashMap<String, String> contact = contacts.get(0);
	        	String error=contact.get("er");
          	 
           	    if (Integer.parseInt(error) == 0) {
           	    
           		String lastseen= contact.get("lastseen");
				    // These two writes change the shared static fields, so a later opentheprof
				    // sends the server's photo and ulotr rather than the Intent values.
				    photo= contact.get("photo");
				String lookingfor=contact.get("lookingfor");
				String annonce2=contact.get("annonce2");  	
				String annonce=contact.get("annonce");
				String registered=contact.get("registered");
				String country=contact.get("country");
				String realcountry=contact.get("realcountry");
				String age=contact.get("age1");
				 ulotr=contact.get("ulotr");
				 TextView tage=(TextView)findViewById(R.id.age);
					
				 TextView tlookingfor=(TextView)findViewById(R.id.lookingfor); 
				
				 TextView tcountry=(TextView)findViewById(R.id.country);
				 
				  TextView tannonce=(TextView)findViewById(R.id.annonce);
				
				  TextView tannonce2=(TextView)findViewById(R.id.annonce2);
				 
				  TextView tregistered=(TextView)findViewById(R.id.registered);
					
				  TextView trealcountry=(TextView)findViewById(R.id.realcountry);
						
					
					tlookingfor.setText(lookingfor);
					tannonce.setText(annonce);
					tannonce2.setText(annonce2);
					tregistered.setText(registered);
					trealcountry.setText(realcountry);
					tcountry.setText(country);
					tage.setText(age);
					
					
				 TextView tlocation=(TextView)findViewById(R.id.locationt);
				 TextView tusername=(TextView)findViewById(R.id.usernamet);
				 // Shown with a fixed prefix, e.g. a lastseen of "2h" displays as "lastseen:2h".
				 tlocation.setText("lastseen:"+lastseen);
				 // The name label shows ulotr as returned by the server.
				 tusername.setText(ulotr);
	        	   

				// The bar is hidden in every branch so it never stays visible after a result.
				progressBar1.setVisibility(View.INVISIBLE);
			 
           		
           	    }else if (Integer.parseInt(error) == 600) {
           	    	// Code 600 is reported as a connection problem; the OK button only closes the
           	    	// dialog.
           	    	progressBar1.setVisibility(View.INVISIBLE);
   	    			AlertDialog.Builder builder1 = new AlertDialog.Builder(NewPic.this);
	         		builder1.setIcon(R.drawable.next);
	                    builder1.setTitle("INTERNET");
	                    builder1.setMessage(internetpb);
	                    builder1.setPositiveButton(ok,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                } 
	                            });
	                    AlertDialog alert = builder1.create();
	                    alert.show();
           		
           	    }else {
           	    	// Any other nonzero code, including one left after the three attempts, is
           	    	// shown as a data error.
           	    	progressBar1.setVisibility(View.INVISIBLE);
   	    			AlertDialog.Builder builder1 = new AlertDialog.Builder(NewPic.this);
	         		builder1.setIcon(R.drawable.next);
	                    builder1.setTitle("PROBLEM");
	                    builder1.setMessage(dataerror);
	                    builder1.setPositiveButton(ok,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                } 
	                            });
	                    AlertDialog alert = builder1.create();
	                    alert.show();
	        		 
           	    }
           	 
          }
       }
    
      /**
       * Fetches the viewer's own profile via getInfoMyProfile and, on "er" 0, opens Profile with
       * it. Failures map 100 to dataerror, 500 to exception, 50 to serverpb and anything else to
       * internetpb, in a dialog whose OK and cancel both just close it.
       */
      private class openmyprof extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
	     @Override
			protected ArrayList<HashMap<String, String>> doInBackground(
					String... args) {
	    	 ArrayList<HashMap<String, String>> infouser= null;
	    	 // Four attempts with a one-second sleep after each failure, so a server that always
	    	 // errors costs about four seconds before the result returns.
	    	 for (int i = 0; i < 4; i++) {  
               
                 synchronized (this) {  
                 // Reads the shared userFunctions, which must already have been assigned by
                 // getinfo or by onCreate.
                 infouser = userFunctions.getInfoMyProfile(getlangue,uid,iduser);
                 String error=infouser.get(0).get("er"); 
  	               if (Integer.parseInt(error)==0){
  	               		
  	               	break;
  	               	}else if (Integer.parseInt(error)!=0){
                     
                      SystemClock.sleep(1000);
                      
                 }
                 }  
             }       
           
	    		return infouser;
	    	 
	    	 
			}
	      
	       @Override
		protected void onPreExecute() {
	    	   progressBar1.setVisibility(View.VISIBLE);
	    }
	      @Override
	       protected void onPostExecute(ArrayList<HashMap<String, String>> contacts) {
    	   // Fields are read only when "er" is 0; otherwise only the code matters.
    	   HashMap<String, String> contact = contacts.get(0);
           	String error=contact.get("er");
           	 
           if (Integer.parseInt(error) == 0) {
           	
             // This local photo shadows the static field, so the shared photo used by opentheprof
             // is not changed here.
             String photo= contact.get("photo");
			String email=contact.get("email");
			String job=contact.get("job");
			String lookingfor=contact.get("lookingfor");
			String actualrel=contact.get("actualrel");
			String annonce=contact.get("annonce");
			String registered=contact.get("registered");
			String yeux=contact.get("yeux");
			String cheuveux=contact.get("cheuveux");
			String physique=contact.get("physique");
			String demenage=contact.get("demenage");
			String fumeur=contact.get("fumeur");
			String aenfants=contact.get("aenfants");
			String veuenfants=contact.get("veuenfants");
			String religion=contact.get("religion");
			String country=contact.get("country");
			String age=contact.get("age1");
			String rating=contact.get("rating");
			String livingin=contact.get("livingin");
			String livinginc=contact.get("livinginc");
			

				// Passes the viewer's own username and ids together with the returned fields; no
				// ilotr or ulotr is sent.
				Intent i = new Intent(getApplicationContext(), Profile.class);
				i.putExtra("username", username);
				i.putExtra("iduser", iduser);
				i.putExtra("uid", uid);
				i.putExtra("email", email);
				i.putExtra("photo", photo);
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
				i.putExtra("age1", age);
				i.putExtra("rating", rating);
				i.putExtra("getlangue", getlangue);
				startActivity(i);
				 progressBar1.setVisibility(View.INVISIBLE);
				
           	
           } else {
           	progressBar1.setVisibility(View.INVISIBLE);
   			// The dialog is built once, and only its title and message depend on the code.
   			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
 		builder.setIcon(R.drawable.next);
           if (Integer.parseInt(error) == 100) {
            //dataerror
        	builder.setTitle("Error");
            builder.setMessage(dataerror);
           } else if (Integer.parseInt(error) == 500) {
           //exception
        	builder.setTitle("INTERNET");
            builder.setMessage(exception);
           } else if (Integer.parseInt(error) == 50) {
               //serverpb
        	builder.setTitle("INTERNET");
            builder.setMessage(serverpb);
           } else {
            //internetpb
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
            AlertDialog alert = builder.create();
            alert.show();
		 
           	}
           }
    	    

		}
		
		
	
	    
	    /**
	     * Loads chat data for the user id in args[0] and, on success, hands the whole reply list
	     * to Chat. Retries up to four times with a one-second sleep after each nonzero "er";
	     * failures show 600 as a connection problem and every other code as a generic problem.
	     */
	    private class openchat extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
	    
	    	
		@Override
			protected ArrayList<HashMap<String, String>> doInBackground(
					String... args) {
			   ArrayList<HashMap<String, String>> infouser= null;
			 for (int i = 0; i < 4; i++) {  
                 
                 synchronized (this) {  
                 // Uses the shared userFunctions and the viewer's iduser, with only the uid coming
                 // from the arguments.
                 infouser = userFunctions.getInfoForChat(getlangue,args[0],iduser);
                 String error=infouser.get(0).get("er"); 
  	               if (Integer.parseInt(error)==0){
  	               		
  	               	break;
  	               	}else if (Integer.parseInt(error)!=0){
                     
                      SystemClock.sleep(1000);
                      
                 }
                 }  
             }       
           
			return infouser;
	    	   
	    	   
			}
	    
	    @Override
		protected void onPreExecute() {
	    	
	    	progressBar1.setVisibility(View.VISIBLE);
	    	
	    }
	        
	        
	        
	    
	    @Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> contacts) {
	    		// Every decision uses the first map's "er"; the full list goes to the next screen
	    		// on success.
	    		HashMap<String, String> contact = contacts.get(0);
	         	
	           	String error=contact.get("er");
	           	
	    	    if (Integer.parseInt(error)==0){
	    	    	
	    	    	// Marks the chat screen with mIsPremium "0" and passes the viewer's identity
	    	    	// and language.
	    	    	Intent i = new Intent(getApplicationContext(), Chat.class);
		        	 i.putExtra("mIsPremium", "0");
		        	 i.putExtra("getlangue", getlangue);
				     i.putExtra("username", username);
				     i.putExtra("iduser", iduser);
				     i.putExtra("uid", uid);
				     
				     // An ArrayList of HashMaps of strings is Serializable, so the whole reply can
				     // travel as one extra.
				     i.putExtra("contactList", contacts);
				     // CLEAR_TOP reuses an existing Chat in the back stack and removes the
				     // activities above it.
				     i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Started with request code 0.
					startActivityForResult(i, 0);
					progressBar1.setVisibility(View.INVISIBLE);
				
          	
	    	    }
	    	   else if (Integer.parseInt(error) == 600) {
	    		   // 600 is the only code given its own connection message here.
	    		   progressBar1.setVisibility(View.INVISIBLE);
	    			AlertDialog.Builder builder1 = new AlertDialog.Builder(NewPic.this);
	         		builder1.setIcon(R.drawable.next);
	                    builder1.setTitle("INTERNET");
	                    builder1.setMessage(internetpb);
	                    builder1.setPositiveButton(ok,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                } 
	                            });
	                    AlertDialog alert = builder1.create();
	                    alert.show();
           		
	    	   }else {
	    		   progressBar1.setVisibility(View.INVISIBLE);
 	    			AlertDialog.Builder builder1 = new AlertDialog.Builder(NewPic.this);
	         		builder1.setIcon(R.drawable.next);
	                    builder1.setTitle("PROBLEM");
	                    // This message is a literal, not one of the language-selected strings.
	                    builder1.setMessage("a problem occured, try again!");
	                    builder1.setPositiveButton(ok,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                } 
	                            });
	                    AlertDialog alert = builder1.create();
	                    alert.show();
	        		 
	        	   
	    	   }
	      
		}
	}
    
     
	    /**
	     * Runs a search through getInfoForSearch with the language and the four arguments from
	     * searchclicked, then opens Searchlist on success. The loop stops at once on 0 or 100 and
	     * retries other codes up to four times, sleeping one second after each.
	     */
	    private class opensearch extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
	        
	    	
	    	@Override
				protected ArrayList<HashMap<String, String>> doInBackground(
						String... args) {
				   ArrayList<HashMap<String, String>> infouser= null;
				 for (int i = 0; i < 4; i++) {  
	            
	              synchronized (this) {  
	              // Must not run before userFunctions is assigned, since it reads the shared
	              // field.
	              infouser = userFunctions.getInfoForSearch(getlangue,args[0],args[1],args[2],args[3]);
	              String error=infouser.get(0).get("er"); 
	  	               if (Integer.parseInt(error)==0){
	  	               		
	  	               	break;
	  	               	}else if (Integer.parseInt(error)==100){
	                        
	                        // Code 100 is returned without another attempt or any sleep, so a data
	                        // error reaches onPostExecute immediately.
	                        break;
	                        
	                     }  	               
	  	               else if (Integer.parseInt(error)!=0){
	                     
	                      // Code 3 also lands here, so an empty result is retried four times,
	                      // about four seconds, before the empty-folder dialog appears.
	                      SystemClock.sleep(1000);
	                      
	                 }
	              }  
	          }       
	        
				return infouser;
		    	   
		    	   
				}
		    
		    @Override
			protected void onPreExecute() {
		    	
		    	progressBar1.setVisibility(View.VISIBLE);
		    	
		    }
		        
		        
		        
		    
		    @Override
			protected void onPostExecute(ArrayList<HashMap<String, String>> contacts) {
		    		
	    	  	// Codes handled below: 0 success, 600 connection, 500 exception, 50 server
	    	  	// problem, 100 data error, 3 empty folder, anything else connection.
	    	  	String error=contacts.get(0).get("er");
	    	  	
		    	    if (Integer.parseInt(error)==0){
		    	       // Page count read from the first map and forwarded to the list screen.
		    	       String nbPage=contacts.get(0).get("nbPage");
		    	    	Intent i = new Intent(getApplicationContext(), Searchlist.class);
			        	 // filtered "0" is sent along with the viewer's identity, language and the
			        	 // full result list.
			        	 i.putExtra("filtered", "0");
					     i.putExtra("username", username);
						 i.putExtra("iduser", iduser);
						 i.putExtra("uid", uid);
						 i.putExtra("getlangue", getlangue);
						 i.putExtra("nbPage", nbPage);
						 i.putExtra("contactList", contacts);
						 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(i, 0);
						progressBar1.setVisibility(View.INVISIBLE);
					
						
		    	    }  
		    	    
		    	   else if (Integer.parseInt(error) == 600) {
		    		   progressBar1.setVisibility(View.INVISIBLE);
		    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
		         		builder.setIcon(R.drawable.next);
		                    builder.setTitle("INTERNET");
		                    builder.setMessage(internetpb);
		                    builder.setPositiveButton(ok,
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int which) {
		                                } 
		                            });
		                    AlertDialog alert = builder.create();
		                    alert.show();
	           		
		    	   }
		    	   else if (Integer.parseInt(error) == 500) {
		    		   progressBar1.setVisibility(View.INVISIBLE);
		    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
		         		builder.setIcon(R.drawable.next);
		                    builder.setTitle("INTERNET");
		                    builder.setMessage(exception);
		                    builder.setPositiveButton(ok,
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int which) {
		                                } 
		                            });
		                    AlertDialog alert = builder.create();
		                    alert.show();
	           		
		    	   }
		    	   else if (Integer.parseInt(error) == 50) {
		    		   progressBar1.setVisibility(View.INVISIBLE);
		    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
		         		builder.setIcon(R.drawable.next);
		                    builder.setTitle("INTERNET");
		                    builder.setMessage(serverpb);
		                    builder.setPositiveButton(ok,
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int which) {
		                                } 
		                            });
		                    AlertDialog alert = builder.create();
		                    alert.show();
	           		
		    	   } 
		    	   else if (Integer.parseInt(error) == 100){
		    		   progressBar1.setVisibility(View.INVISIBLE);
  	    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
		         		builder.setIcon(R.drawable.next);
		                    builder.setTitle("Error");
		                    builder.setMessage(dataerror);
		                    builder.setPositiveButton(ok,
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int which) {
		                                } 
		                            });
		                    AlertDialog alert = builder.create();
		                    alert.show();
  	    	   }
		    	   else if (Integer.parseInt(error) == 3) {
		    		   // Code 3 reports an empty result with the emptyfolder text.
		    		   progressBar1.setVisibility(View.INVISIBLE);
	    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
        
	         	   builder.setIcon(R.drawable.next);
	                    builder.setTitle("EMPTY FOLDER");
	                    builder.setMessage(emptyfolder);
	                    
                     /*NO FOLDER*/
	                    builder.setPositiveButton(ok,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                } 
	                            });
	                   
	                    AlertDialog alert = builder.create();
	                    alert.show();
	        		
	        	   
	    	   }
		    	   else {
		    		   // Codes not listed above fall back to the connection message.
		    		   progressBar1.setVisibility(View.INVISIBLE);
		    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
		         		builder.setIcon(R.drawable.next);
		                    builder.setTitle("INTERNET");
		                    builder.setMessage(internetpb);
		                    builder.setPositiveButton(ok,
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int which) {
		                                } 
		                            });
		                    AlertDialog alert = builder.create();
		                    alert.show();
		    	   }
		      
			}
		}
	 /**
	  * Opens the viewer's inbox via GetInbox, which receives no language argument. It stops at
	  * once on 0 or 3 and otherwise retries up to four times with one-second sleeps, the reverse
	  * of opensearch, which stops on 100 but retries 3.
	  */
	 private class openinbox extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
	    	
	    	@Override
				protected ArrayList<HashMap<String, String>> doInBackground(
						String... args) {
				   ArrayList<HashMap<String, String>> infouser= null;
				 for (int i = 0; i < 4; i++) {  
	            
	              synchronized (this) {  
	              // Arguments are passed in the order given by inboxclicked: uid, username,
	              // iduser, "1".
	              infouser = userFunctions.GetInbox(args[0],args[1],args[2],args[3]);
	              String error=infouser.get(0).get("er"); 
	  	               if (Integer.parseInt(error)==0){
	  	               		
	  	               	break;
	  	               	}else if (Integer.parseInt(error)==3){
	                        
	                        // An empty inbox (code 3) is final, so no further attempt or sleep
	                        // happens.
	                        break;
	                        
	                     }  	               
	  	               else if (Integer.parseInt(error)!=0){
	                     
	                      SystemClock.sleep(1000);
	                      
	                 }
	              }  
	          }       
	        
				return infouser;
			    	   
			    	   
     }
	             @Override
			    protected void onPreExecute() {
			    	
			    	progressBar1.setVisibility(View.VISIBLE);
			    	
			    }
			        
			        
			        
			    
			    @Override
				protected void onPostExecute(ArrayList<HashMap<String, String>> contacts) {
			    	// The first map holds "er" and, on success, "nbPage".
			    	HashMap<String, String> contact = contacts.get(0);
		        	
		           	String error=contact.get("er");
		           	
		    	    if (Integer.parseInt(error)==0){
		    	    	// On success the page count and whole list go to Inboxlist, opened with
		    	    	// CLEAR_TOP and request code 0.
		    	    	String nbPage=contact.get("nbPage");
		    	    	
		    	    	Intent i = new Intent(getApplicationContext(), Inboxlist.class);
			        	 i.putExtra("mIsPremium", "0");
			        	 i.putExtra("getlangue", getlangue);
					     i.putExtra("username", username);
						 i.putExtra("iduser", iduser);
						 i.putExtra("uid", uid);
						 i.putExtra("nbPage", nbPage);
						 i.putExtra("contactList", contacts);
						 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(i, 0);
						progressBar1.setVisibility(View.INVISIBLE);
							
			    	    }
			    	  else if (Integer.parseInt(error)==3) {
			    	    	// Empty inbox gets its own dialog with the emptyfolder text.
			    	    	progressBar1.setVisibility(View.INVISIBLE);
			    	    	
		    			      AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
		    			     builder.setIcon(R.drawable.next);
		                    builder.setTitle("EMPTY FOLDER");
		                    builder.setMessage(emptyfolder);
		                    
	                    /*NO FOLDER*/
		                    builder.setPositiveButton(ok,
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int which) {
		                                } 
		                            });
		                   
		                    AlertDialog alert = builder.create();
		                    alert.show();
	        		
			    	    	
			    	    } else if (Integer.parseInt(error) == 600) {
			    	    	progressBar1.setVisibility(View.INVISIBLE);
			    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
			         		builder.setIcon(R.drawable.next);
			                    builder.setTitle("INTERNET");
			                    builder.setMessage(internetpb);
			                    builder.setPositiveButton(ok,
			                            new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int which) {
			                                } 
			                            });
			                    AlertDialog alert = builder.create();
			                    alert.show();
		           		
			    	    } else if (Integer.parseInt(error) == 500) {
			    	    	progressBar1.setVisibility(View.INVISIBLE);
			    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
			         		builder.setIcon(R.drawable.next);
			                    builder.setTitle("INTERNET");
			                    builder.setMessage(exception);
			                    builder.setPositiveButton(ok,
			                            new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int which) {
			                                } 
			                            });
			                    AlertDialog alert = builder.create();
			                    alert.show();
		           		
			    	    }
			    	   else if (Integer.parseInt(error) == 50) {
			    		   progressBar1.setVisibility(View.INVISIBLE);
			    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
			         		builder.setIcon(R.drawable.next);
			                    builder.setTitle("INTERNET");
			                    builder.setMessage(serverpb);
			                    builder.setPositiveButton(ok,
			                            new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int which) {
			                                } 
			                            });
			                    AlertDialog alert = builder.create();
			                    alert.show();
		           		
			    	   } else {
		    	    	// Catches every code not handled above; only 100 gets the data-error text,
		    	    	// and all others get the connection text.
		    	    	progressBar1.setVisibility(View.INVISIBLE);
				    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
				         		builder.setIcon(R.drawable.next);
				                    if (Integer.parseInt(error) == 100){
				                    builder.setTitle("Error");
				                    builder.setMessage(dataerror);
				                    } else {
				                    	builder.setTitle("INTERNET");
				                    	builder.setMessage(internetpb);
				                    }
				                    builder.setPositiveButton(ok,
				                            new DialogInterface.OnClickListener() {
				                                public void onClick(DialogInterface dialog, int which) {
				                                } 
				                            });
				                    AlertDialog alert = builder.create();
				                    alert.show();
			        		 
		    	    	
		    	    }
			    	   
			    	   
			      
				}
			    
		 }	    
	    
	    /**
	     * Sends one moderation action for the viewed picture. doInBackground makes a single call
	     * with no retry and returns an Integer code. Unlike the map-based tasks, success is 1; 800
	     * shows dataerror, 600 exception, 500 serverpb, and anything else internetpb.
	     */
	    private class TreatPic extends AsyncTask<String, Void, Integer> {
	    
	    	
	    	@Override
				protected Integer doInBackground(
						String... args) {
				   // Passes the viewer's ids, the target's ilotr, a fixed "1" and the action code
				   // "1" to "4" from the button handler.
				   return userFunctions.TreatPic(iduser,uid,ilotr,"1",args[0]);
			      
           
	    	   
	    	   
				}
	    
	    @Override
		protected void onPreExecute() {
	    	
	    	progressBar1.setVisibility(View.VISIBLE);
	    	
	    }
	        
	        
	        
	    
	    @Override
		protected void onPostExecute(Integer  error) {
	    	 
	    	    // The returned Integer is unboxed here, so it must not be null.
	    	    if (error==1){
	    	    	
	    	    	AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
         		builder.setIcon(R.drawable.next);
         		builder.setTitle("Success");
         		// The message follows whattodo 1 to 4; with any other value only the title
         		// appears.
         		if (whattodo==1){
         		builder.setMessage("Picture Accepted");
         		} else if (whattodo==2){
         			builder.setMessage("Picture Rejected");
         		} else if (whattodo==3){
             		builder.setMessage("Profile Banned");
             	} else if (whattodo==4){
             		builder.setMessage("Profile Faked");
             	}
           
            builder.setPositiveButton(ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        } 
                    });
            // builder.show() creates and displays the dialog in one step.
            builder.show();
            progressBar1.setVisibility(View.INVISIBLE);
         		 
	    	    }  
	    	  else if (error == 800) {
	    		   // Code 800 is reported as a data error.
	    		   progressBar1.setVisibility(View.INVISIBLE);
	    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
	         		builder.setIcon(R.drawable.next);
	                    builder.setTitle("Error");
	                    builder.setMessage(dataerror);
	                    builder.setPositiveButton(ok,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                } 
	                            });
	                    AlertDialog alert1 = builder.create();
	                    alert1.show();
        		
	    	   }
	    	  else if (error == 600) {
	    		   // In this task 600 maps to the exception text, not to the connection text used
	    		   // by the other tasks.
	    		   progressBar1.setVisibility(View.INVISIBLE);
	    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
	         		builder.setIcon(R.drawable.next);
	                    builder.setTitle("INTERNET");
	                    builder.setMessage(exception);
	                    builder.setPositiveButton(ok,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                } 
	                            });
	                    AlertDialog alert1 = builder.create();
	                    alert1.show();
        		
	    	   }
	    	   else if (error == 500) {
	    		   // 500 maps to the server-problem text here.
	    		   progressBar1.setVisibility(View.INVISIBLE);
	    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
	         		builder.setIcon(R.drawable.next);
	                    builder.setTitle("INTERNET");
	                    builder.setMessage(serverpb);
	                    builder.setPositiveButton(ok,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                } 
	                            });
	                    AlertDialog alert1 = builder.create();
	                    alert1.show();
        		
	    	   }
	    	   else {
	    		   // Any other code, including 0, falls back to the connection message.
	    		   progressBar1.setVisibility(View.INVISIBLE);
	    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
	         		builder.setIcon(R.drawable.next);
	                    builder.setTitle("INTERNET");
	                    builder.setMessage(internetpb);
	                    builder.setPositiveButton(ok,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                } 
	                            });
	                    AlertDialog alert1 = builder.create();
	                    alert1.show();
	    	   }
		      
			}
		}
	    
	    /**
	     * Loads another member's full profile from getInfoProfile with the language, the viewer's
	     * ids and the ilotr, ulotr and photo given by opentheprof, then opens Profile. The loop
	     * stops at once on 0 or 100 and otherwise retries up to four times, sleeping one second
	     * after each failure.
	     */
	    private class openprofile extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		     @Override
				protected ArrayList<HashMap<String, String>> doInBackground(
						String... args) {
		    	 ArrayList<HashMap<String, String>> infouser= null;
		    	 for (int i = 0; i < 4; i++) {  
	                 
	                 synchronized (this) {  
	                 // args arrive in the order opentheprof sends them: ilotr, ulotr, photo.
	                 infouser = userFunctions.getInfoProfile(getlangue, uid, iduser,args[0],args[1],args[2]);
	                 
	                 String error=infouser.get(0).get("er");
	                 
	  	               if (Integer.parseInt(error) == 0) {
	  	            	
	  	               	break;
	  	               } else if (Integer.parseInt(error)==100) {
	                        
	                        // Code 100 stops the retries, so that error is shown straight away.
	                        break;
	                        
	                     }else if (Integer.parseInt(error)!=0){
	                     
	                      SystemClock.sleep(1000);
	                      
	                 }
	                 }  
	             }       
	           
		    		return infouser;
		    	 
		    	 
				}
		      
		       @Override
			protected void onPreExecute() {
		    	   progressBar1.setVisibility(View.VISIBLE);
		    }
		      @Override
		       protected void onPostExecute(ArrayList<HashMap<String, String>> contacts) {
	    	   // The first map holds both "er" and every field forwarded on success.
	    	   HashMap<String, String> contact = contacts.get(0);
	           	String error=contact.get("er");
	           	 
	           if (Integer.parseInt(error) == 0) {
	           	
	             // These locals shadow the static fields, so the shared ilotr, ulotr and photo
	             // stay as they were.
	             String ilotr= contact.get("ilotr");
	            String ulotr= contact.get("ulotr");
	            String photo= contact.get("photo");
				String job=contact.get("job");
				String lookingfor=contact.get("lookingfor");
				String actualrel=contact.get("actualrel");
				String annonce=contact.get("annonce");
				String registered=contact.get("registered");
				String yeux=contact.get("yeux");
				String cheuveux=contact.get("cheuveux");
				String physique=contact.get("physique");
				String demenage=contact.get("demenage");
				String fumeur=contact.get("fumeur");
				String aenfants=contact.get("aenfants");
				String veuenfants=contact.get("veuenfants");
				String religion=contact.get("religion");
				String country=contact.get("country");
				String age=contact.get("age1");
				String rating=contact.get("rating");
				String lastseen=contact.get("lastseen");

					// Unlike openmyprof, this passes the target's ilotr, ulotr and lastseen along
					// with the viewer's identity.
					Intent i = new Intent(getApplicationContext(), Profile.class);
					 i.putExtra("getlangue", getlangue);
					i.putExtra("username", username);
					i.putExtra("iduser", iduser);
					i.putExtra("uid", uid);
					 i.putExtra("ilotr", ilotr);
					 i.putExtra("ulotr", ulotr);
					i.putExtra("photo", photo);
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
					i.putExtra("age1", age);
					i.putExtra("rating", rating);
					i.putExtra("lastseen", lastseen);
					startActivity(i);
					 progressBar1.setVisibility(View.INVISIBLE);
					
	           	
	           }   else if (Integer.parseInt(error)==600) {
 	    		   // 600 gets the connection message.
 	    		   progressBar1.setVisibility(View.INVISIBLE);
 	    			AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
	         		builder.setIcon(R.drawable.next);
	                    builder.setTitle("INTERNET");
	                    builder.setMessage(internetpb);
	                    builder.setPositiveButton(ok,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                } 
	                            });
	                    AlertDialog alert = builder.create();
	                    alert.show();
         		
 	    	   }else if (Integer.parseInt(error)!=0) {
	    	    	   // Since 0 was handled first, this test is true for every remaining code, so
	    	    	   // all other failures end here.
	    	    	   progressBar1.setVisibility(View.INVISIBLE);
	    	    	   AlertDialog.Builder builder = new AlertDialog.Builder(NewPic.this);
	  	    		builder.setIcon(R.drawable.next);
	  	                    builder.setTitle("PROBLEM");
	  	                    // Another literal message, not taken from the language-selected
	  	                    // strings.
	  	                    builder.setMessage("a problem occured, try again!");
		                    builder.setPositiveButton(ok,
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int which) {
		                                } 
		                            });
		                    AlertDialog alert = builder.create();
		                    alert.show();
	    	    	   
	    	       }
			   } 
		     }
}
