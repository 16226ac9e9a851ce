/*
 * Binds inbox rows to the affichageinbox layout from a list of string maps, one map per
 * conversation. getView fills the name, message, date, reply and chat id and photo text views,
 * marks an unread count in red with a bold message, and loads a rounded avatar through the shared
 * image loader. The avatar is either a bundled drawable picked by the photo code or the thumbnail
 * fetched from the site's users/thumbs folder by chat id. isNumeric decides whether the unread
 * field holds a count.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

public class InboxAdapter extends BaseAdapter {
    /**
     * Thumbnails are addressed as this folder plus the chat id and ".jpg".
     */
    private String downloadUrl = UserFunctions.website + "/users/thumbs/";
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater=null;

    /**
     * Static, so all inbox adapters share the singleton reference assigned in the latest
     * constructor.
     */
    public static ImageLoader imageLoader;

	public InboxAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.affichageinbox, null);

        TextView username = (TextView)vi.findViewById(R.id.usernamei);
        TextView messageTextView = (TextView)vi.findViewById(R.id.messagei);
        TextView isnew = (TextView)vi.findViewById(R.id.isnew);
        TextView idchat = (TextView)vi.findViewById(R.id.ilotr);
        TextView idchat2 = (TextView)vi.findViewById(R.id.ilotr2);
        TextView dateTextView = (TextView)vi.findViewById(R.id.datei);
        TextView photo = (TextView)vi.findViewById(R.id.photo);
        TextView reponse = (TextView)vi.findViewById(R.id.reponse);
        ImageView thumbPhotoInboxImgView=(ImageView)vi.findViewById(R.id.photoinb);
        HashMap<String, String> inbox = data.get(position);

        // Setting all values in listview
        String usernamei = inbox.get("usernamei");
        String messagei = inbox.get("messagei");
        String isnew_ = inbox.get("isnew");
        String idchat_ = inbox.get("idchat");
        String rep = inbox.get("r");
        String datei = inbox.get("datei");
        String p = inbox.get("photo");

        UserFunctions userFunctions = new UserFunctions();

        username.setText(usernamei);

        String decodedMessage = null;

        // A null or empty message sets empty text, so a recycled row never keeps the previous
        // conversation's message.
        if (messagei != null && messagei.length() > 0) {
            try {
                // The bytes come from the platform default charset and are read back as UTF-8.
                decodedMessage = new String(messagei.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            messageTextView.setText(decodedMessage);
        }
        else
            messageTextView.setText("");

        // An unread value of "0" hides the badge and sets the message to normal weight. Any other
        // numeric value, e.g. "3", shows "3 new msgs" in red at size 8 with a bold message. A
        // non-numeric value changes neither view.
        if (isnew_.equals("0"))
        {
        	isnew.setTextColor(vi.getResources().getColor(R.color.white));
        	isnew.setText("");
        	messageTextView.setTypeface(null, Typeface.NORMAL);
        }
        else if(isNumeric(isnew_))
        {
        	isnew.setTextColor(vi.getResources().getColor(R.color.red));
        	isnew.setText(isnew_+" new msgs");
        	isnew.setTextSize(8);
        	messageTextView.setTypeface(null, Typeface.BOLD);
        }
        dateTextView.setText(datei);
        photo.setText(p);
        idchat.setText(idchat_);
        idchat2.setText(idchat_);
        reponse.setText(rep);

        // Shows a stub while loading and set images for an empty URI or a failure, rounds corners
        // with a 150 radius, caches in memory and on disk, honours EXIF orientation and decodes as
        // RGB_565, which takes two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
                .showImageOnFail(R.drawable.ic_error) // resource or drawable
                .displayer(new RoundedBitmapDisplayer(150)) // rounded corner bitmap
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Photo codes 2 and 3 pick a bundled avatar: "2" maps to gender 1 and slash2, "3" to
        // gender 2 and slash. Any other code must still parse as an integer and loads the remote
        // thumbnail.
        if (Integer.parseInt(p)==2 || Integer.parseInt(p)==3)
        {
            String avatarUrl=null;
            int usergender = Integer.parseInt("2".equals(p)?"1":"2");
            if (usergender==1)
                avatarUrl = "drawable://"+R.drawable.slash2;
            else
                avatarUrl = "drawable://"+R.drawable.slash;
            imageLoader.displayImage(avatarUrl, thumbPhotoInboxImgView, options);
        }
        else {
            final long imestamp = System.currentTimeMillis();
            // The current time in milliseconds is added as a query, so each bind requests a URL
            // not used before, and a changed thumbnail is fetched instead of being matched to an
            // older cache key.
            String sourceUrl = downloadUrl + idchat_ + ".jpg?" + imestamp;
            imageLoader.displayImage(sourceUrl, thumbPhotoInboxImgView, options);
        }
        return vi;
    }
    /**
     * Returns true when Double.parseDouble accepts the string, so signed, decimal and exponent
     * forms such as "1.5" or "-2e3" count as numeric, not just whole counts.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
          double d = Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
          return false;
        }
        return true;
    }
}
