package com.valretra.isnsocial;

import android.app.Activity;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivAdapter extends SimpleAdapter {
	public ActivAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, R.layout.notifadapter, new String[0], new int[0]);
	}
}
