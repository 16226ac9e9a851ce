package com.valretra.isnsocial;

import android.app.Activity;

public class Friendslist extends Activity {
}
