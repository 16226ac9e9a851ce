/*
 * List adapter that draws notification rows from a list of string maps, one map per row, keyed by
 * short codes. getView reads the row's map, fills the text fields, bolds unread entries and picks
 * the avatar. The avatar is a remote thumbnail built from "il", or one of two bundled drawables
 * when "i" is "1" or "2". The constructor initialises the static ImageLoader before any row is
 * drawn.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretra.imageloader.core.DisplayImageOptions;
import com.valretra.imageloader.core.ImageLoader;
import com.valretra.imageloader.core.ImageLoaderConfiguration;
import com.valretra.imageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

public class NotifAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    public static ImageLoader imageLoader;


    /**
     * Keeps the caller's list itself rather than a copy, so getCount and getView always read its
     * current contents.
     */
    public NotifAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;

        data=d;


        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=ImageLoader.getInstance(); // Get singleton instance
        imageLoader.init(ImageLoaderConfiguration.createDefault(a));
    }


    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position rather than the row map, so callers must index the list themselves to
     * get the data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as it is, so every field below is set on each call and no value
        // from an earlier row survives.
        if(convertView==null)
            vi = inflater.inflate(R.layout.notifadapter, null);

        TextView content = (TextView)vi.findViewById(R.id.content);
        TextView quand = (TextView)vi.findViewById(R.id.quand);
        TextView username = (TextView)vi.findViewById(R.id.username);
        TextView ph=(TextView)vi.findViewById(R.id.ph);
        TextView ilotreemter=(TextView)vi.findViewById(R.id.ilotr);
        ImageView photo=(ImageView)vi.findViewById(R.id.photo);

        HashMap<String, String> xl = new HashMap<String, String>();
        xl = data.get(position);




        // Every key read here must be present, because a missing key gives null and toString
        // throws. Non-numeric "lu" or "t" values make parseInt throw NumberFormatException.
        String il=xl.get("il").toString();
        String contentstring=xl.get("c").toString();
        String quandstring=xl.get("q").toString();

        String usstring=xl.get("us").toString();

        int lu=Integer.parseInt(xl.get("lu").toString());
        int tints=Integer.parseInt(xl.get("t").toString());


        String imstring=xl.get("i").toString();



        String jl="";
        content.setText(jl+contentstring);
        quand.setText(jl+quandstring);
        username.setText(usstring);
        ilotreemter.setText(il);
        ph.setText(imstring);
        // An lu of 0 marks the entry unread and bolds it, and any other number sets normal weight.
        // Both branches are needed because a recycled row may still be bold.
        if(lu==0)
            content.setTypeface(null, Typeface.BOLD);//transforme le texte en gras si l'annonce es pas lu


        else
            content.setTypeface(null, Typeface.NORMAL);
        // le texte reste tel qu'il est



        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .displayer(new RoundedBitmapDisplayer(150))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();




        // For example, i = "7" with il = "42" loads UserFunctions.userthamb + "42.jpg". i = "1"
        // shows the people placeholder and i = "2" shows the group one. The options give rounded
        // corners of radius 150, plus stub, empty and error images.
        if (!"1".equals(imstring.toString())&&!"2".equals(imstring.toString())){
            imageLoader.displayImage(UserFunctions.userthamb + il.toString() + ".jpg", photo, options);}else
        {

            int resId = 0;
            if(Integer.parseInt(imstring.toString())==1)
                resId = R.drawable.peopledefaultthamb;
            else
                resId = R.drawable.defaultgroup;


            String imagePath=String.format("drawable://%d", resId);


            imageLoader.displayImage(imagePath, photo, options);

        }

        RelativeLayout del=(RelativeLayout) vi.findViewById(R.id.supprimer);
        // The delete control in the row layout is hidden for every notification row.
        del.setVisibility(View.GONE);

        return vi;

    }





}
