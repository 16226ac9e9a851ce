package com.valretra.isnsocial;

import android.app.Activity;

public class MyProfile extends Activity {
}
