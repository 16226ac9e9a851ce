/*
 * Receives push messages, turns their data payload into a system notification and, for the chat
 * currently open, schedules a follow-up job. onMessageReceived copies static state from
 * ChatPrivateActivity into myid, hisid and ischaton and reads nine string fields from the payload.
 * It then calls sendNotification and, for positive notification ids, scheduleJob, which relies on
 * those fields having just been set. sendNotification picks the activity to open, a channel by the
 * sound flag and a badge count, fetches the thumbnail over HTTP and posts under the payload's
 * notification id. onNewToken forwards a new token with the stored user details.
 */
package com.valretra.isnsocial;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import library.DatabaseHandler;
import library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String APP_PNAME = "com.valretra.isnsocial";// Package Name
    private static final String TAG = "MyFirebaseMsgService";
    public String myid = "0";
    public String hisid = "0";
    /**
     * Every data message overwrites these three fields, and scheduleJob reads them later in the
     * same call.
     */
    public boolean ischaton = true;
    ChatPrivateActivity chatact;
    UserFunctions userFunctions;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            try {
                Map<String, String> params = remoteMessage.getData();
                // Each getString below throws JSONException if its key is missing, and the catch
                // then drops the whole message, so there is no notification and no job.
                JSONObject object = new JSONObject(params);

                myid = ChatPrivateActivity.iduser;
                hisid = ChatPrivateActivity.hisid;

                // The chat counts as open only when ChatPrivateActivity has a user id and is not
                // marked stopped.
                if (myid!=null && !ChatPrivateActivity.activityStopped)
                    ischaton = true;
                else
                    ischaton = false;

                String message = object.getString("message"); // This is the key you set in the json object
                String title = object.getString("title"); // Same as above
                String thumb = object.getString("thumb"); // Same as above
                String sound = object.getString("sound"); // Same as above
                String badge = object.getString("badge"); // Same as above
                String notifID = object.getString("NotifID"); // Same as above
                String inp = object.getString("inp"); // Same as above
                String app = object.getString("app"); // Same as above
                String website = object.getString("w"); // Same as above

                sendNotification(message, title, sound, badge, thumb, notifID, inp, app, website);

                // notifID must parse as an integer, and only a positive id can lead to a job.
                if (Integer.parseInt(notifID) > 0)
                    scheduleJob(notifID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        remoteMessage.getNotification();
    }

    /**
     * Called when the registration token is refreshed.
     */
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }

    private void scheduleJob(String notifiid) {
        // Only schedule a job for the chat that is currently open
        if (ischaton) {
            // The job is tagged with the notification id and is scheduled only when that id equals
            // the other user's id in the open chat, e.g. notifID "42" with hisid "42".
            if (hisid != null && notifiid.equals(hisid)) {
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
                Job myJob = dispatcher.newJobBuilder()
                        .setService(MyJobService.class)
                        .setTag(notifiid)
                        .build();
                dispatcher.schedule(myJob);
            }
        }
    }

    private void handleNow() {
    }

    /**
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // Index 1 and index 2 of the stored user details are sent along with the token.
        String[] user = new DatabaseHandler(getApplicationContext()).getUserDetails();
        new UserFunctions().getnumbers(user[1], user[2], token);
    }

    private void sendNotification(String message, String uusername, String sound, String badge, String thumb, String notifID, String inp, String app, String website) {
        int nid = Integer.parseInt(notifID);
        int inpint = Integer.parseInt(inp);
        // Masking keeps the low 28 bits of the clock, which gives a non-negative int that differs
        // between messages. It serves as the PendingIntent request code.
        int notificationId = (int)(System.currentTimeMillis() & 0xfffffff);

        Intent intent = new Intent(this, DashboardActivity.class);

        // A non-empty website with inp 1 opens NewPic with the sender data, and with inp 2 opens
        // Assistance. Otherwise a notifID of 0 or less opens the app's store page, and anything
        // else opens the dashboard. For example, website "" and notifID "0" open the store page.
        if (!website.equals("") && inpint==1) {
            intent = new Intent(this, NewPic.class);
            intent.putExtra("ilotr", notifID);
            intent.putExtra("thumb", thumb);
            intent.putExtra("ulotr", uusername);
            intent.putExtra("website", website);
            intent.putExtra("app", app);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
        } else if (!website.equals("") && inpint==2) {
            intent = new Intent(this, Assistance.class);
            intent.putExtra("website", website);
            intent.putExtra("app", app);
        } else if (nid <= 0) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME));
        }

        // Added to whichever intent was chosen, so an activity already on top receives the intent
        // instead of starting a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = null;
        // For inp 1, FLAG_CANCEL_CURRENT replaces any matching pending intent so the new extras
        // apply. Other cases are one-shot, and both use the per-message request code.
        if (inpint==1) {
            // Unique request code so each message gets its own PendingIntent
            contentIntent = PendingIntent.getActivity(this,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(this,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        String channelId = "chwithsound";
        // Sound "0" selects the silent channel, and a badge of 0 or less is shown as 1.
        if (Integer.parseInt(sound) == 0)
            channelId = "chwithoutsound";

        int notifBadge = 1;
        if (Integer.parseInt(badge) > 0)
            notifBadge = Integer.parseInt(badge);

        // The image is fetched on the calling thread before the notification is built. A null
        // result leaves the large icon empty and skips the big picture style.
        Bitmap conactImg = getBitmapFromURL(thumb);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_home)
                        .setLargeIcon(conactImg)
                        .setContentTitle(uusername)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setNumber(notifBadge)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);

        if (conactImg!=null)
            notificationBuilder
                .setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(conactImg));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling and then notifying with the same nid replaces the earlier notification for
        // that id, so one sender keeps a single entry.
        notificationManager.cancel(nid);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            // On Android 8 and later, the channel is created on every notification, with high
            // importance when sound is positive and low importance otherwise. Creating a channel
            // whose id already exists does not change its importance.
            if (Integer.parseInt(sound) > 0)
                channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            else
                channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(nid, notificationBuilder.build());
    }

    /**
     * MalformedURLException is an IOException, so a bad or empty URL returns null, as a network
     * failure does. decodeStream also yields null when the data is not an image.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
