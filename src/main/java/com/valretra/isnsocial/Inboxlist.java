package com.valretra.isnsocial;

import android.app.Activity;

public class Inboxlist extends Activity {
}
