/*
 * Shows a paged list of activity entries for the signed-in user and lets the user open other
 * screens from it. onCreate reads the user identifiers and language code from the launching
 * Intent, picks the localized dialog texts, and starts listActivities for page 1. Scrolling to the
 * last row then runs MoreActivities, which fetches the next page and appends it to the same list.
 * Each AsyncTask calls a UserFunctions method up to four times, a second apart, until the first
 * map of the reply carries an accepted "er" status code, then acts on that code on the UI thread.
 * Tapping a row runs openprofile, and the button handlers run openmyprof, opensearch, openchat or
 * openinbox, which pass the fetched data on to another activity through Intent extras or show an
 * alert dialog.
 */
package com.valretra.isnsocial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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

import library.UserFunctions;

/**
 * Registers itself as the list's scroll listener, so onScroll below decides when the next page is
 * fetched.
 */
public class Activities extends ListActivity implements
        AbsListView.OnScrollListener {
    /**
     * The static strings set in onCreate keep the session identifiers and the localized dialog
     * texts; every task class below reads them.
     */
    private static String yes;
    private static String no;
    private static String cancel;
    private static String dataerror;
    private static String exception;
    private static String ok;
    private static String username;
    private static String iduser;
    private static String uid;
    private static String getlangue;
    private static String serverpb;
    private static String internetpb;
    private static String pleasewaitc;
    private static String emptyfolder;
    /**
     * List position captured in onScroll just before a page is appended, and restored with
     * setSelection once the new adapter is set.
     */
    int FirstVisiblePosition=0;
    /**
     * Rows shown in the list. It is set from the first successful page and grown in place by
     * MoreActivities, and the adapter is built on it.
     */
    private ArrayList<HashMap<String, String>> thearray;
    ActivAdapter mAdapter;
    UserFunctions userFunctions;
    /**
     * Value of lastItem that last triggered a page load. It starts at 0, so reaching the end of
     * the list the first time always passes the guard in onScroll.
     */
    private int preLast;
    static int actualpos;
    ProgressBar progressBar1;
    ListView list;
    protected TextView thetitle;

       /**
        * Page number sent with listActivities requests. It starts at 1 for the first load, and
        * MoreActivities raises it by one before each further request.
        */
       private  int page=1;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls below, or they return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities);
        progressBar1 = (ProgressBar) findViewById(R.id.activityv);
        // Hidden until a task shows it; showProgress and the task classes toggle it.
        progressBar1.setVisibility(View.INVISIBLE);
        thetitle=(TextView) findViewById(R.id.thetitle);
        // The title is a fixed English text whatever getlangue holds.
        thetitle.setText("Activities");
        list = (ListView) findViewById(android.R.id.list);
        // Shared by all task classes; listActivities and MoreActivities replace it with a fresh
        // instance when they start.
        userFunctions = new UserFunctions();
        //Get user details from the intent
        Intent i = getIntent();
        // Extras that are absent come back as null; these fields are forwarded unchanged to every
        // screen opened from here.
        username = i.getStringExtra("username");
        iduser = i.getStringExtra("iduser");
        uid = i.getStringExtra("uid");
        getlangue = i.getStringExtra("getlangue");

        // getlangue must be present in the launching Intent, or this call throws. Unknown codes
        // fall back to English.
        if (getlangue.equals("fr")) {
            emptyfolder    = getString(R.string.emptyfolder_fr);
        } else if (getlangue.equals("ar")) {
            emptyfolder    = getString(R.string.emptyfolder_ar);
        } else if (getlangue.equals("it")) {
            emptyfolder    = getString(R.string.emptyfolder_it);
        } else if (getlangue.equals("es")) {
            emptyfolder    = getString(R.string.emptyfolder_es);
        } else if (getlangue.equals("de")) {
            emptyfolder    = getString(R.string.emptyfolder_de);
        }else {
            emptyfolder  = getString(R.string.emptyfolder_en);
        }
        // The other texts its dialogs show, in the same language.
        ok = CommonUtilities.local(this, "ok", getlangue);
        cancel = CommonUtilities.local(this, "cancel", getlangue);
        dataerror = CommonUtilities.local(this, "dataerror", getlangue);
        exception = CommonUtilities.local(this, "exception", getlangue);
        serverpb = CommonUtilities.local(this, "serverpb", getlangue);
        internetpb = CommonUtilities.local(this, "internetpb", getlangue);

        // The first page is requested before the scroll listener is attached, and thearray stays
        // null until this task gets code 0.
        new listActivities().execute();
        list.setOnScrollListener(this);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    // Index just past the last visible row. With firstVisibleItem 12 and visibleItemCount 8,
    // lastItem is 20, which equals a totalItemCount of 20, so the end of the list is on screen.
    final int lastItem = firstVisibleItem + visibleItemCount;

    if(lastItem == totalItemCount) {
        // onScroll fires many times while the last row stays visible; remembering lastItem lets
        // only the first of those calls load a page, until a longer list makes lastItem differ
        // again.
        if(preLast!=lastItem){ //to avoid multiple calls for last item

            preLast = lastItem;
            // Saved before the fetch so MoreActivities can scroll back here after rebuilding the
            // adapter.
            FirstVisiblePosition =  list.getFirstVisiblePosition();

            // When the whole list fits on screen, firstVisibleItem is 0 and lastItem equals
            // totalItemCount right away, so this check keeps that case from asking for a second
            // page.
            if (firstVisibleItem > 0) {
                new MoreActivities().execute();
            }

        }

    }
    }
    /**
     * Loads the first page (page is 1 when onCreate starts it), fills thearray and sets the
     * adapter and the row click listener; codes 222 and 3 and the rest end in dialogs.
     */
    private class listActivities extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
            // Replaces the instance created in onCreate, so the other tasks use this one from now
            // on.
            userFunctions = new UserFunctions();
            ArrayList<HashMap<String, String>> reply = null;
            // A reply that never reaches an accepted code costs four requests and four one-second
            // sleeps, the last one after the final attempt, and the last reply is returned as it
            // stands.
            for (int attempt = 0; attempt < 4; attempt++) {

                 synchronized (this) {

                    reply=userFunctions.listActivities(getlangue,uid,iduser,page);
                    // The first map of a reply carries the status code under "er"; this line needs
                    // the reply to hold at least one map.
                    HashMap<String, String> map = reply.get(0);

                     // Codes 222, 0 and 3 end the retries, because retrying cannot change them;
                     // any other code, 600 for example, leads to another attempt.
                     if ((Integer.parseInt(map.get("er"))==222)||(Integer.parseInt(map.get("er"))==0)||(Integer.parseInt(map.get("er"))==3)) {
                        break;
                    }
                    else {
                        SystemClock.sleep(1000);
                    }
                  }

            }

            return reply;

        }

        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the bar fades in while the request
            // runs.
            showProgress(true);
        }

        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> finray) {
            showProgress(false);
            HashMap<String, String> map = finray.get(0);
            String er = map.get("er");
            // Only code 0 fills the list; the reply list itself becomes thearray.
            if (Integer.parseInt(er) == 0) {
                thearray = finray;

                    if (Integer.parseInt(finray.get(0).get("er"))==600) {
                         AlertDialog.Builder builder = new AlertDialog.Builder(Activities.this);
                          builder.setIcon(R.drawable.connected);
                          builder.setTitle("INTERNET");
                          builder.setMessage("Check your internet connection");
                            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

                           public void onClick(DialogInterface dialog, int which) {
                          // Nothing

                                }
                           });
                           builder.show();
                    }

                    else {

                         // The adapter wraps thearray itself, the list that MoreActivities later
                         // appends to.
                         mAdapter= new ActivAdapter(Activities.this, thearray);
                 	   list.setAdapter(mAdapter );

                 	 list.setOnItemClickListener(new AdapterView.OnItemClickListener()
                     {

                          // Reads the texts of three views inside the tapped row, not the map at
                          // position, and passes them to openprofile as args[0], args[1] and
                          // args[2], in that order.
                          public void onItemClick(AdapterView<?> parent,   View view,   int position,   long id)
                          {
                              // query the TextViews
                              TextView tv_ilotr  = (TextView) view.findViewById(R.id.ilotr);
                              TextView tv_username  = (TextView) view.findViewById(R.id.username);
                              TextView tv_ph = (TextView) view.findViewById(R.id.ph);

                              // let's convert them to a string
                              String ilotr = tv_ilotr.getText().toString();
                              String showusername  = tv_username.getText().toString();
                              String photo = tv_ph.getText().toString();

                              new openprofile().execute(ilotr,showusername,photo);
                          }

                      });

                 }

            } 
            else if  (Integer.parseInt(er) == 222) {
                 // Code 222 shows emptyfolder, and its OK button closes this screen.
                 AlertDialog.Builder builder = new AlertDialog.Builder(Activities.this);

                 builder.setTitle("Nothing here");
                 builder.setMessage(emptyfolder);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        finish();

                    }
                });

                builder.show();

            }

            else {
                 // Code 3 (an empty list) gets the empty-folder text, every other code the
                 // connection dialog; the list stays unset.
                 AlertDialog.Builder builder = new AlertDialog.Builder(Activities.this);
                  builder.setIcon(R.drawable.connected);
                  builder.setTitle(Integer.parseInt(er) == 3 ? "EMPTY FOLDER" : "INTERNET");
                  builder.setMessage(Integer.parseInt(er) == 3 ? emptyfolder : "Check your internet connection");
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

                   public void onClick(DialogInterface dialog, int which) {
                  // Nothing

                        }
                   });
                   builder.show();
            }

            showProgress(false);
        }
    }

    /**
     * Fetches the profile of a tapped row and opens Profile with it; args are the row's ilotr,
     * username and photo texts.
     */
    private class openprofile extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
      @Override
      protected ArrayList<HashMap<String, String>> doInBackground(String... args) {

          ArrayList<HashMap<String, String>> reply = null;

          for (int attempt = 0; attempt < 4; attempt++) {
              synchronized (this) {

             // The session identifiers come from the static fields, the three row values from
             // args.
             reply = userFunctions.getInfoProfile(getlangue,uid,iduser,args[0],args[1],args[2]);
             HashMap<String, String> map = reply.get(0);

              // Code 100 also ends the retries, but it is not handled on its own below and falls
              // into the generic problem dialog.
              if ((Integer.parseInt(map.get("er")) == 0)  || (Integer.parseInt(map.get("er")) == 100)) {
                  break;
              }
              else {
                  SystemClock.sleep(1000);
              }
              }

          }

           return reply;

      }

        protected void onPreExecute() {

         // Shown directly, without the fade that showProgress uses.
         progressBar1.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> finray) {
            HashMap<String, String> map = finray.get(0);
            String er = map.get("er");

            if (Integer.parseInt(er) == 0) {
                // Each profile field is forwarded to Profile under the key it came with; a key
                // missing from the reply gives a null extra.
                String ilotr = map.get("ilotr");
                String ulotr = map.get("ulotr");
                String photpr = map.get("photo");
                String jobpr = map.get("job");
                String interpr = map.get("lookingfor");
                String relpr = map.get("actualrel");
                String descpr = map.get("annonce");
                String descpr2 = map.get("annonce2");
                String aninpr = map.get("registered");
                String eyepr = map.get("yeux");
                String hairpr = map.get("cheuveux");
                String phypr = map.get("physique");
                String movepr = map.get("demenage");
                String smokpr = map.get("fumeur");
                String havepr = map.get("aenfants");
                String wantpr = map.get("veuenfants");
                String religionpr = map.get("religion");
                String countpr = map.get("country");
                String agepr = map.get("age1");
                String ratepr = map.get("rating");
                String lastseenpr = map.get("lastseen");

                    Intent in = new Intent(getApplicationContext(), Profile.class);
                       in.putExtra("getlangue", getlangue);
                        in.putExtra("username", username);
                        in.putExtra("iduser", iduser);
                        in.putExtra("uid", uid);
                    in.putExtra("ilotr", ilotr);
                     in.putExtra("ulotr", ulotr);
                    in.putExtra("photo", photpr);
                    in.putExtra("job", jobpr);
                    in.putExtra("lookingfor", interpr);
                    in.putExtra("actualrel", relpr);
                    in.putExtra("annonce", descpr);
                    in.putExtra("annonce2", descpr2);
                    in.putExtra("registered", aninpr);
                    in.putExtra("yeux", eyepr);
                    in.putExtra("cheuveux", hairpr);
                    in.putExtra("physique", phypr);
                    in.putExtra("demenage", movepr);
                    in.putExtra("fumeur",smokpr);
                    in.putExtra("aenfants",havepr);
                    in.putExtra("veuenfants",wantpr);
                    in.putExtra("religion",religionpr);
                    in.putExtra("country",countpr);
                    in.putExtra("age1",agepr);
                    in.putExtra("rating", ratepr);
                    in.putExtra("lastseen", lastseenpr);

                    startActivity(in);

                progressBar1.setVisibility(View.INVISIBLE);
            }
            else if  (Integer.parseInt(er) == 600) {
                // Dismiss the progress bar
                AlertDialog.Builder builder = new AlertDialog.Builder(Activities.this);
                // Code 600 gets the localized internetpb text; every other non-zero code, 100
                // included, gets the fixed English text in the next branch.
                builder.setIcon(R.drawable.next);
                builder.setTitle("INTERNET");
                builder.setMessage(internetpb);

                // The listener does nothing, so the button only dismisses the dialog.
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                         
                    }
                });
                builder.show();
                progressBar1.setVisibility(View.INVISIBLE);
            }

            else {
                // Dismiss the progress bar
                AlertDialog.Builder builder = new AlertDialog.Builder(Activities.this);
                builder.setIcon(R.drawable.next);
                builder.setTitle("PROBLEM");
                builder.setMessage("a problem occured, try again!");

                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                         
                    }
                });
                builder.show();
                progressBar1.setVisibility(View.INVISIBLE);
            }

        }

    }

        /**
         * Runs the search with the values from searchclicked (uid, username, iduser and "1") and
         * opens Searchlist with the results.
         */
        private class opensearch extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
      @Override
      protected ArrayList<HashMap<String, String>> doInBackground(String... args) {

          ArrayList<HashMap<String, String>> reply = null;

          for (int attempt = 0; attempt < 4; attempt++) {
              synchronized (this) {

              // getlangue is prepended, and args[0] to args[3] are passed through in the order
              // searchclicked gave them.
              reply = userFunctions.getInfoForSearch(getlangue,args[0],args[1],args[2],args[3]);
              HashMap<String, String> map = reply.get(0);

              // Ends retries on 0 or 100 only; code 3 or 500 comes back after all four attempts,
              // about four seconds later.
              if ((Integer.parseInt(map.get("er")) == 0)  || (Integer.parseInt(map.get("er")) == 100)) {
                  break;
              }
              else {
                  SystemClock.sleep(1000);
              }
              }

          }

           return reply;

      }

        protected void onPreExecute() {
         progressBar1.setVisibility(View.VISIBLE);

        }
    
        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> finraySearch) {

            String er = finraySearch.get(0).get("er");
            if (Integer.parseInt(er) == 0) {

                // nbPage is read from the first map, and the whole reply list, status map
                // included, goes out as contactList; an ArrayList of HashMaps is Serializable, so
                // putExtra accepts it.
                String nbPage = finraySearch.get(0).get("nbPage");
                Intent is = new Intent(getApplicationContext(), Searchlist.class);
                is.putExtra("filtered", "0");
                is.putExtra("username", username);
                is.putExtra("iduser", iduser);
                is.putExtra("uid", uid);
                is.putExtra("getlangue", getlangue);
                is.putExtra("nbPage",nbPage);
                is.putExtra("contactList", finraySearch);
                // If a Searchlist instance is already in the task, the activities above it are
                // cleared and the Intent is delivered to it.
                is.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(is, 0);

                progressBar1.setVisibility(View.INVISIBLE);
            }

            else {
                // Dismiss the progress bar
                AlertDialog.Builder builder = new AlertDialog.Builder(Activities.this);
                builder.setIcon(R.drawable.next);
                // Maps each status code to a dialog text: 100 dataerror, 500 exception, 50
                // serverpb, 3 emptyfolder, anything else internetpb.
                if (Integer.parseInt(er) == 100){
                    builder.setTitle("Error");
                    builder.setMessage(dataerror);
                }
                else if (Integer.parseInt(er) == 500) {
                    builder.setTitle("INTERNET");
                    builder.setMessage(exception);
                }
                else if (Integer.parseInt(er) == 50) {
                    builder.setTitle("INTERNET");
                    builder.setMessage(serverpb);
                }
                else if (Integer.parseInt(er) == 3) {
                    builder.setTitle("EMPTY FOLDER");
                    builder.setMessage(emptyfolder);
                }
                else {
                    builder.setTitle("INTERNET");
                    builder.setMessage(internetpb);
                }
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                         
                    }
                });
                builder.show();
                progressBar1.setVisibility(View.INVISIBLE);
            }

        }

    }

        /**
         * Fetches the user's own profile with the uid and iduser fields and opens MyProfile with
         * it.
         */
        private class openmyprof extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {

            ArrayList<HashMap<String, String>> reply = null;

           for (int attempt = 0; attempt < 4; attempt++) {
               synchronized (this) {

              reply = userFunctions.getInfoMyProfile(getlangue,uid,iduser);
              HashMap<String, String> map = reply.get(0);

               // Only code 0 stops the retries, so a reply of 100 is requested all four times
               // before its dialog shows.
               if (Integer.parseInt(map.get("er")) == 0) {
                   break;
               }
               else {
                   SystemClock.sleep(1000);
               }
               }

           }

            return reply;

        }

        protected void onPreExecute() {
            progressBar1.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> finray) {
            HashMap<String, String> map = finray.get(0);
            String er = map.get("er");
            if (Integer.parseInt(er) == 0) {  
                // Forwards the same profile keys as openprofile, plus email, livingin and
                // livinginc, without ilotr, ulotr or lastseen.
                String photpr = map.get("photo");
                String emailpr = map.get("email");
                String jobpr = map.get("job");
                String interpr = map.get("lookingfor");
                String relpr = map.get("actualrel");
                String descpr = map.get("annonce");
                String descpr2 = map.get("annonce2");
                String aninpr = map.get("registered");
                String eyepr = map.get("yeux");
                String hairpr = map.get("cheuveux");
                String phypr = map.get("physique");
                String movepr = map.get("demenage");
                String smokpr = map.get("fumeur");
                String havepr = map.get("aenfants");
                String wantpr = map.get("veuenfants");
                String religionpr = map.get("religion");
                String countpr = map.get("country");
                String agepr = map.get("age1");
                String ratepr = map.get("rating");
                String livingpr = map.get("livingin");
                String livingcpr = map.get("livinginc");

                    Intent in = new Intent(getApplicationContext(), MyProfile.class);
                    in.putExtra("username", username);
                    in.putExtra("iduser", iduser);
                    in.putExtra("uid", uid);
                    in.putExtra("email", emailpr);
                    in.putExtra("photo", photpr);
                    in.putExtra("livingin", livingpr);
                    in.putExtra("livinginc", livingcpr);
                    in.putExtra("job", jobpr);
                    in.putExtra("lookingfor", interpr);
                    in.putExtra("actualrel", relpr);
                    in.putExtra("annonce", descpr);
                    in.putExtra("annonce2", descpr2);
                    in.putExtra("registered", aninpr);
                    in.putExtra("yeux", eyepr);
                    in.putExtra("cheuveux", hairpr);
                    in.putExtra("physique", phypr);
                    in.putExtra("demenage", movepr);
                    in.putExtra("fumeur",smokpr);
                    in.putExtra("aenfants",havepr);
                    in.putExtra("veuenfants",wantpr);
                    in.putExtra("religion",religionpr);
                    in.putExtra("country",countpr);
                    in.putExtra("age1",agepr);
                    in.putExtra("rating", ratepr);
                    in.putExtra("getlangue", getlangue);

                    startActivity(in);

                    progressBar1.setVisibility(View.INVISIBLE);

            }

            else {
                 AlertDialog.Builder builder = new AlertDialog.Builder(Activities.this);
                 builder.setIcon(R.drawable.next);
                 // Same code-to-text mapping as opensearch, minus code 3, which falls to
                 // internetpb.
                 if (Integer.parseInt(er) == 100){
                     builder.setTitle("Error");
                     builder.setMessage(dataerror);

                 }
                 else if (Integer.parseInt(er) == 500) {
                     builder.setTitle("INTERNET");
                     builder.setMessage(exception);                
                 }
                 else if (Integer.parseInt(er) == 50) {
                     builder.setTitle("INTERNET");
                     builder.setMessage(serverpb);
                     
                 }
                 else {
                     builder.setTitle("INTERNET");
                     builder.setMessage(internetpb);
                 }

                 builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         
                     }
                 });

                 // Both buttons only dismiss the dialog.
                 builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         
                     }
                 });

                builder.create();
                builder.show();

                progressBar1.setVisibility(View.INVISIBLE);
            }

        }

    }

        /**
         * Fetches the inbox with the values from inboxclicked and opens Inboxlist; unlike the
         * other calls, no language code is passed.
         */
        private class openinbox extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {

            ArrayList<HashMap<String, String>> reply = null;

           for (int attempt = 0; attempt < 4; attempt++) {
               synchronized (this) {


              reply = userFunctions.GetInbox(args[0],args[1],args[2],args[3]);
              HashMap<String, String> map = reply.get(0);

              // Code 3 stops the retries along with 0, so an empty inbox shows its dialog without
              // waiting the full four seconds.
              if ((Integer.parseInt(map.get("er")) == 0)  || (Integer.parseInt(map.get("er")) == 3)) {
                  break;
              }
              else {
                  SystemClock.sleep(1000);
              }
               }

           }

            return reply;

        }

        protected void onPreExecute() {

            progressBar1.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> thearray) {

            HashMap<String, String> map = thearray.get(0);
            String er = map.get("er");
            if (Integer.parseInt(er) == 0) {
                 
                    // nbPage and the whole reply list are forwarded as they are, as in opensearch.
                    String nbPage = map.get("nbPage");
                    Intent is = new Intent(getApplicationContext(), Inboxlist.class);
                    // Inboxlist always gets "0" for mIsPremium from this screen.
                    is.putExtra("mIsPremium", "0");
                    is.putExtra("getlangue", getlangue);
                    is.putExtra("username",username);
                    is.putExtra("iduser",iduser);
                    is.putExtra("uid",uid);
                    is.putExtra("nbPage",nbPage);
                    is.putExtra("contactList", thearray);
                    is.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(is, 0);

                    progressBar1.setVisibility(View.INVISIBLE);

            }

            else {

                AlertDialog.Builder builder = new AlertDialog.Builder(Activities.this);
                builder.setIcon(R.drawable.next);
                if (Integer.parseInt(er) == 100) {
                    builder.setTitle("Error");
                    builder.setMessage(dataerror);
                }
                else if (Integer.parseInt(er) == 500) {
                    builder.setTitle("INTERNET");
                    builder.setMessage(exception);
                }
                else if (Integer.parseInt(er) == 50) {
                    builder.setTitle("INTERNET");
                    builder.setMessage(serverpb);
                }
                else if (Integer.parseInt(er) == 3) {
                    builder.setTitle("EMPTY FOLDER");
                    builder.setMessage(emptyfolder);
                }
                else {
                    builder.setTitle("INTERNET");
                    builder.setMessage(internetpb);
                }
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                         
                    }
                });

                builder.show();

                progressBar1.setVisibility(View.INVISIBLE);
            }

        }

    }

        /**
         * Fetches chat data for args[0], the uid passed by chatclicked, and opens Chat with the
         * whole reply.
         */
        private class openchat extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
      @Override
      protected ArrayList<HashMap<String, String>> doInBackground(String... args) {

          ArrayList<HashMap<String, String>> reply = null;

         for (int attempt = 0; attempt < 4; attempt++) {
             synchronized (this) {

            reply = userFunctions.getInfoForChat(getlangue,args[0],iduser);
            HashMap<String, String> map = reply.get(0);

             // Only code 0 stops the retries; any other code is retried four times before its
             // dialog.
             if (Integer.parseInt(map.get("er")) == 0) {
                 break;
             }
             else {
                 SystemClock.sleep(1000);
             }

             }
         }
          return reply;
      }

        protected void onPreExecute() {

            progressBar1.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> thearray) {
            String era = thearray.get(0).get("er");


            if (Integer.parseInt(era) == 0) {

                Intent ih = new Intent(getApplicationContext(), Chat.class);
                ih.putExtra("mIsPremium", "0");
                ih.putExtra("getlangue", getlangue);
                ih.putExtra("username", username);
                ih.putExtra("iduser", iduser);
                ih.putExtra("uid", uid);
                // The reply, status map included, goes to Chat as contactList.
                ih.putExtra("contactList", thearray);
                ih.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(ih, 0);
                progressBar1.setVisibility(View.INVISIBLE);
            }
            else if  (Integer.parseInt(era) == 600) {
                // Dismiss the progress bar
                AlertDialog.Builder builder = new AlertDialog.Builder(Activities.this);
                // Code 600 shows internetpb; any other non-zero code shows the fixed problem text
                // below.
                builder.setIcon(R.drawable.next);
                builder.setTitle("INTERNET");
                builder.setMessage(internetpb);

                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                         
                    }
                });
                builder.show();
                progressBar1.setVisibility(View.INVISIBLE);
            }

            else {
                // Dismiss the progress bar
                AlertDialog.Builder builder = new AlertDialog.Builder(Activities.this);
                builder.setIcon(R.drawable.next);
                builder.setTitle("PROBLEM");
                builder.setMessage("a problem occured, try again!");

                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                         
                    }
                });
                builder.show();
                progressBar1.setVisibility(View.INVISIBLE);
            }

        }

    }

        /**
         * Fetches the next page when onScroll reaches the end of the list, appends its rows to
         * thearray and rebuilds the adapter at the saved position.
         */
        private class MoreActivities extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {

          // Raised on the background thread before the request, so the first scroll asks for page
          // 2; it stays raised whatever the reply, and the next scroll asks for the page after it.
          page = page + 1;
          userFunctions = new UserFunctions();
          ArrayList<HashMap<String, String>> reply = null;
          for (int attempt = 0; attempt < 4; attempt++) {

                synchronized (this) {

            reply = userFunctions.listActivities(getlangue,uid,iduser,page);
            // A null or empty reply leads straight to another attempt, without a sleep; if all
            // four fail that way, onPostExecute gets null or empty and does nothing.
            if (reply != null) {
                if (reply.size()>0) {
                    HashMap<String, String> map = reply.get(0);
                    // Code 3 means no further page and ends the retries at once.
                    if (Integer.parseInt(map.get("er")) == 0 ||
                    Integer.parseInt(map.get("er")) == 3) {
                        break;
                    }
                    else {
                        SystemClock.sleep(1000);

                }
                }
            }
                }

          }

          return reply;

        }

         protected void onPreExecute() {
            showProgress(true);
            }

        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> result) {
            // Hides the bar in every case, including the null and empty ones that skip the rest.
            showProgress(false);
            if (result != null) {

                if (result.size()>0) {
                    HashMap<String, String> map = result.get(0);
                    String er = map.get("er");
                    if  (Integer.parseInt(er) == 0) {

                        HashMap<String, String> satus = result.get(0);

                        if (Integer.parseInt(map.get("er"))==600) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activities.this);
                            builder.setIcon(R.drawable.connected);
                            builder.setTitle("INTERNET");
                            builder.setMessage("Check your internet connection");
                            builder.setNegativeButton("ok", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                      // Nothing   
                                    }
                            });
                            builder.show();

                        }
                        else {
                            // "lo" in the first map is read as the number of records in this page;
                            // nothing is appended when it is 0.
                            int recordcountm = Integer.parseInt(satus.get("lo"));

                            if (recordcountm>0) {

                                // Every map of the reply is appended, the first one with the
                                // status fields included, so thearray grows by result.size().
                                for(int j1=0;j1<result.size();j1++){
                                     thearray.add(result.get(j1));
                                 }

                                // setAdapter puts the list back at the top; setSelection then
                                // returns it to the position saved in onScroll, so the user stays
                                // where they were.
                                mAdapter= new ActivAdapter(Activities.this, thearray);
                                 list.setAdapter(mAdapter );
                                 mAdapter.notifyDataSetChanged();
                                 list.setSelection(FirstVisiblePosition);

                                 // Same row handling as in listActivities: three view texts from
                                 // the tapped row go to openprofile.
                                 list.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                 {

                                     public void onItemClick(AdapterView<?> parent,   View view,   int position,   long id)
                                     {
                                         // query the TextViews
                                         TextView tv_ilotr  = (TextView) view.findViewById(R.id.ilotr);
                                         TextView tv_username  = (TextView) view.findViewById(R.id.username);
                                         TextView tv_ph = (TextView) view.findViewById(R.id.ph);

                                         // let's convert them to a string
                                         String ilotr = tv_ilotr.getText().toString();
                                         String showusername  = tv_username.getText().toString();
                                         String photo = tv_ph.getText().toString();

                                         new openprofile().execute(ilotr,showusername,photo);
                                     }

                                 });

                            }

                        }

                    }
                    else if (Integer.parseInt(er) != 3) {
                        // Code 3: there is no further page, which needs no dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activities.this);
                        builder.setIcon(R.drawable.connected);
                        builder.setTitle("INTERNET");
                        builder.setMessage("Check your internet connection");
                          builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

                         public void onClick(DialogInterface dialog, int which) {
                        // Nothing

                              }
                         });
                         builder.show();

                    }

                }

            }

            showProgress(false);

        }

    }

    /**
     * Shows or hides progressBar1, with a fade where the platform supports it.
     */
    private void showProgress(final boolean show) {

        int version = android.os.Build.VERSION.SDK_INT;

           // View.animate() exists only from API 12, so older versions only switch visibility.
           if (version >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
           int shortAnimTime = getResources().getInteger(
           android.R.integer.config_shortAnimTime);

           // Set to visible before the fade so a fade-in can be seen; the end listener repeats the
           // final state, which turns the bar invisible once a fade-out has finished.
           progressBar1.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
           progressBar1.animate().setDuration(shortAnimTime)
           .alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
           @Override
           public void onAnimationEnd(Animator animation) {

                  progressBar1.setVisibility(show ? View.VISIBLE
                  : View.INVISIBLE);
           }
           });
           }
           else {
               progressBar1.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
           }

           }

    @Override
    public void onResume() {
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

    public void showLoginError() {
        // The three toast helpers use fixed texts, not the language chosen by getlangue.
        Toast toast = Toast.makeText(getApplicationContext(), "Incorrect user", Toast.LENGTH_LONG);
        toast.show();
    }

    public void showNoInternet() {
        Toast toast = Toast.makeText(getApplicationContext(), "vérifiez votre connexion internet", Toast.LENGTH_LONG);
        toast.show();
    }

    public void showNotReach() {
        Toast toast = Toast.makeText(getApplicationContext(), "Serveur inaccessible, réessayez ultérieurement", Toast.LENGTH_LONG);
        toast.show();
    }

    //Event Click

    public void profileclicked(View v) {

        // Shown here and again in onPreExecute; openmyprof hides it once its reply has been
        // handled.
        progressBar1.setVisibility(View.VISIBLE);

        new openmyprof().execute(iduser,username);

    }

    public void searchclicked(View v) {
        progressBar1.setVisibility(View.VISIBLE);

        // The four values become args[0] to args[3] of opensearch, in this order.
        new opensearch().execute(uid,username,iduser,"1");

    }

    public void chatclicked(View v) {

        progressBar1.setVisibility(View.VISIBLE);

        // openchat uses only args[0] in its request.
        new openchat().execute(uid,username);

    }

    public void inboxclicked(View v) {

        progressBar1.setVisibility(View.VISIBLE);

        // The values become args[0] to args[3] of openinbox, which passes them to GetInbox
        // unchanged.
        new openinbox().execute(uid,username,iduser,"1");

    }
    
    public void goback(View v) {
     // Closes this screen and returns to the one below it in the back stack.
     finish();

    }

    public void gohome(View v) {

        Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(i);

        // Finishing after starting DashboardActivity keeps this screen out of the back stack.
        finish();

    }

}
