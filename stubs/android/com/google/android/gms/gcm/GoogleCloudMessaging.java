package com.google.android.gms.gcm;

/** Stand-in for Google Play services' (GCM era) GoogleCloudMessaging: the scope of GCM tokens. */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
