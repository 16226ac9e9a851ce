/*
 * Shows one page of member search results in a grid and lets the user page through them, narrow
 * them with a filter, and open profiles, chat, the inbox or their own profile. onCreate reads the
 * first page's rows, the page count, the language and any filter values from the launching intent,
 * binds the rows through fillthepage and PopulateList2, and wires the buttons. The page field is
 * shared by the next and previous handlers and the nextpage task: a handler moves it first, the
 * task then requests that page, and on failure the task restores it from the page label. Each
 * AsyncTask class retries its request up to four times and reports the outcome through the "er"
 * code of the first row, which its onPostExecute turns into a new activity or a dialog.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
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
 * Shows a page of member search results in a grid, with paging and filtering.
 */
public class Searchlist extends Activity {

    /**
     * username, iduser and uid come from the launching intent and are passed on to the requests
     * and to the activities opened from this screen.
     */
    private String username;
    private String iduser;
    private String uid;
    /**
     * Language code from the intent. It picks the strings, the menu resource and the filter button
     * label, and goes with most requests. onCreate calls equals on it, so the intent must supply
     * it.
     */
    private String getlangue;
    /**
     * Looked up again before each use, in fetchSearchPage, in nextpage and in the opensearch
     * dialog.
     */
    ImageView internet;
    /**
     * Made visible in onPreExecute by every task except opensearch, and hidden again in their
     * onPostExecute paths.
     */
    ProgressBar progressBar1;
    /**
     * Created in onCreate. It sends all the requests and answers the reachability check.
     */
    UserFunctions userFunctions;
    /**
     * Keys of each result row map built in fetchSearchPage.
     */
    private static final String TAG_LONGUEUR = "pgnb";
    private static final String TAG_USER = "usernamei";
    private static final String TAG_COUNTRY = "country";
    private static final String TAG_AGE = "age";
    /**
     * fetchSearchPage fills this key from the response's "p" value.
     */
    private static final String TAG_ID = "id";
    private static final String TAG_IDCHAT = "idchat";
    private static final String TAG_LASTSEEN = "lastseen";
    /**
     * Shows the current page number. nextpage parses its text back into page after a failed load,
     * so it must only ever hold an integer.
     */
    private TextView lblName;
    Button next;
    Button previous;
    Button filterb;
    GridView gridview;
    /**
     * One-based number of the page shown or being requested. It is 0 on a new instance and set to
     * 1 in onCreate.
     */
    private int page;
    /**
     * Total page count from the intent's "nbPage" extra and the upper bound for the next button.
     * Loading a later page does not change it.
     */
    private int nbPage;

    //intent variables for filtering
    private String countryf;
    private String cityf;
    private String photof;
    private String sexf;
    private String ageminf;
    private String agemf;
    /**
     * Set in onCreate from the "filtered" extra. It decides whether nextpage asks for plain search
     * pages or filtered ones built from the six filter fields above.
     */
    private boolean filtered = false;

    RelativeLayout adsrel;
    private TextView thetitle;

    /**
     * Banner declared in the layout; this is the one the ad request is loaded into.
     */
    private AdView mAdView;

    /**
     * These message strings are filled in onCreate from the language-specific resources and used
     * as dialog messages and button labels.
     */
    String emptyfolder;
    String no;
    String yes;
    String cancel;
    String pleasewaitc;
    String serverpb;
    String internetpb;
    String exception;
    String ok;
    String dataerror;
    String lastpage;
    String firstpage;

    /**
     * Holds the "results" object of the last fetchSearchPage response.
     */
    JSONObject contacts = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * First page of rows from the intent's "contactList" extra. Each row is a map whose "er" entry
     * carries the result code.
     */
    ArrayList<HashMap<String, String>> InfoList;

    /**
     * Replaced with a new LazyAdapter each time a page is bound to the grid.
     */
    LazyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchlist);

        gridview = (GridView)findViewById(R.id.gridview);
        thetitle = (TextView)findViewById(R.id.thetitle);
        thetitle.setText("Search members");
        userFunctions = new UserFunctions();

        // A new instance starts with page at 0, so the first page shown is always numbered 1.
        if(this.page == 0){
            this.page = 1;
        }

        //get the intent
        Intent getintent = getIntent();
        getlangue = getintent.getStringExtra("getlangue");
        final String filterintent = getintent.getStringExtra("filtered");
        // Integer.parseInt throws NumberFormatException on null or non-numeric text, so the intent
        // must carry "filtered" as an integer string. Only the value 1 turns filtering on; "0" or
        // "2" leave it off.
        if((Integer.parseInt(filterintent)) == 1){
            filtered = true;
        }else{
            filtered = false;
        }

        username = getintent.getStringExtra("username");
        iduser = getintent.getStringExtra("iduser");
        uid = getintent.getStringExtra("uid");

        String nbPag = getintent.getStringExtra("nbPage");
        // Like "filtered", "nbPage" must be an integer string or parsing throws here.
        this.nbPage = Integer.parseInt(nbPag);
        lblName = (TextView) findViewById(R.id.pgnb);
        lblName.setText("" + this.page);

        // Unchecked cast of the serialized extra. The list must not be empty, because fillthepage
        // reads its row 0.
        InfoList = (ArrayList<HashMap<String, String>>)getintent.getSerializableExtra("contactList");

        // Both branches bind the same first page. The filtered branch also keeps the filter values
        // so that nextpage can request later pages with the same criteria through GetFilter.
        if(filtered == false){
            fillthepage(InfoList);
        }else{
            countryf = getintent.getStringExtra("livinginres");
            cityf = getintent.getStringExtra("cityres");
            photof = getintent.getStringExtra("photof");

            sexf = getintent.getStringExtra("sexf");
            ageminf = getintent.getStringExtra("ageminf");
            agemf = getintent.getStringExtra("agemf");
            fillthepage(InfoList);
        }



        //filter
        filterb = (Button)findViewById(R.id.filterb);
        filterb.setBackgroundResource(R.drawable.bluebuttons);
        filterb.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                //open the filtering screen
                Intent FilteringAct = new Intent(getApplicationContext(), Filtering.class);
                FilteringAct.putExtra("getlangue", getlangue);
                FilteringAct.putExtra("username", username);
                FilteringAct.putExtra("iduser", iduser);
                FilteringAct.putExtra("uid", uid);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing Filtering instance in the task is
                // brought to the front and the activities above it are closed, instead of a new
                // copy being stacked.
                FilteringAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(FilteringAct, 0);
            }
        });

        // Languages are matched in the order fr, ar, de, es, it. Any other code, "en" included,
        // falls through to the English strings.
        if (getlangue.equals("fr"))
        {
            filterb.setText("Filtrer les résultats");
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
            lastpage = getString(R.string.lastpage_fr);
            firstpage = getString(R.string.firstpage_fr);

        }
        else if (getlangue.equals("ar"))
        {
            filterb.setText("تصفية النتائج");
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
            lastpage = getString(R.string.lastpage_ar);
            firstpage = getString(R.string.firstpage_ar);
        }
        else if (getlangue.equals("de"))
        {
            filterb.setText("Filtern Sie die Ergebnisse");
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
            lastpage = getString(R.string.lastpage_de);
            firstpage = getString(R.string.firstpage_de);
        }
        else if (getlangue.equals("es"))
        {
            filterb.setText("Filtra los resultados");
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
            lastpage = getString(R.string.lastpage_es);
            firstpage = getString(R.string.firstpage_es);
        }
        else if (getlangue.equals("it"))
        {
            filterb.setText("Filtra i risultati");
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
            lastpage = getString(R.string.lastpage_it);
            firstpage = getString(R.string.firstpage_it);
        }
        else
        {
            filterb.setText("Filter the results");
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
            lastpage = getString(R.string.lastpage_en);
            firstpage = getString(R.string.firstpage_en);
        }

        progressBar1 = (ProgressBar)findViewById(R.id.activityv);
        // Stays hidden until a task starts.
        progressBar1.setVisibility(ProgressBar.INVISIBLE);

        next = (Button) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // page is moved before nextpage runs because the task reads the field, not an
                // argument. Example: on page 2 of 3, page becomes 3 and nextpage asks for "3". On
                // page 3 of 3, page2 is 4, which exceeds nbPage, so the last-page dialog shows and
                // page stays 3.
                int page2 = page + 1;
                if(page2 <= nbPage){
                    page = page + 1;
                    new nextpage().execute();
                }else{
                    //popup say, last page
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Searchlist.this);
                    alertDialog.setIcon(R.drawable.next);
                    alertDialog.setTitle("Last page");
                    alertDialog.setMessage(lastpage);
                    alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });

                    // Showing Alert Message
                    alertDialog.show();
                }
            }

        });

        previous = (Button) findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // The test page2 - 1 >= 0 holds only when page is at least 2. Example: page 2
                // gives page2 = 1, so page becomes 1 and nextpage loads it. Page 1 gives page2 = 0
                // and 0 - 1 < 0, so the first-page dialog shows instead.
                int page2 = page - 1;
                if(page2 - 1>= 0){
                    page = page - 1;
                    new nextpage().execute();
                }else{
                    //popup say, first page
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Searchlist.this);
                    alertDialog.setIcon(R.drawable.next);
                    alertDialog.setTitle("First page");
                    alertDialog.setMessage(firstpage);
                    alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    });

                    // Showing Alert Message
                    alertDialog.show();
                }
            }
        });

        //-----BUILD AN AD CONTAINING A BANNER VIEW
        adsrel = (RelativeLayout)findViewById(R.id.adsrel);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.adsBannerId));

        mAdView = (AdView) findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // The request carries no extra targeting. It loads into the layout's mAdView.
            mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded () {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adsrel.getLayoutParams();
                layoutParams.height = 5;
                layoutParams.width = adsrel.getWidth();
                adsrel.setLayoutParams(layoutParams);


            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adsrel.getLayoutParams();
                layoutParams.height = 5;
                layoutParams.width = adsrel.getWidth();
                adsrel.setLayoutParams(layoutParams);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }
        });

    }

    /**
     * Decides how to show the intent's first page from its row 0 "er" code. Code 0 is bound at
     * once. For a non-zero code with the network reachable, the list goes to PopulateList2, which
     * binds it unless the code is 600. Without network, opensearch fetches page 1 in the
     * background. Example: the caller passed "600" and the network is back now, so PopulateList2
     * sees 600 and starts opensearch for the current page. An empty list throws at get(0).
     */
    private void fillthepage(ArrayList<HashMap<String, String>> InfoList2){
        int err = Integer.parseInt(InfoList2.get(0).get("er"));
        if(err == 0){
            PopulateList2(InfoList2);
        }else if(err != 0){
            if(userFunctions.isreachible() == true){
                PopulateList2(InfoList2);
            }else{
                new opensearch().execute(uid, username, iduser,"1");
            }
        }
    } 

    /**
     * Creating Menu
     **/
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is chosen by language in the same order as the strings in onCreate,
        // with English as the fallback.
        MenuInflater inflater = getMenuInflater();
        if( getlangue.equals("fr")){
            inflater.inflate(R.menu.mainback_fr, menu);
        }
        else if( getlangue.equals("ar")){
            inflater.inflate(R.menu.mainback_ar, menu);
        }
        else if( getlangue.equals("de")){
            inflater.inflate(R.menu.mainback_de, menu);
        }
        else if( getlangue.equals("es")){
            inflater.inflate(R.menu.mainback_es, menu);
        }
        else if( getlangue.equals("it")){
            inflater.inflate(R.menu.mainback_it, menu);
        }
        else{
            inflater.inflate(R.menu.mainback_en, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On Click Event for Menu back and dashboard
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_home:
                // Opens the dashboard with itemsel "100" and finishes this screen, so Back will
                // not return to these results.
                Intent homeIntent= new Intent(getApplicationContext(), DashboardActivity.class);
                homeIntent.putExtra("itemsel", "100");
                startActivity(homeIntent);
                finish();
                return true;
            case R.id.action_previous:
                // The previous menu item behaves exactly like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void PopulateList2(ArrayList<HashMap<String, String>> InfoList3){
        int err2 = Integer.parseInt(InfoList3.get(0).get("er"));
        // Code 600 means the earlier fetch found no network, so the page is fetched again in the
        // background through opensearch. Any other code, error or not, is bound to the grid as it
        // is.
        if(err2 == 600){
            new opensearch().execute(uid, username, iduser, "" + page);
        }else{
            gridview = (GridView)findViewById(R.id.gridview);
            adapter = new LazyAdapter(this, InfoList3, getlangue);
            gridview.setAdapter(adapter);

            // Each tap reads the member id, username and photo value from the tapped cell's own
            // ilotr, usernamei and photo TextViews, not from the list. LazyAdapter must therefore
            // fill those views. The three strings become openprofile's args[0] to args[2].
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    TextView ilotrstr = (TextView) view.findViewById(R.id.ilotr);
                    String ilotr = ilotrstr.getText().toString();

                    TextView ulotrstr = (TextView) view.findViewById(R.id.usernamei);
                    String ulotr = ulotrstr.getText().toString();

                    TextView photostr = (TextView) view.findViewById(R.id.photo);
                    String photomicro = photostr.getText().toString();
                    new openprofile().execute(ilotr, ulotr, photomicro);
                }
            });
        }
    }


    /**
     * Binds the page field's results into the grid field that onCreate looked up, using the same
     * tap handler as PopulateList2.
     */
    private void PopulateList(){
        // fetchSearchPage runs on the calling thread, so this call blocks until the request returns.
        ArrayList<HashMap<String, String>> contactList = fetchSearchPage(uid, username, iduser, "" + page);
        // An empty list from fetchSearchPage (a successful reply with a row count below 1) throws
        // at get(0).
        int err2 = Integer.parseInt(contactList.get(0).get("er"));
        // While fetchSearchPage reports 600, the page is fetched again in the background through
        // opensearch.
        if(err2 == 600){
            new opensearch().execute(uid, username, iduser, "" + page);
        }else{
            adapter = new LazyAdapter(this, contactList, getlangue);
            gridview.setAdapter(adapter);

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    TextView ilotrstr = (TextView) view.findViewById(R.id.ilotr);
                    String ilotr = ilotrstr.getText().toString();

                    TextView ulotrstr = (TextView) view.findViewById(R.id.usernamei);
                    String ulotr = ulotrstr.getText().toString();

                    TextView photostr = (TextView) view.findViewById(R.id.photo);
                    String photomicro = photostr.getText().toString();

                    new openprofile().execute(ilotr, ulotr, photomicro);

                }
            });
        }
    }


    /**
     * Turns one remplisearch reply into row maps for the grid. Every non-empty result carries its
     * code in row 0's "er". A reply with er 0 gives rows marked "0". Server er 1 becomes "50".
     * Server er 2 or any other non-zero value becomes "100". A JSON parse problem becomes "500".
     * No network becomes "600".
     */
    private ArrayList<HashMap<String, String>> fetchSearchPage(String uid2, String username2, String iduser2, String page2) {

        ArrayList<HashMap<String, String>> SearchList = new ArrayList<HashMap<String, String>>();
        internet = (ImageView)findViewById(R.id.internet);
        lblName = (TextView) findViewById(R.id.pgnb);

        // Reachability is checked first, so no request is sent while offline.
        if(userFunctions.isreachible() == true){
            JSONObject json;
            json = userFunctions.remplisearch(getlangue, uid2, username2, iduser2, page2);
            try {
                if(json.getString("er") != null){
                    int errm = Integer.parseInt(json.getString("er"));

                    //error 0 continue
                    if(errm == 0){ 
                        // The shape of "results" depends on "longue": with more than one row each
                        // field is a JSON array, and with exactly one row each field is a single
                        // value.
                        contacts = json.getJSONObject("results");
                        String nbPage2 = json.getString("nbPage");
                        int nbPages = Integer.parseInt(nbPage2);
                        String pglung = json.getString("longue");
                        int len =Integer.parseInt(pglung);

                        // Each field is copied into its own parallel array, and the arrays are
                        // then joined by index into rows. The "iv", "a", "se" and "p" values are
                        // parsed as ints, so they must be numeric strings.
                        if(len > 1){
                            int[] idchat = new int[len]; 
                            int[] ageul = new int[len];
                            int[] seul = new int[len];
                            int[] photoul = new int[len];
                            String[] usernul = new String[len];
                            String[] countryul = new String[len];
                            String[] livingin = new String[len];
                            String[] lastseenul = new String[len];

                            JSONArray idchats = contacts.getJSONArray("iv");
                            // Each loop runs to the JSON array's own length while the target holds
                            // len slots. A shorter array leaves the remaining slots at 0 for ints
                            // or null for strings.
                            for(int j=0;j<idchats.length();j++){
                                idchat[j]=Integer.parseInt(idchats.getString(j));
                            }

                            JSONArray ages = contacts.getJSONArray("a");
                            for(int j=0;j<ages.length();j++){
                                ageul[j]=Integer.parseInt(ages.getString(j));
                            }

                            JSONArray ses = contacts.getJSONArray("se");
                            for(int j=0;j<ses.length();j++){
                                seul[j]=Integer.parseInt(ses.getString(j));
                            }

                            JSONArray photos = contacts.getJSONArray("p");
                            for(int j=0;j<photos.length();j++){
                                photoul[j]=Integer.parseInt(photos.getString(j));
                            }

                            JSONArray lastseens = contacts.getJSONArray("ls");
                            for(int j=0;j<lastseens.length();j++){
                                lastseenul[j]=lastseens.getString(j);
                            }

                            JSONArray usernames = contacts.getJSONArray("u");
                            for(int j=0;j<usernames.length();j++){
                                usernul[j]=usernames.getString(j);
                            }

                            JSONArray countrys = contacts.getJSONArray("co");
                            for(int j=0;j<countrys.length();j++){
                                countryul[j]=countrys.getString(j);
                            }

                            JSONArray livings = contacts.getJSONArray("li");
                            for(int j=0;j<livings.length();j++){
                                livingin[j]=livings.getString(j);
                            }



                            // Example: with longue "3" and nbPage "5", three maps are built. Each
                            // has pgnb "3", nbPage "5" and er "0", plus that member's values from
                            // position 0, 1 or 2 of every array.
                            int index = 0; 
                            while (index < len) { 
                                int idchat1 = idchat[index];
                                int age1 = ageul[index];
                                int s1 = seul[index];
                                int photo1 = photoul[index];
                                String username1 = usernul[index];
                                String country = countryul[index];
                                String livingin2 = livingin[index];
                                String lastseen1 = lastseenul[index];
                                HashMap<String, String> map = new HashMap<String, String>();
                                // adding each child node to HashMap key => value
                                map.put(TAG_LONGUEUR, "" + len);
                                map.put(TAG_USER, username1);
                                map.put(TAG_AGE, "" + age1);
                                map.put(TAG_COUNTRY, country);
                                map.put("li", livingin2);
                                map.put(TAG_ID, "" + photo1);
                                map.put(TAG_IDCHAT, "" + idchat1);
                                map.put(TAG_LASTSEEN, lastseen1);
                                // The page count and the code are copied into every row because
                                // callers read them from row 0 only.
                                map.put("nbPage", "" + nbPages);
                                map.put("er", "0");
                                //adding HashList to ArrayList
                                SearchList.add(map);
                                index++;
                            }
                        } if(len == 1){
                            int idchat = Integer.parseInt(contacts.getString("iv"));

                            String id = contacts.getString("p");
                            int id3 = Integer.parseInt(id);

                            String sexe = contacts.getString("se");
                            int sexe3 = Integer.parseInt(sexe);

                            String age = contacts.getString("a");
                            int age3 = Integer.parseInt(age);

                            String username1 = contacts.getString("u");
                            String country1 = contacts.getString("co");
                            String livingin2 = contacts.getString("li");

                            String lastseen = contacts.getString("ls");

                            HashMap<String, String> map = new HashMap<String, String>();
                            // adding each child node to HashMap key => value
                            map.put(TAG_LONGUEUR, "" + len);
                            map.put(TAG_USER, username1);
                            map.put(TAG_AGE, "" + age3);
                            map.put(TAG_COUNTRY, country1);
                            map.put("li", livingin2);
                            map.put(TAG_ID, "" + id3);
                            map.put(TAG_IDCHAT, "" + idchat);
                            map.put(TAG_LASTSEEN, lastseen);
                            map.put("nbPage", "" + nbPages);
                            map.put("er", "0");
                            //adding HashList to ArrayList
                            SearchList.add(map);
                        }

                        //END ERROR CODE = 0
                    }else{//begin else if errm different than 0
                        // Server codes other than 0 give a single-row list: 1 becomes "50", and
                        // anything else becomes "100".
                        if(errm == 1){
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("er", "50");
                            SearchList.add(map);
                            return SearchList;
                        }else if(errm == 2){ 
                            //error
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("er", "100");
                            SearchList.add(map);
                            return SearchList;
                        }else{
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("er", "100");
                            SearchList.add(map);
                            return SearchList;
                        }
                    }
                }

                return SearchList;

            } catch (JSONException e) {
                // A missing key or a value of the wrong type in the reply ends up here as code
                // "500".
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("er", "500");
                SearchList.add(map); 
                return SearchList;
            }
        }else{ 
            // Code "600" makes PopulateList and PopulateList2 fetch the page again through
            // opensearch.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("er", "600");
            SearchList.add(map);
            return SearchList;
        }
    }

    /**
     * These public methods take a View, the signature Android requires for click handlers named in
     * a layout's onClick attribute.
     */
    public void profileclicked(View view){
        progressBar1.setVisibility(ProgressBar.VISIBLE);
        new openmyprof().execute(iduser, username);
    }

    public void searchclicked(View view){
        // Requests page 1 through opensearch, which binds the result on success.
        new opensearch().execute(uid, username, iduser,"1");
    }

    public void chatclicked(View view){
        progressBar1.setVisibility(ProgressBar.VISIBLE);
        new openchat().execute(uid, username);
    }

    public void inboxclicked(View view){
        progressBar1.setVisibility(ProgressBar.VISIBLE);
        // Opens page 1 of the inbox through openinbox.
        new openinbox().execute(uid, username, iduser, "1");
    }

    public void goback(View view){
        // Closes this screen without setting a result.
        finish();
    }

    public void gohome(View view){
        // Opens the dashboard without the "itemsel" extra that the menu's home item sends, then
        // finishes.
        Intent Dashboardv = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(Dashboardv);
        finish();
    }



    /**
     * Async Task loading the inbox and opening it
     * */
    private class openinbox extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected void onPreExecute() {
            progressBar1.setVisibility(ProgressBar.VISIBLE);
        }
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
            ArrayList<HashMap<String, String>> InfoList2 = null;  
            // At most four calls, with a one-second sleep after each failed call. A lasting
            // failure takes about four seconds plus request time and returns the last failed list.
            // Code 3, an empty folder, ends the loop as well, so it is reported after one call.
            for (int attempts = 0; attempts < 4; attempts++) {
                synchronized(this){
                    InfoList2 = userFunctions.GetInbox(args[0], args[1], args[2], args[3]);
                    HashMap<String, String> map = InfoList2.get(0);
                    int err = Integer.parseInt(map.get("er"));
                    if(err == 0 || err == 3){
                        return InfoList2;
                    }else{
                        SystemClock.sleep(1000);
                    }
                } 
            }
            return InfoList2;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> InfoList2) {
            // Row 0 carries the code and, on success, the inbox page count passed on as "nbPage".
            HashMap<String, String> map = InfoList2.get(0);

            int err = Integer.parseInt(map.get("er"));


            if(err == 0){
                //error is equal 0, continue with filling in the contact

                String nbPage = map.get("nbPage");

                Intent openactivity = new Intent(getApplicationContext(), Inboxlist.class);
                openactivity.putExtra("mIsPremium","0");
                openactivity.putExtra("getlangue", getlangue);
                openactivity.putExtra("username", username);
                openactivity.putExtra("iduser", iduser);
                openactivity.putExtra("uid", uid);
                openactivity.putExtra("nbPage", nbPage);
                // The whole list travels as a Serializable extra, which ArrayList and HashMap both
                // are.
                openactivity.putExtra("contactList", InfoList2);

                openactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(openactivity, 0);
                progressBar1.setVisibility(ProgressBar.INVISIBLE);

            }
            else{
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Searchlist.this);
                alertDialog.setIcon(R.drawable.next);

                // Codes map to messages: 100 to dataerror, 500 to exception, 50 to serverpb, 3 to
                // emptyfolder, and any other code, 600 for example, to internetpb.
                if(err == 100){
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(dataerror);
                }else if(err == 500){
                    alertDialog.setTitle("INTERNET");
                    alertDialog.setMessage(exception);
                }else if(err == 50){
                    //error is equal 50, there is a server problem, please try again!
                    alertDialog.setTitle("INTERNET");
                    alertDialog.setMessage(serverpb);
                }else if(err == 3){
                    //empty folder
                    alertDialog.setTitle("EMPTY FOLDER");
                    alertDialog.setMessage(emptyfolder);
                }else{
                    alertDialog.setTitle("INTERNET");
                    alertDialog.setMessage(internetpb);
                }

                alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });

                // Showing Alert Message
                alertDialog.show();
                progressBar1.setVisibility(ProgressBar.INVISIBLE);
            }

        }
    }

    /**
     * Async Task loading the logged in user's own profile
     * */
    private class openmyprof extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected void onPreExecute() {
            progressBar1.setVisibility(ProgressBar.VISIBLE);
        }
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
            ArrayList<HashMap<String, String>> InfoList2 = null;
            for (int attempts = 0; attempts < 4; attempts++) {
                synchronized(this){
                    // The request is built from the activity's getlangue, uid and iduser fields.
                    InfoList2 = userFunctions.getInfoMyProfile(getlangue, uid, iduser);
                    int err = Integer.parseInt(InfoList2.get(0).get("er"));
                    if(err == 0){
                        return InfoList2;
                    }else{
                        SystemClock.sleep(1000);
                    }
                }
            }
            return InfoList2;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> InfoList2) {
            // On success, row 0 holds the profile fields. Each one is forwarded to MyProfile under
            // the same key, together with username, iduser, uid and getlangue.
            HashMap<String, String> map = InfoList2.get(0);
            String err = map.get("er");
            int erint = Integer.parseInt(err);

            if(erint == 0){
                //error is equal 0, continue with filling in the contact
                String photo = map.get("photo");
                String email  = map.get("email");

                String job = map.get("job");
                String lookingfor = map.get("lookingfor");

                String actualrel = map.get("actualrel");
                String annonce = map.get("annonce"); 


                String registered = map.get("registered");

                String yeux = map.get("yeux");
                String cheuveux = map.get("cheuveux");

                String physique= map.get("physique");
                String demenage= map.get("demenage");

                String fumeur= map.get("fumeur");
                String aenfants= map.get("aenfants");

                String veuenfants= map.get("veuenfants");
                String religion= map.get("religion");

                String country = map.get("country");
                String age1 = map.get("age1");

                String rating = map.get("rating");
                String livingin = map.get("livingin");

                String livinginc = map.get("livinginc");

                Intent openactivity = new Intent(getApplicationContext(), MyProfile.class);
                openactivity.putExtra("username", username);
                openactivity.putExtra("iduser", iduser); 
                openactivity.putExtra("uid", uid);

                openactivity.putExtra("email", email); 
                openactivity.putExtra("photo", photo); 

                openactivity.putExtra("livingin", livingin); 
                openactivity.putExtra("livinginc", livinginc); 

                openactivity.putExtra("job", job); 
                openactivity.putExtra("lookingfor", lookingfor); 

                openactivity.putExtra("actualrel", actualrel); 
                openactivity.putExtra("annonce", annonce); 


                openactivity.putExtra("registered", registered); 

                openactivity.putExtra("yeux", yeux);

                openactivity.putExtra("cheuveux", cheuveux); 
                openactivity.putExtra("physique", physique); 

                openactivity.putExtra("demenage", demenage); 
                openactivity.putExtra("fumeur", fumeur); 

                openactivity.putExtra("aenfants", aenfants); 
                openactivity.putExtra("veuenfants", veuenfants); 

                openactivity.putExtra("religion", religion); 
                openactivity.putExtra("country", country);

                openactivity.putExtra("age1", age1);
                openactivity.putExtra("rating", rating);

                openactivity.putExtra("getlangue", getlangue); 


                startActivity(openactivity);
                progressBar1.setVisibility(ProgressBar.INVISIBLE);

            }else{//begin else for error code
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Searchlist.this);
                alertDialog.setIcon(R.drawable.next);

                // Same mapping as in openinbox but without the empty-folder case, so any code
                // other than 100, 500 or 50 shows internetpb.
                if(Integer.parseInt(err) == 100){
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(dataerror);
                }else if(Integer.parseInt(err) == 500){
                    alertDialog.setTitle("INTERNET");
                    alertDialog.setMessage(exception);
                }else if(Integer.parseInt(err) == 50){
                    //error is equal 50, there is a server problem, please try again!
                    alertDialog.setTitle("INTERNET");
                    alertDialog.setMessage(serverpb);
                }else{
                    alertDialog.setTitle("INTERNET");
                    alertDialog.setMessage(internetpb);
                }

                alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });

                // Both buttons only dismiss the dialog.
                alertDialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }                        
                });

                alertDialog.create();

                alertDialog.show();
                progressBar1.setVisibility(ProgressBar.INVISIBLE);
            }

        }
    }

    /**
     * Loads chat data for args[0], the uid, and opens Chat with it. On failure, code 600 gets the
     * internet message, and every other non-zero code gets a fixed English message.
     */
    private class openchat extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected void onPreExecute() {
        	progressBar1.setVisibility(ProgressBar.VISIBLE);
        }
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
        	ArrayList<HashMap<String, String>> chatlist2 = null; 
            for (int attempts = 0; attempts < 4; attempts++) {
                synchronized(this){
                	// The first argument is the uid passed by chatclicked; iduser and getlangue
                	// come from the fields.
                	chatlist2 = userFunctions.getInfoForChat(getlangue, args[0], iduser);
                	int err = Integer.parseInt(chatlist2.get(0).get("er"));
                    if(err == 0){
                        return chatlist2;
                    }else{
                        SystemClock.sleep(1000);
                    }
                }
            }
            return chatlist2;
        }
        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> chatconv2) {
        	HashMap<String, String> map = chatconv2.get(0);
            String err = map.get("er");
            int err2 = Integer.parseInt(err);
        	if(Integer.parseInt(err) == 0){
                //error is equal 0, continue with displaying for the user
                Intent openactivity = new Intent(getApplicationContext(), Chat.class);
                openactivity.putExtra("mIsPremium","0");
                openactivity.putExtra("getlangue", getlangue); 
                openactivity.putExtra("username", username);
                openactivity.putExtra("iduser", iduser); 
                openactivity.putExtra("uid", uid);

                // The full chat list is passed on as "contactList" for Chat to display.
                openactivity.putExtra("contactList", chatconv2);
                
                openactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(openactivity, 0);
                progressBar1.setVisibility(ProgressBar.INVISIBLE);
                
            }
            else if((err2) == 600){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Searchlist.this);
        		alertDialog.setIcon(R.drawable.next);
        		alertDialog.setTitle("INTERNET");
        		alertDialog.setMessage(internetpb);
        		alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
        		    public void onClick(DialogInterface dialog, int which) {
        		    }

        		});
        		alertDialog.show();
        		progressBar1.setVisibility(ProgressBar.INVISIBLE);
            }
        	else{
        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Searchlist.this);
        		alertDialog.setIcon(R.drawable.next);
        		alertDialog.setTitle("PROBLEM");
        		alertDialog.setMessage("a problem occured, try again!");
        		alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
        		    public void onClick(DialogInterface dialog, int which) {
        		    }

        		});
        		alertDialog.show();
        		progressBar1.setVisibility(ProgressBar.INVISIBLE);
        	}

        }
    }


    /**
     * Async Task nextpage
     * */
    private class nextpage extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected void onPreExecute() {
            progressBar1.setVisibility(ProgressBar.VISIBLE);
        }
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
            ArrayList<HashMap<String, String>> InfoList2 = null; 
            // page was already moved by the next or previous handler before execute, so this
            // request asks for the page the user selected.
            if(filtered == false){   
                for (int attempts = 0; attempts < 4; attempts++) {
                    synchronized(this){
                        InfoList2 = userFunctions.getInfoForSearch(getlangue, uid, username, iduser, "" + page);
                        int err = Integer.parseInt(InfoList2.get(0).get("er"));
                        if(err == 0){
                            return InfoList2;
                        }else{
                            SystemClock.sleep(1000);
                        }
                    } 
                }
            }else{
                for (int attempts = 0; attempts < 4; attempts++) {
                    synchronized(this){
                        // Sends the filter values kept in onCreate, so every later page stays
                        // within the same filter.
                        InfoList2 = userFunctions.GetFilter(getlangue,  uid,  username,  iduser, "" + page, sexf, ageminf, agemf, countryf, cityf, photof);
                        int err = Integer.parseInt(InfoList2.get(0).get("er"));
                        if(err == 0){
                            return InfoList2;
                        }else{
                            SystemClock.sleep(1000);
                        }
                    } 
                }
            }

            return InfoList2;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> InfoList2) {
            int err2 = Integer.parseInt(InfoList2.get(0).get("er"));

            // On success the label is set to page, so the label and the grid agree again.
            if(err2 == 0){
                internet = (ImageView)findViewById(R.id.internet);
                lblName = (TextView) findViewById(R.id.pgnb);
                lblName.setText("" + page);

                gridview.setAdapter(adapter);
                adapter = new LazyAdapter(Searchlist.this, InfoList2, getlangue);
                gridview.setAdapter(adapter);

                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        TextView ilotrstr = (TextView) view.findViewById(R.id.ilotr);
                        String ilotr = ilotrstr.getText().toString();

                        TextView ulotrstr = (TextView) view.findViewById(R.id.usernamei);
                        String ulotr = ulotrstr.getText().toString();

                        TextView photostr = (TextView) view.findViewById(R.id.photo);
                        String photomicro = photostr.getText().toString();
                        new openprofile().execute(ilotr, ulotr, photomicro);
                    }
                });

            }else{//begin else
                // The page number goes back to the page that the grid and the label still show.
                page = Integer.parseInt(lblName.getText().toString());

                // Every failure code shows the same internet message here. Example: on page 2,
                // next sets page to 3. If all four attempts fail, the label still reads "2", so
                // page goes back to 2 and the next tap asks for page 3 again.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Searchlist.this);
                alertDialog.setIcon(R.drawable.next);

                alertDialog.setTitle("INTERNET");
                alertDialog.setMessage(internetpb);


                alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });

                alertDialog.show();

            }
            // The progress bar is hidden on both the success and the failure path.
            progressBar1.setVisibility(ProgressBar.INVISIBLE);
        }
    }


    /**
     * Async Task loading another member's profile
     * */
    private class openprofile extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected void onPreExecute() {
            progressBar1.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
            ArrayList<HashMap<String, String>> InfoList2 = null;
            for (int attempts = 0; attempts < 4; attempts++) {
                synchronized(this){
                    // args[0] to args[2] are the cell's ilotr, usernamei and photo texts, sent
                    // with the viewer's own uid and iduser.
                    InfoList2 = userFunctions.getInfoProfile(getlangue, uid, iduser, args[0], args[1], args[2]);
                    int err = Integer.parseInt(InfoList2.get(0).get("er"));
                    if(err == 0){
                        return InfoList2;
                    }else{
                        SystemClock.sleep(1000);
                    }
                }
            }      
            return InfoList2;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> InfoList2) {
            HashMap<String, String> map = InfoList2.get(0);
            String err = map.get("er");
            int erint = Integer.parseInt(err);

            // On success, row 0 supplies the member's fields, including lastseen and annonce2,
            // which are passed to Profile under the same keys.
            if(erint == 0){
                //error is equal 0, continue with filling in the contact
                String ilotr = map.get("ilotr");
                String ulotr = map.get("ulotr");
                String photo = map.get("photo");

                String job = map.get("job");
                String lookingfor = map.get("lookingfor");

                String actualrel = map.get("actualrel");
                String annonce = map.get("annonce"); 
                String annonce2 = map.get("annonce2"); 


                String registered = map.get("registered");

                String yeux = map.get("yeux");
                String cheuveux = map.get("cheuveux");

                String physique= map.get("physique");
                String demenage= map.get("demenage");

                String fumeur= map.get("fumeur");
                String aenfants= map.get("aenfants");

                String veuenfants= map.get("veuenfants");
                String religion= map.get("religion");

                String country = map.get("country");
                String age1 = map.get("age1");

                String rating = map.get("rating");
                String lastseen = map.get("lastseen");

                Intent openactivity = new Intent(getApplicationContext(), Profile.class);
                openactivity.putExtra("getlangue", getlangue);
                openactivity.putExtra("username", username);
                openactivity.putExtra("iduser", iduser); 
                openactivity.putExtra("uid", uid);

                openactivity.putExtra("ilotr", ilotr); 
                openactivity.putExtra("ulotr", ulotr); 
                openactivity.putExtra("photo", photo); 

                openactivity.putExtra("job", job); 
                openactivity.putExtra("lookingfor", lookingfor); 

                openactivity.putExtra("actualrel", actualrel); 
                openactivity.putExtra("annonce", annonce); 
                openactivity.putExtra("annonce2", annonce2); 


                openactivity.putExtra("registered", registered); 

                openactivity.putExtra("yeux", yeux);

                openactivity.putExtra("cheuveux", cheuveux); 
                openactivity.putExtra("physique", physique); 

                openactivity.putExtra("demenage", demenage); 
                openactivity.putExtra("fumeur", fumeur); 

                openactivity.putExtra("aenfants", aenfants); 
                openactivity.putExtra("veuenfants", veuenfants); 

                openactivity.putExtra("religion", religion); 
                openactivity.putExtra("country", country);

                openactivity.putExtra("age1", age1);
                openactivity.putExtra("rating", rating);

                openactivity.putExtra("lastseen", lastseen); 


                startActivity(openactivity);
                progressBar1.setVisibility(ProgressBar.INVISIBLE);

            }else{
                //open page error

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Searchlist.this);
                alertDialog.setIcon(R.drawable.next);

                // Codes 100, 500 and 50 get their own messages. Any other code shows internetpb.
                if(Integer.parseInt(err) == 100){
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(dataerror);
                }else if(Integer.parseInt(err) == 500){
                    alertDialog.setTitle("INTERNET");
                    alertDialog.setMessage(exception);
                }else if(Integer.parseInt(err) == 50){
                    //error is equal 50, there is a server problem, please try again!
                    alertDialog.setTitle("INTERNET");
                    alertDialog.setMessage(serverpb);
                }else{
                    alertDialog.setTitle("INTERNET");
                    alertDialog.setMessage(internetpb);
                }


                alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });

                alertDialog.show();
                progressBar1.setVisibility(ProgressBar.INVISIBLE);

            }

        }
    }



    /**
     * Async Task loading the first search page
     * */
    private class opensearch extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
            ArrayList<HashMap<String, String>> InfoList2 = null;  
            for (int attempts = 0; attempts < 4; attempts++) {
                synchronized(this){
                    InfoList2 = userFunctions.getInfoForSearch(getlangue, args[0], args[1], args[2], args[3]);
                    HashMap<String, String> map = InfoList2.get(0);
                    int err = Integer.parseInt(map.get("er"));

                    // Code 100 ends the loop as well as 0, so a data error is reported after one
                    // call instead of four.
                    if(err == 0 || err == 100){
                        return InfoList2;
                    }else{
                        SystemClock.sleep(1000);
                    }
                } 

            }  

            return InfoList2;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> InfoList2) {

            HashMap<String, String> map = InfoList2.get(0);

            int err = Integer.parseInt(map.get("er"));


            // Only code 0 reaches PopulateList2 here, so PopulateList2's 600 branch cannot start
            // another opensearch from this path.
            if(err == 0){
                //error is equal 0, continue with filling in the contact
                PopulateList2(InfoList2);
            }else{
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Searchlist.this);
                alertDialog.setIcon(R.drawable.next);

                if(err == 100){
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(dataerror);
                }else if(err == 500){
                    alertDialog.setTitle("INTERNET");
                    alertDialog.setMessage(exception);
                }else if(err == 50){
                    //error is equal 50, there is a server problem, please try again!
                    alertDialog.setTitle("INTERNET");
                    alertDialog.setMessage(serverpb);
                }else if(err == 3){
                    //empty folder
                    alertDialog.setTitle("EMPTY FOLDER");
                    alertDialog.setMessage(emptyfolder);
                }else{
                    // Code 600 and any code not listed above share the internet message.
                    alertDialog.setTitle("INTERNET");
                    alertDialog.setMessage(internetpb);
                }


                alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog switches the internet icon to the not-connected
                        // image. The view is looked up here because the field is only set in
                        // fetchSearchPage and nextpage.
                        internet = (ImageView)findViewById(R.id.internet);
                        internet.setImageResource(R.drawable.notconnected);
                    }

                });

                alertDialog.show();

            }

        }
    }



}
