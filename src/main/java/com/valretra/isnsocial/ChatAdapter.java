/*
 * Adapts a list of string maps into chat rows for a list view, one map per row holding title,
 * description, "howon" text, chat id and an image flag. getView either reuses the recycled row or
 * inflates the chatlist layout, then fills its views from the map at that position. The count
 * comes from the list size, while item and id are both just the position.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretra.imageloader.core.ImageLoader;
import com.valretra.imageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
    

	public ChatAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        // The inflater sits in a static field, so every ChatAdapter instance uses the one set by
        // the most recently built adapter.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(a));
        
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
        if(convertView==null){
            vi = inflater.inflate(R.layout.chatlist, null);
        }

        TextView title = (TextView)vi.findViewById(R.id.titren);
        TextView descTextView = (TextView)vi.findViewById(R.id.descriptionn);
        TextView ilotr = (TextView)vi.findViewById(R.id.idchat);
        TextView howOnTextView = (TextView)vi.findViewById(R.id.howon);
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.imgn);
        // getCount and getView both read the list passed to the constructor, so changes to that
        // list appear on the next bind.
        HashMap<String, String> chats = data.get(position);

        // Setting all values in listview
        String idchat = chats.get("idchat");
        String titre = chats.get("titre");
        String howon = chats.get("howon");
        String description = chats.get("description");
        String im = chats.get("img");

        title.setText(titre);
        descTextView.setText(description);
        howOnTextView.setText(howon);
        ilotr.setText(idchat);

        // The img value must parse as an integer: "1" shows the male drawable and any other
        // number, such as "0" or "2", shows the female one.
        if(Integer.parseInt(im)==1)
            thumb_image.setImageResource(R.drawable.male);
        else
            thumb_image.setImageResource(R.drawable.female);
        return vi;
    }

    
}
