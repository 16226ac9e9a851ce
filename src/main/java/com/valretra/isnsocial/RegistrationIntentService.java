package com.valretra.isnsocial;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import library.UserFunctions;

/**
 * Gets a GCM token, sends it with the iduser and uid extras, subscribes to topics, stores the
 * result and broadcasts completion.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    String iduser;
    String uid;
    UserFunctions userFunctions;
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            iduser=intent.getStringExtra("iduser");
            uid=intent.getStringExtra("uid");

            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // Waits for the send, so the flag stored below tells whether the site was reached.
            boolean sent = sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);

            // Remember whether the token has been sent to the server.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, sent).apply();
        } catch (Exception e) {
            // Any failure in getting the token, waiting for the send or subscribing stores false.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        // Sent on both success and failure; listeners read SENT_TOKEN_TO_SERVER to tell which.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
    /**
     * Sends the user's GCM registration token to the app's server.
     *
     * @param token The new token.
     * @return whether the site was reached
     */
    private boolean sendRegistrationToServer(String token) throws Exception {

        return new loadnumber().execute(""+token).get()==0;
    }
    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }




    private class loadnumber extends
            AsyncTask<String, Void, Integer> {
        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(
                String... args) {
            userFunctions=new UserFunctions();

            boolean etat=userFunctions.isreachible();
            // Makes up to nbr attempts, stops at the first reachable one and otherwise waits 1 s;
            // with nbr 3 that is at most 3 calls and about 3 s of waiting.
            for(int i=0;i<userFunctions.nbr;i++)
            {
                synchronized (this)
                {

                    userFunctions.getnumbers(uid,iduser,args[0]);
                    etat=userFunctions.isreachible();
                    if (!etat)
                    {
                        etat=userFunctions.isreachible();

                        SystemClock.sleep(1000);

                    }
                    else
                        break;

                }
            }

            // 0 means the last check was reachable, 1 means every attempt failed.
            if(etat)
                return 0;
            else
                return 1;
        }

        protected void onPostExecute(Integer confirmation) {



        }

    }





}
