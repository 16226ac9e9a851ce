/*
 * Shows the About screen: a title, then an HTML text block that starts with the app's version name
 * and version code and includes UserFunctions.website in several places. Each version lookup falls
 * back to a fixed placeholder when the package cannot be found, and gohome returns to the
 * dashboard and closes this screen.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import library.UserFunctions;

public class about extends Activity {
	/**
	 * Filled from the launching Intent's extras in onCreate; either is null when the caller did
	 * not supply that extra.
	 */
	String iduser,uid;
	protected TextView thetitle;
	private String version, code;;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        thetitle=(TextView)findViewById(R.id.thetitle);
        thetitle.setText("About Us");

        Intent i = getIntent();
        iduser =i.getStringExtra("iduser");
        uid =i.getStringExtra("uid");  

        
        // Each lookup has its own try, so each gets its own fallback: version becomes "Unknown"
        // and code becomes "...".
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "Unknown";
        }
        try {
           
            // Concatenating with an empty string turns the integer versionCode into text, so 12
            // becomes "12".
            code=""+getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            code = "...";
        }   
	
        TextView info =(TextView)findViewById(R.id.textView1);
        
		// Html.fromHtml turns the markup into styled text; with version "1.0" and code "12" the
		// first line renders in bold as "v 1.0 - 12".
		info.setText(Html.fromHtml("<div><b>v "+version+" - "+code+"<br/><br/><font color=red>Brightleaf-Studio.example </font></b><font color=white> is a European company created by a group of professional web designers and developers "
				+ "who are dedicated to creating powerful, effective and engaging Mobile Apps and websites. Our bold design style "
				+ "and use of ultra clean standards based markup code combine to produce mobile applications and websites that boast exceptional"
				+ " search engine result positions, increased conversions and superior visitor loyalty."
				+ "<br/><br/>Brightleaf-Studio.example Web Design creates strong internet marketing campaigns and effective web presences for small to "
				+ "medium size businesses. We specialize in designing powerful branding and developing W3C standards compliant websites that "
				+ "are compatible with the latest devices."
				+ "<br/><br/><br>You can also login with your login on the dating site "+UserFunctions.website+", our members sign up to find the"
				+ " soul mate, a person with whom to share life, a person to meet on the internet that will lead to a lasting relationship, "
				+ "harmonious, happy and fulfilling, even marriage."
				+ "<br><br><b>Someone disturbs you? harass you?</b><br>"
				+ "At "+UserFunctions.website+", we take complaints from our customers very seriously. and options are available to block and report any member.<br/>"
				+ "To be even more effective, we have developed a complaints process to ensure that our members' comments are taken into account and " +
						"that they contribute to the improvement of our services." +
						"<br/><br/><b>Do you wish to help us?</b><br>"
				+ "This is not mandatory but will make us happy, any donation can help. You can make a donation on this link: "+UserFunctions.website+"<br><br/><br/>"
                + "<b>Contact US</b><br/><br/><b>Monday to Saturday</b><br/>"
                + "9:30 to 18:00<br/>"
                + "+00 0 00 00 00 01<br/>"
                + "+00 0 000 00 02<br/>"
                + "+00 0 00 00 00 003<br/>"
                + "+00 0 00 00 00 04<br/>"
                + "+00 000 00 00 05<br/>"
                + "<b>Technical Support :</b><br/>https://www.brightleaf-studio.example<br/></font></div>"));
		
		info.setMovementMethod(new ScrollingMovementMethod());
		// Only this second movement method stays in effect, since each call replaces the previous
		// one; LinkMovementMethod extends ScrollingMovementMethod, so the text still scrolls and
		// its links become tappable.
		info.setMovementMethod(LinkMovementMethod.getInstance());
	

        
	}
	
	/**
	 * Has the click-handler signature taking the clicked View; it opens the dashboard with itemsel
	 * 100 and finishes this activity so Back does not return here.
	 */
	public void gohome(View v) {
		Intent j = new Intent(getApplicationContext(), DashboardActivity.class);
		j.putExtra("itemsel", "100");
		startActivity(j);
		finish();
	}

	

}
