package com.valretra.isnsocial;

import android.app.Activity;

public class LoginActivity extends Activity {
}
