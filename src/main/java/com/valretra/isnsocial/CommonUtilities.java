package com.valretra.isnsocial;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import library.UserFunctions;

public final class CommonUtilities {
          
    private static final String website = UserFunctions.website;
    private static final String folder = "androidapp7"; 
    private static final String APP_TITLE="ISN Social";
    private static final String APP_PNAME="com.valretra.isnsocial";// Package Name
     // give your server registration url here
    static final String SERVER_URL = website +"/"+ folder +"/cloud/register.php"; 
 
    // Google project id
    static final String SENDER_ID = "YOUR_SENDER_ID"; 
 
    /**
     * Tag used on log messages.
     */
    static final String TAG = "ISN Social GCM";
 
    static final String DISPLAY_MESSAGE_ACTION =
            "com.valretra.isnsocial.DISPLAY_MESSAGE";
 
    static final String EXTRA_MESSAGE = "message";
 
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /** The app's string base_lang; a language the app has no texts in gets the English one. */
    static String local(Context context, String base, String lang) {
        if (!Arrays.asList("fr", "ar", "it", "es", "de").contains(lang)) lang = "en";
        return context.getString(context.getResources().getIdentifier(base + "_" + lang, "string", context.getPackageName()));
    }
}
