/*
 * Shows an animated splash logo, then sends the user to the login or dashboard screen. onCreate
 * loads five view animations, binds each to its image and staggers them with start offsets; when
 * animation a ends, its listener runs the openpage task. That task waits one second off the main
 * thread, reads the stored user record through DatabaseHandler, adds a default record when a field
 * is missing, and returns 0 or 1. onPostExecute turns that number into the next activity. The
 * dbHandler and user fields are written and read only inside that task.
 */
package com.valretra.isnsocial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import library.DatabaseHandler;

public class SplashScreen extends Activity {
	 DatabaseHandler dbHandler;
	 String[] user;
	/**
	 * One animation per splash image; each is attached to its view below and then timed by start
	 * offsets.
	 */
	Animation  line, BigLogo, a, be, liker;
	ImageView imgLogo, imgA, imgBe, imgLiker, imgLine;

	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splashsreen);
		imgLogo=(ImageView)findViewById(R.id.imgLogo);
        imgBe=(ImageView)findViewById(R.id.be);
        imgA=(ImageView)findViewById(R.id.a);
        imgLiker=(ImageView)findViewById(R.id.liker);
        imgLine=(ImageView)findViewById(R.id.line);
        
        line=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.line);
        BigLogo=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.biglogo);
        be=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.be);
        a=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.a);
        liker=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.liker);
        
        imgLine.setAnimation(line);
        imgLogo.setAnimation(BigLogo);
        imgBe.setAnimation(be);
        imgA.setAnimation(a);
        imgLiker.setAnimation(liker);
        
        line.setStartTime(0);
        
        // Offsets only delay each animation from its own start, so they stagger the pieces: if
        // line lasted 500 ms, BigLogo would wait 700 ms, while be and liker each wait one BigLogo
        // duration.
        BigLogo.setStartOffset(line.getDuration()+200);
        be.setStartOffset(BigLogo.getDuration());
        liker.setStartOffset(BigLogo.getDuration());
        // Animation a carries the listener that triggers routing, so its offset and duration
        // decide how long the splash shows before the database check begins.
        a.setStartOffset(liker.getDuration());
        
		
        // Once the last logo animation ends, decide which screen to open
        a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				 new openpage().execute();
		
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
		});
        

       
	
	}
	
	
	
	
	private class openpage extends AsyncTask<Void, Void, Integer> {
		
		@SuppressLint("NewApi")
		@Override
		protected Integer doInBackground(Void... nothing) {
			// The one-second pause comes after the animation, before any database work starts.
			SystemClock.sleep(1000);
			dbHandler = new DatabaseHandler(getApplicationContext());
    		
    		user = dbHandler.getUserDetails(); 
    		// A null index 3 is treated as no stored record, so a default row is added with the
    		// app's main language string; user still holds the values read before that insert.
    		if (user[3]==null) {
    			dbHandler.addUserBegin(getString(R.string.mainlang));
			}
    		
    		// A missing or empty index 4 sends the user to login (0); any other value counts as
    		// signed in (1).
    		if (user[4] == null || user[4].isEmpty()) {
    	
    			return 0;
    			
			}
    		else
			{
    			return 1;

			}

			
		}


		@Override
		protected void onPostExecute(Integer result) {
			if (result==0) {
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
			else
			{
				// The dashboard is started from a plain thread; if starting it throws, the catch
				// opens LoginActivity instead, with the same itemsel extra of 100.
				new Thread() {
		               public void run() {
		                         try {
		                        	
		                        	 Intent j = new Intent(getApplicationContext(), DashboardActivity.class);
		                        	 j.putExtra("itemsel", "100");
		                        	 startActivity(j);
		                              
		                         } catch (Exception e) {
		                        	 Intent j = new Intent(getApplicationContext(), LoginActivity.class);
		                        	 j.putExtra("itemsel", "100");
		                        	 startActivity(j);
		                        	 
		                         }
		                  }
		            }.start();
			}
			
		}


		@Override
		protected void onPreExecute() {
			
		}
	}
   
	
	

	
}
