/*
 * Feeds a list of friends, each a HashMap of strings, into rows built from the affichagefriends
 * layout. getView reads the usernamei, id, idchat and f keys, writes them into the row's text
 * views, colours the name by the f flag, and picks the profile image source from the id value.
 * Images go through the ImageLoader singleton, which each constructor call initialises again with
 * a default configuration.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretra.imageloader.core.DisplayImageOptions;
import com.valretra.imageloader.core.ImageLoader;
import com.valretra.imageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

public class friendsAdapter extends BaseAdapter {

	/**
	 * Thumbnail base URLs; getView appends idchat plus ".jpg", so idchat "42" maps to
	 * UserFunctions.website + "/users/thumbs/42.jpg".
	 */
	private String downloadUrl = UserFunctions.website+"/users/thumbs/";
	private String downloadUrlWaiting = UserFunctions.website+"/users/thumbswaiting/";

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * inflater and imageLoader are static, so every adapter instance uses whatever the latest
	 * constructor call set.
	 */
	private static LayoutInflater inflater = null;
	
	public static ImageLoader imageLoader;
	
	public friendsAdapter(Activity a, ArrayList<HashMap<String, String>> d,String longue) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader= ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * getItem and getItemId both return the position itself, not the row's HashMap.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null)
			vi = inflater.inflate(R.layout.affichagefriends, null);

		TextView  usernameinlistview = (TextView)  vi.findViewById(R.id.usernamei);
		TextView  ilotrinlistview = (TextView)  vi.findViewById(R.id.ilotr);
		TextView  photoinlistview = (TextView)  vi.findViewById(R.id.photo);
		
		

		HashMap<String, String> msg = data.get(position);			
		String username =msg.get("usernamei");
		String photo =msg.get("id");
		String iduserlotr =msg.get("idchat");
		String unread=msg.get("f");
		
	
		
		usernameinlistview.setText(username);
	    ilotrinlistview.setText(iduserlotr);
	    photoinlistview.setText(photo);
	    
	    // The string comparison also handles null: a missing f key falls to the plain backtr
	    // background.
	    if ("1".equals(unread)) {
	    	usernameinlistview.setBackgroundColor(Color.parseColor("#3d9970"));
	    }
	    else
	    {
	    	usernameinlistview.setBackgroundResource(R.drawable.backtr);
	    }

		 ViewHolder holder;
		// A ViewHolder is made only for a freshly inflated row and stored as its tag; a recycled
		// row reuses the one already attached.
		if (convertView == null) {
			holder = new ViewHolder();

			holder.usernameInListView = (TextView) vi
					.findViewById(R.id.usernamei);	
			
			holder.imageInListView = (ImageView) vi
					.findViewById(R.id.profilimg);		
			
			holder.ilotrInListView= (TextView)  vi
					.findViewById(R.id.ilotr);
			
			holder.photoInListView= (TextView)  vi
					.findViewById(R.id.photo);			

			vi.setTag(holder);
			
			} else
			holder = (ViewHolder) convertView.getTag();				
			holder.usernameInListView.setText(username);	
			
 
		
		// These options apply only to URL loads: a stub while loading, fallback images for an
		// empty URL or a failure, memory and disk caching, and RGB_565 decoding at 2 bytes per
		// pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// id values "2" and "3" skip the URL and call DisplayImage2 with codes 1 and 2; "5" uses
		// the thumbswaiting folder; any other value, including null, uses the regular thumbs
		// folder.
		if ("2".equals(photo) || "3".equals(photo)) {
			int code;
			if ("2".equals(photo)) {
				code=1;
			}
			else
			{
				code=2;
			}
			imageLoader.DisplayImage2(code,
					   		    	  activity,
					   		    	  holder.imageInListView);
		}

		else
		{
			if ("5".equals(photo)) {
				imageLoader.displayImage(downloadUrlWaiting+iduserlotr+".jpg", 
									     holder.imageInListView,
									     options);
			}
			else
			{
				imageLoader.displayImage(downloadUrl+iduserlotr+".jpg", 
									     holder.imageInListView,
									     options);
			}
		}
		
		
		
		return vi;
	}
	
	static class ViewHolder {
		TextView usernameInListView, ilotrInListView, photoInListView;
		ImageView imageInListView;

	}
}
