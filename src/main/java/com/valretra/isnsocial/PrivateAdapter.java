/*
 * List adapter for a private chat thread that draws each message as a bubble placed by sender. The
 * constructor trims the list to its last 20 entries and initialises the static ImageLoader.
 * getView compares each row's senderid with iu to pick the side, colours and read-status icon. It
 * shows text, or an image thumbnail when the message carries the image marker. dothis reveals a
 * loading overlay inside a given row view.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretra.imageloader.core.DisplayImageOptions;
import com.valretra.imageloader.core.ImageLoader;
import com.valretra.imageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

public class PrivateAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    /**
     * Id of the current user. Rows whose senderid string equals it are drawn as sent by this user.
     */
    private String iu;
    public static ImageLoader imageLoader;




    public PrivateAdapter(Activity a, ArrayList<HashMap<String, String>> d, String iu) {
        activity = a;

        // The list is the caller's own, so the trimming below removes entries from it too. With 25
        // entries, indices 0 to 4 are removed and the last 20 stay.
        data=d;
        // keep only the 20 most recent messages
        while(data.size()>20)
            data.remove(0);


        this.iu=iu;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=ImageLoader.getInstance(); // Get singleton instance
        imageLoader.init(ImageLoaderConfiguration.createDefault(a.getApplicationContext()));

    }


    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the message map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Recycled rows keep their earlier layout changes, so both branches below reset
        // visibility, height, selectability and margins.
        if(convertView==null)
            vi = inflater.inflate(R.layout.affichatchat, null);


        TextView sender=(TextView)vi.findViewById(R.id.sender);
        RelativeLayout boxtop=(RelativeLayout)vi.findViewById(R.id.boxtop);
        TextView messagec=(TextView)vi.findViewById(R.id.messagec);
        TextView datec=(TextView)vi.findViewById(R.id.datec);
        ImageView sentingimg=(ImageView)vi.findViewById(R.id.imagesending);

        RelativeLayout boxui=(RelativeLayout)vi.findViewById(R.id.boxui);




        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap = data.get(position);
        // Setting all values in listview
        String msgsend = hashMap
                .get("sender");
        String idsend = hashMap
                .get("senderid");

        sender.setText(""+msgsend);

        String message = hashMap
                .get("message");
        String lu= hashMap
                .get("lu");

        // An own message shows sent_ok when lu is "1" and sent_unread when it is "0". An own
        // message with any other lu falls through to the incoming style. For own rows lu must not
        // be null, or equals throws; for other rows the && short-circuits first.
        if (this.iu.equals(""+idsend) && lu.equals("1"))
        {
            sentingimg.setBackgroundResource(R.drawable.sent_ok);
            sender.setTextColor(activity.getResources().getColor(R.color.darkgray));

        }
        else  if(this.iu.equals(""+idsend) && lu.equals("0"))
        {
            sentingimg.setBackgroundResource(R.drawable.sent_unread);
            sender.setTextColor(activity.getResources().getColor(R.color.darkgray));

        }
        else
        {
            sender.setTextColor(activity.getResources().getColor(R.color.orange));
            sentingimg.setBackgroundResource(R.drawable.back_tr);
        }

        // For example, "*|*image*|*a1.jpg" becomes UserFunctions.website +
        // "/users/emails/thumbs/a1.jpg" and is loaded into the sentimg view.
        if(message!=null&&message.length()>0&&message.toLowerCase().contains("*|*image*|*")){

            message=message.replace("*|*image*|*","");

            message= UserFunctions.website+"/users/emails/thumbs/"+message;

            messagec.setTextIsSelectable(false);
            ImageView photo=(ImageView)vi.findViewById(R.id.sentimg);

            // These sizes are raw pixels set directly on the layout params. The text area and the
            // 300 by 300 thumbnail get fixed sizes, and boxui is shown at a height of 150.
            messagec.getLayoutParams().height = 300;

            photo.getLayoutParams().height = 300;
            photo.getLayoutParams().width = 300;
            boxui.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams paramsdetec = boxui.getLayoutParams();
            paramsdetec.height=150;
            boxui.setLayoutParams(paramsdetec);


            // The text is cleared so that a recycled row does not show an earlier message beside
            // the picture.
            messagec.setText("");




            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_stub)
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error)

                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();



            imageLoader.displayImage(message, photo, options);

        }else
        {
            // Undoes any image layout a recycled row may carry. The text becomes selectable again,
            // its height returns to WRAP_CONTENT and boxui is hidden.
            messagec.setTextIsSelectable(true);
            messagec.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            boxui.setVisibility(View.GONE);

            String messagestring = hashMap
                    .get("message");

            if (messagestring != null
                    && messagestring.length() > 0) {

                String supportedEmojiString = null;

                try {
                    // Re-decodes the message bytes as UTF-8 before display. If the encoding were
                    // unsupported, the caught exception leaves the text null.
                    supportedEmojiString = new String(messagestring.getBytes(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                messagec.setText(supportedEmojiString);



            }
            else
                messagec.setText("");
        }


        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)messagec.getLayoutParams();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)boxtop.getLayoutParams();


        // Own messages get a 150 px left margin and a green bubble. Other messages mirror this
        // with 150 px on the right and a gray bubble. The existing params objects of both the
        // bubble and boxtop are changed in place.
        if (this.iu.equals(""+idsend))
        {
            p.setMargins(150, 0, 20, 0);
            params.setMargins(150, 0, 20, 0);
            messagec.setBackgroundResource(R.drawable.chatgreen);
        }else
        {
            p.setMargins(20, 0, 150, 0);
            params.setMargins(20, 0, 150, 0);
            messagec.setBackgroundResource(R.drawable.chatgray);
        }

        datec.setText(hashMap.get("date"));

        return vi;
    }


    /**
     * v must contain a RelativeLayout with id layoutload, or findViewById returns null and the
     * next call throws.
     */
    public void dothis(int pos,View v)
    {
        RelativeLayout layoutload=(RelativeLayout)v.findViewById(R.id.layoutload);


        layoutload.setVisibility(View.VISIBLE);


    }





}
