/*
 * Holds the broadcast action and preference key used by push-token registration.
 */
package com.valretra.isnsocial;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
