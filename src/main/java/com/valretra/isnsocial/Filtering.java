package com.valretra.isnsocial;

import android.app.Activity;

public class Filtering extends Activity {
}
