/*
 * Fills list items from a list of user rows, each a map of strings, by inflating the affichageseen
 * layout. The constructor stores the rows and resets the static inflater and image loader, which
 * all instances share. getView reads the row at a position, sets the name, id and chat text, picks
 * a flag drawable from the "li" code, and loads a rounded profile image.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretra.imageloader.core.DisplayImageOptions;
import com.valretra.imageloader.core.ImageLoader;
import com.valretra.imageloader.core.ImageLoaderConfiguration;
import com.valretra.imageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

public class seenAdapter  extends BaseAdapter {
	
    private Activity activity;
    /**
     * Rows are keyed by "usernamei", "id", "q", "idchat" and "li". The caller's list is held, not
     * copied, so its changes show on the next redraw.
     */
    private ArrayList<HashMap<String, String>> data;
    public static ImageLoader imageLoader;
    private static LayoutInflater inflater=null;
    private String cim;
    /**
     * Fixed when the adapter is built, from whatever UserFunctions.website holds at that moment.
     */
    private String downloadUrl= UserFunctions.website+ "/users/thumbs/";
    
    public seenAdapter(Activity a, ArrayList<HashMap<String, String>> d,String im) { 
    	activity = a;
    	data = d;
    	cim=im;
    	
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));

    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the row map, so callers must index the data list to
     * get the row.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Only a missing view is inflated, and a recycled one is reused as it is, which is why
        // every field below is set again on each call.
        if(convertView==null)
            vi = inflater.inflate(R.layout.affichageseen, null);

        TextView usernamei = (TextView)vi.findViewById(R.id.usernamei);
        TextView age = (TextView)vi.findViewById(R.id.age);
        TextView lastseen = (TextView)vi.findViewById(R.id.lastseen);
        TextView idchat = (TextView)vi.findViewById(R.id.ilotr);
        TextView id = (TextView)vi.findViewById(R.id.photo);
        TextView lastseent = (TextView)vi.findViewById(R.id.lastseent);
        ImageView flagu = (ImageView)vi.findViewById(R.id.flagu);
        ImageView profilimg = (ImageView)vi.findViewById(R.id.profilimg);
        age.setVisibility(View.GONE);
        lastseen.setVisibility(View.GONE);
        HashMap<String, String> song = data.get(position);
        // Seting all values in listview
        String usernamei1=song.get("usernamei");
        String id1=song.get("id");
        String q=song.get("q");
        String idchat1=song.get("idchat");
        String li=song.get("li");
        // Each row needs an "li" value, because lowercasing a missing one throws. The lowercased
        // code names the flag drawable.
        String flagv = li.toLowerCase();
        	
        		// "do" is a reserved word, so that flag drawable has a prefix
        		if ("do".equals(li.toLowerCase()))  {
		        flagv = "flag_do";
		        }
		        	
		        	// getIdentifier returns 0 when no drawable has that name.
		        	int appimgfon = activity.getResources().getIdentifier(flagv, "drawable", activity.getPackageName());
		        	flagu.setImageResource(appimgfon);  
	        	
        usernamei.setText(usernamei1);
        idchat.setText(idchat1);
        id.setText(id1);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loadingimage)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.delayBeforeLoading(500)
		.displayer(new RoundedBitmapDisplayer(50))
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
        lastseent.setText(q);
        // Ids "2" and "3" show a bundled drawable instead of a downloaded photo. "2" gives
        // parseInt("1") == 1, so slash2 is used, and "3" gives parseInt("2"), so slash is used.
        if("2".equals(id1)||"3".equals(id1)){
            String imageUri;
            if(Integer.parseInt("2".equals(id1)?"1":"2")==1){
            	imageUri = "drawable://"+R.drawable.slash2;
            }
            else {
            	imageUri = "drawable://"+R.drawable.slash;
            }
            imageLoader.displayImage(imageUri, profilimg,options);
        }
        else{
        // For example, idchat "42" loads website + "/users/thumbs/42.jpg", and a missing idchat
        // yields "null.jpg".
        imageLoader.displayImage(downloadUrl+idchat1+".jpg", profilimg,options);
        }
        return vi;
    }

}
