package com.valretra.isnsocial;

import android.app.Activity;

public class Blocking extends Activity {
}
