/*
 * Registration prompt screen. It reads the language code and coordinates from the launching intent
 * and shows the button and intro text in that language. The button sends the user to the website's
 * registration page in a browser. It also loads a banner ad into the layout's adView and collapses
 * the ad container when the ad fails or is closed. Back and GoLogin both return to LoginActivity
 * and finish this screen.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import library.UserFunctions;

public class RegisterActivity extends Activity {

    Button buttonreg;
    TextView introtext;

    String getlangue;

    /**
     * Back is routed through GoLogin, so it reopens the login screen instead of only closing this
     * one. The null view is never read.
     */
    @Override
    public void onBackPressed() {
        GoLogin(null);
    }

    RelativeLayout adsrel;

    private AdView mAdView;

    private String mLatitude;
    private String mLongitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register);
        introtext = (TextView) findViewById(R.id.introtext);
        buttonreg = (Button) findViewById(R.id.buttonreg);
        Intent news = getIntent();
        // The launching intent must supply getlangue, since it is dereferenced at once below and
        // also forms part of the registration URL.
        getlangue = news.getStringExtra("getlangue");


        mLatitude=news.getStringExtra("latitude");
        mLongitude=news.getStringExtra("longitude");



        // Only fr, ar, it, es and de have their own strings. Any other code, for example "pt",
        // falls through to English.
        if (getlangue.equals("fr")) {




            buttonreg.setText(getString(R.string.regbut_fr));
            introtext.setText(getString(R.string.regdesc_fr));



        } else if (getlangue.equals("ar"))

        {

            buttonreg.setText(getString(R.string.regbut_ar));
            introtext.setText(getString(R.string.regdesc_ar));




        }else if (getlangue.equals("it")) {

            buttonreg.setText(getString(R.string.regbut_it));
            introtext.setText(getString(R.string.regdesc_it));



        } else if (getlangue.equals("es")) {
            buttonreg.setText(getString(R.string.regbut_es));
            introtext.setText(getString(R.string.regdesc_es));



        } else if (getlangue.equals("de")) {


            buttonreg.setText(getString(R.string.regbut_de));
            introtext.setText(getString(R.string.regdesc_de));



        }else // c'est anglaie par defaut
        {
            buttonreg.setText(getString(R.string.regbut_en));
            introtext.setText(getString(R.string.regdesc_en));



        }
        buttonreg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // For example, getlangue "it" opens UserFunctions.website + "/it/register". For
                // "pt" the text is English, but the path still uses "/pt/register".
                Intent j = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(UserFunctions.website+ "/"+getlangue+"/register"));
                startActivity(j);
            }
        });
        adsrel=(RelativeLayout) findViewById(R.id.adsrel);
        AdView adscreat=new AdView(this);
        adscreat.setAdSize(AdSize.BANNER);
        adscreat.setAdUnitId(getString(R.string.adsBannerId));

        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // A failed load shrinks the ad container to 5 px tall while keeping its current
                // laid-out width, so the empty banner space disappears.
                RelativeLayout.LayoutParams  paramsd = (RelativeLayout.LayoutParams)adsrel.getLayoutParams();
                paramsd.height=5;
                paramsd.width=adsrel.getWidth();
                adsrel.setLayoutParams(paramsd);

                // Code to be executed when an ad request fails.
            }


            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {

                // Closing the ad collapses the container the same way a failed load does.
                RelativeLayout.LayoutParams  paramsd = (RelativeLayout.LayoutParams)adsrel.getLayoutParams();
                paramsd.height=5;
                paramsd.width=adsrel.getWidth();
                adsrel.setLayoutParams(paramsd);

            }
        });
    } // fin oncreat

    public void GoLogin(View view) {

        Intent intent = new Intent(getApplicationContext(),
                LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities stacked above an existing LoginActivity.
        // finish removes this screen even when no earlier login instance exists.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }





}
