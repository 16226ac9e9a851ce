package com.valretra.isnsocial;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the activities feed and of the help conversations (Activities, Assistance): the site's
 * rows have the notification rows' keys (il, c, q, us, lu, t, i), so they are bound as
 * NotifAdapter binds them: name, content, time and thumbnail, with il in R.id.ilotr, us in
 * R.id.username and i in R.id.ph for the screens' row clicks; unread (lu 0) in bold.
 */
public class ActivAdapter extends NotifAdapter {

    public ActivAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        super(a, d);
    }
}
