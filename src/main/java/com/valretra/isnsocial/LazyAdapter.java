/*
 * Binds user rows to the affichageseen layout from a list of string maps, showing name, age, a
 * country flag, an online or offline marker, a last-seen text and a rounded profile picture.
 * getView reuses or inflates the row, resolves the flag drawable by name from the "li" code,
 * passes the "country" value through UserFunctions.replacenow for the last-seen text, and loads
 * the picture through the shared image loader. Photo codes 2 and 3 get bundled avatars. Other
 * codes load the user's thumbnail from the site by chat id.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.ContextCompat;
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

public class LazyAdapter extends BaseAdapter {

    private String downloadUrl = UserFunctions.website + "/users/thumbs/";
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private String lang;
    private static LayoutInflater inflater = null;
    public static ImageLoader imageLoader;


    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d, String l) {
        activity = a;
        data = d;
        lang = l;
        // The inflater is static, so every instance uses the one from the latest constructor.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.affichageseen, null);

        TextView username = (TextView) vi.findViewById(R.id.usernamei);
        TextView age = (TextView) vi.findViewById(R.id.age);
        TextView lastseen = (TextView) vi.findViewById(R.id.lastseen);
        TextView ilotr = (TextView) vi.findViewById(R.id.ilotr);
        TextView photo = (TextView) vi.findViewById(R.id.photo);
        ImageView thumb_image = (ImageView) vi.findViewById(R.id.flagu);
        TextView lastseent = (TextView) vi.findViewById(R.id.lastseent);
        ImageView profileImageView = (ImageView) vi.findViewById(R.id.profilimg);
        HashMap<String, String> seens = data.get(position);

        // Setting all values in listview
        String usern = seens.get("usernamei");
        String p = seens.get("id");
        String country = seens.get("li");
        String ul = seens.get("lastseen");
        String c = seens.get("country");
        String ilotrS = seens.get("idchat");
        String age_ = seens.get("age");

        UserFunctions userFunctions = new UserFunctions();
        String time = userFunctions.replacenow(c);

        lastseent.setText(time);

        // The "li" code is lower-cased to match drawable names, so "FR" becomes "fr". It must not
        // be null.
        String flagCodeLower = country.toLowerCase();

        String lcountry;
        // "do" is a Java keyword and cannot be a resource name, so that flag's drawable is named
        // flag_do. getIdentifier returns 0 for any name it cannot find.
        if ("do".equals(flagCodeLower)) {
            lcountry = "flag_do";
        } else {
            lcountry = flagCodeLower;
        }
        thumb_image.setImageResource(activity.getResources().getIdentifier(lcountry, "drawable", activity.getPackageName()));

        username.setText(usern);
        // The "lastseen" value must parse as an integer: 0 shows the online drawable, and any
        // other value shows the offline one.
        int l = Integer.parseInt(ul);
        // setBackground exists only from API 16, Jelly Bean, so older devices set the same
        // drawable through setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (l==0)
            {
                lastseen.setBackgroundDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.online));
            }else {
                lastseen.setBackgroundDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.offline));
            }
        }else {
            if (l==0)
            {
                lastseen.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.online));
            }else {
                lastseen.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.offline));
            }
        }


        ilotr.setText(ilotrS);
        age.setText(age_);
        photo.setText(p);

        // Same rounded, cached RGB_565 options as the inbox, but with its own loading placeholder.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loadingimage) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
                .showImageOnFail(R.drawable.ic_error) // resource or drawable
                .displayer(new RoundedBitmapDisplayer(150)) // rounded corner bitmap
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The id is compared as a string, so a non-numeric value falls through to the remote
        // thumbnail without being parsed. "2" maps to gender 1 and slash2, and "3" to gender 2 and
        // slash.
        if ("2".equals(p) || "3".equals(p))
        {
            String avatarUrl = null;
            int usergender = Integer.parseInt("2".equals(p)?"1":"2");
            if (usergender==1)
                avatarUrl = "drawable://"+R.drawable.slash2;
            else
                avatarUrl = "drawable://"+R.drawable.slash;
            imageLoader.displayImage(avatarUrl, profileImageView, options);
        }
        else {
            // No timestamp is added, so the same URL repeats across binds and can be served from
            // the loader's memory or disk cache.
            String sourceUrl = downloadUrl + ilotrS + ".jpg";
            imageLoader.displayImage(sourceUrl, profileImageView, options);
        }

        return vi;
    }
}
