package com.valretra.isnsocial;

import android.app.Activity;

public class AssistanceChat extends Activity {
}
