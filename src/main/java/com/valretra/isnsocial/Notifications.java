package com.valretra.isnsocial;

import android.app.Activity;

public class Notifications extends Activity {
}
