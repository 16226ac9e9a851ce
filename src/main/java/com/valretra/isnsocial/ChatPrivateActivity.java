package com.valretra.isnsocial;

import android.app.Activity;

public class ChatPrivateActivity extends Activity {
	public static String iduser;
	public static String hisid;
	public static boolean activityStopped;
}
