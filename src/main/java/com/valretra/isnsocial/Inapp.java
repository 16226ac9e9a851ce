/*
 * Runs the in-app purchase screen on top of the billing module's base activity, supplying its
 * layout, the site URL and the step that reports a finished purchase to the server.
 */
package com.valretra.isnsocial;

import android.view.View;

import com.pelnenex.billingmodule.BaseGamePlayActivity;

import library.DatabaseHandler;
import library.UserFunctions;

public class Inapp extends BaseGamePlayActivity {
    DatabaseHandler dbHandler;
    UserFunctions userFunctions;
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    protected String[] userDB(){
        dbHandler = new DatabaseHandler(getApplicationContext());
        return dbHandler.getUserDetails();
    }

    /**
     * Takes the user id from index 1 and the user name from index 2 of the stored user details,
     * sends them with the order data through setGold, and returns true whatever that call does.
     */
    protected boolean contactServer(String orderid,String packageid,String productid, String purchasetime){
        String[] infos = userDB();
        String uid = infos[1];
        String un = infos[2];

        userFunctions = new UserFunctions();
        userFunctions.setGold(un,uid,orderid,packageid,productid,purchasetime);
        return true;
    }

    @Override
    protected String websiteURL(){
        return UserFunctions.website;
    }

    public void goback(View view) {
        onBackPressed();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.inapp_activity;
    }
 
}
