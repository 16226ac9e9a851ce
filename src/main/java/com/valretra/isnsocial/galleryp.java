package com.valretra.isnsocial;

import android.app.Activity;

public class galleryp extends Activity {
}
