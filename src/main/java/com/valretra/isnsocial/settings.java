/*
 * Runs the account settings screen. It loads the stored user record and language code through
 * DatabaseHandler, picks every on-screen text for that language, and wires buttons for
 * notifications, language choice, app rating, account deactivation and navigation. Server work
 * goes through a shared UserFunctions object inside private AsyncTask classes. Each task calls the
 * server up to four times with a one-second pause between calls, then either opens the next screen
 * with the fetched data or shows an alert whose text depends on the returned code. The noti field
 * and the notification toggle are changed together by onNotifClicked, and updateNotif sets both
 * back if the server call fails.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;

import library.DatabaseHandler;
import library.UserFunctions;

/**
 * Expects to be started with a "notif" extra holding an integer string and a "username" extra.
 * onCreate passes the first to Integer.parseInt, so a missing or non-numeric value makes it throw
 * before the screen is ready.
 */
public class settings  extends Activity{
    private static final String APP_PNAME = "com.valretra.isnsocial";

    protected TextView thetitle;

    private TextView text_lang;


    public int itemsel;
    private ToggleButton notificationtoggle;
    private TextView notificationt;
    private TextView passwordinf1;
    public Button ratebut;
    private TextView likeust;
    private TextView disablet;
    public Button disableb;
    ProgressBar progressBar1;

    /**
     * Localized texts. onCreate assigns them from the branch that matches getlangue, and the
     * dialogs and alerts of this class read them later, so they must be set before any button can
     * be pressed.
     */
    String disablemyaccount;
    String disablemyaccountb;
    String deactivateinfo;

    String passwordinfo;

    String rateustitle;
    String notiftitle;
    String rateus;
    String getlangue;
    String notertitle;
    String noterinfo;
    String noterb1;
    String noterb2;
    String noterb3;
    String cancel;
    String yes;
    String no;
    String lang;
    String pleasewaitc;
    String serverpb;
    String exception;
    String internetpb;
    String ok;
    String dataerror;
    String emptyfolder;

/**
 * Language names shown in the language chooser. They are loaded from the action_* resources once,
 * outside the getlangue branches, and their order in onLangueClicked fixes which code each index
 * writes.
 */
String arabic;
String french;
String english;
String spanish;
String italian;
String german;

    /**
     * Notification flag as a string. It comes from the "notif" extra, and a value of 1 means on
     * while any other number means off. onNotifClicked flips it between "0" and "1" before the
     * server call, and updateNotif flips it back when that call fails.
     */
    String noti;
    String username;
    /**
     * uid and iduser come from indexes 1 and 2 of the stored user row and are sent with every
     * server request made by the tasks below.
     */
    String uid;
    String iduser;

    /**
     * Shared helper for all server calls. onCreate creates it, updateNotif and disablefunc replace
     * it on their background threads, and the open* tasks and the logout in disablefunc read
     * whichever instance is current.
     */
    UserFunctions userFunctions;
    DatabaseHandler dbHandler;
    /**
     * Row returned by getUserDetails. Only indexes 1 to 3 are read: uid, iduser and the language
     * code.
     */
    String[] user;

    /**
     * Back always returns to a fresh DashboardActivity and finishes this screen, so the settings
     * screen is not kept in the back stack.
     */
    @Override
    public void onBackPressed() {

            Intent i = new Intent(getApplicationContext(),
                    DashboardActivity.class);
            startActivity(i);
            finish();

    }

    /**
     * Order matters here. Views are found first, then the user row is read, because every text
     * choice depends on getlangue. The texts are then pushed into the views, and the intent extras
     * are parsed last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // Hidden at start. Each network button shows it, and the matching task's onPostExecute
        // hides it again on both its success and its error path.
        progressBar1 = (ProgressBar) this.findViewById(R.id.activityv);
        progressBar1.setVisibility(View.INVISIBLE);

        thetitle = (TextView) this.findViewById(R.id.thetitle);
        // The title is a fixed English literal and does not follow getlangue.
        thetitle.setText("Settings");


        text_lang = (TextView) this.findViewById(R.id.text_lang);

        likeust = (TextView) this.findViewById(R.id.likeust);
        notificationt = (TextView) this.findViewById(R.id.notificationt);
        disablet = (TextView) this.findViewById(R.id.disablet);
        passwordinf1 = (TextView) this.findViewById(R.id.passwordinf1);


        ratebut = (Button) this.findViewById(R.id.rateus);
        disableb = (Button) this.findViewById(R.id.disableb);

        notificationtoggle = (ToggleButton) this
                .findViewById(R.id.notificationtoggle);

        dbHandler = new DatabaseHandler(getApplicationContext());
        // Reads the locally stored user row. uid, iduser and getlangue taken from it stay fixed
        // for the life of this activity.
        user = dbHandler.getUserDetails();
        uid = user[1];
        iduser = user[2];
        // getlangue drives every text branch below and the menu choice in onCreateOptionsMenu. It
        // is compared with "fr", "ar", "it", "es" and "de", and any other value selects the
        // English texts.
        getlangue = user[3];


        arabic=getString(R.string.action_arabic);
        french=getString(R.string.action_french);
        english=getString(R.string.action_english);
        german=getString(R.string.action_german);
        italian=getString(R.string.action_italian);
        spanish=getString(R.string.action_spanish);
        // Each branch fills the same set of text fields. The rating-dialog texts and
        // deactivateinfo are string literals, while the rest come from resources with a language
        // suffix. For example, "fr" reads R.string.rateus_fr, and an unknown code such as "pt"
        // reads R.string.rateus_en.
        if (getlangue.equals("fr")) {
            rateus = getString(R.string.rateus_fr);
            notiftitle = getString(R.string.notiftitle_fr);
            disablemyaccount = getString(R.string.disablemyaccount_fr);
            deactivateinfo = "Si vous désactivez votre compte vous ne pourrez plus y accéder, cependant vous pourrez le reactiver en visitant le site web, est ce que vous souhaitez continuer la désactivation?";
            rateustitle = getString(R.string.rateustitle_fr);
            disablemyaccountb = getString(R.string.disablemyaccountb_fr);
            // passwordinfo_fr is a format string, and UserFunctions.website fills its placeholder.
            // The other branches do the same with their own resource.
            passwordinfo = getString(R.string.passwordinfo_fr, UserFunctions.website);

            cancel = getString(R.string.cancel_fr);
            yes = getString(R.string.yes_fr);
            no = getString(R.string.no_fr);
            lang = getString(R.string.lang_fr);
            pleasewaitc = getString(R.string.pleasewait_content_fr);
            serverpb = getString(R.string.serverpb_fr);
            exception = getString(R.string.exception_fr);
            internetpb = getString(R.string.internetpb_fr);
            ok = getString(R.string.ok_fr);
            dataerror = getString(R.string.dataerror_fr);
            emptyfolder = getString(R.string.emptyfolder_fr);
            notertitle = "Noter cette application";
            noterinfo = "Si vous aimez cette application, merci de prendre un moment pour nous noter. Merci pour votre soutien!";
            noterb1 = "Je le fais";
            noterb2 = "Me le rappeler";
            noterb3 = "Non, merci";
        }else if(getlangue.equals("ar")){
            rateus = getString(R.string.rateus_ar);
            notiftitle = getString(R.string.notiftitle_ar);
            disablemyaccount = getString(R.string.disablemyaccount_ar);
            deactivateinfo = "إذا قمت بإلغاء تنشيط حسابك لا يمكنك الوصول إليه لاحقاً، ولكن يمكنك إعادة تنشيطه عن طريق زيارة موقع الواب، هل تريد فعلاً إلغاء حسابك؟";
            rateustitle = getString(R.string.rateustitle_ar);
            disablemyaccountb = getString(R.string.disablemyaccountb_ar);
            passwordinfo = getString(R.string.passwordinfo_ar, UserFunctions.website);
            cancel = getString(R.string.cancel_ar);
            yes = getString(R.string.yes_ar);
            no = getString(R.string.no_ar);
            lang = getString(R.string.lang_ar);
            pleasewaitc = getString(R.string.pleasewait_content_ar);
            serverpb = getString(R.string.serverpb_ar);
            exception = getString(R.string.exception_ar);
            internetpb = getString(R.string.internetpb_ar);
            ok = getString(R.string.ok_ar);
            dataerror = getString(R.string.dataerror_ar);
            emptyfolder = getString(R.string.emptyfolder_ar);
            notertitle = "قم بتقييم أفضل تطبيق عربي للشات";
            noterinfo = "دعمك ينفعنا، قم بتقييم أفضل تطبيق عربي للشات";
            noterb1 = "دعني أقيم التطبيق";
            noterb2 = "ذكرني لاحقاً";
            noterb3 = "لا شكراً ";
        }else if(getlangue.equals("it")){
            rateus = getString(R.string.rateus_it);
            notiftitle = getString(R.string.notiftitle_it);
            disablemyaccount = getString(R.string.disablemyaccount_it);
            rateustitle = getString(R.string.rateustitle_it);
            disablemyaccountb = getString(R.string.disablemyaccountb_it);
            passwordinfo = getString(R.string.passwordinfo_it, UserFunctions.website);
            cancel = getString(R.string.cancel_it);
            yes = getString(R.string.yes_it);
            no = getString(R.string.no_it);
            lang = getString(R.string.lang_it);
            pleasewaitc = getString(R.string.pleasewait_content_it);
            serverpb = getString(R.string.serverpb_it);
            exception = getString(R.string.exception_it);
            internetpb = getString(R.string.internetpb_it);
            ok = getString(R.string.ok_it);
            dataerror = getString(R.string.dataerror_it);
            emptyfolder = getString(R.string.emptyfolder_it);
            deactivateinfo = "إذا قمت بإلغاء تنشيط حسابك لا يمكنك الوصول إليه لاحقاً، ولكن يمكنك إعادة تنشيطه عن طريق زيارة موقع الواب، هل تريد فعلاً إلغاء حسابك؟";
            deactivateinfo = "Se disattivi il tuo account non puoi accedervi in un secondo momento, tuttavia puoi riattivare visitando il sito Web. Confermi di voler disattivare il tuo account?";
            notertitle = "Valuta questa app";
            noterinfo = "Se ti piace questa app, grazie per aver dedicato un momento a valutarci. Grazie per il tuo supporto!";
            noterb1 = "Lasciami fare";
            noterb2 = "Ricordamelo più tardi";
            noterb3 = "No, grazie";
        }else if(getlangue.equals("es")){
            rateus = getString(R.string.rateus_es);
            notiftitle = getString(R.string.notiftitle_es);
            disablemyaccount = getString(R.string.disablemyaccount_es);
            rateustitle = getString(R.string.rateustitle_es);
            disablemyaccountb = getString(R.string.disablemyaccountb_es);
            passwordinfo = getString(R.string.passwordinfo_es, UserFunctions.website);
            cancel = getString(R.string.cancel_es);
            yes = getString(R.string.yes_es);
            no = getString(R.string.no_es);
            lang = getString(R.string.lang_es);
            pleasewaitc = getString(R.string.pleasewait_content_es);
            serverpb = getString(R.string.serverpb_es);
            exception = getString(R.string.exception_es);
            internetpb = getString(R.string.internetpb_es);
            ok = getString(R.string.ok_es);
            dataerror = getString(R.string.dataerror_es);
            emptyfolder = getString(R.string.emptyfolder_es);
            deactivateinfo = "إذا قمت بإلغاء تنشيط حسابك لا يمكنك الوصول إليه لاحقاً، ولكن يمكنك إعادة تنشيطه عن طريق زيارة موقع الواب، هل تريد فعلاً إلغاء حسابك؟";
            deactivateinfo = "Si desactiva su cuenta, no podrá acceder a ella más tarde, sin embargo, puede reactivarla visitando el sitio web. ¿Confirma que desea desactivar su cuenta?";
            notertitle = "Califica esta aplicación";
            noterinfo = "Si te gusta esta aplicación, gracias por tomarte un momento para calificarnos. ¡Gracias por tu apoyo!";
            noterb1 = "Déjame hacerlo";
            noterb2 = "Recordarme más tarde";
            noterb3 = "No, gracias";
        }else if(getlangue.equals("de")){
            rateus = getString(R.string.rateus_de);
            notiftitle = getString(R.string.notiftitle_de);
            disablemyaccount = getString(R.string.disablemyaccount_de);
            rateustitle = getString(R.string.rateustitle_de);
            disablemyaccountb = getString(R.string.disablemyaccountb_de);
            passwordinfo = getString(R.string.passwordinfo_de, UserFunctions.website);
            cancel = getString(R.string.cancel_de);
            yes = getString(R.string.yes_de);
            no = getString(R.string.no_de);
            lang = getString(R.string.lang_de);
            pleasewaitc = getString(R.string.pleasewait_content_de);
            serverpb = getString(R.string.serverpb_de);
            exception = getString(R.string.exception_de);
            internetpb = getString(R.string.internetpb_de);
            ok = getString(R.string.ok_de);
            dataerror = getString(R.string.dataerror_de);
            emptyfolder = getString(R.string.emptyfolder_de);
            deactivateinfo = "إذا قمت بإلغاء تنشيط حسابك لا يمكنك الوصول إليه لاحقاً، ولكن يمكنك إعادة تنشيطه عن طريق زيارة موقع الواب، هل تريد فعلاً إلغاء حسابك؟";
            deactivateinfo ="Wenn Sie Ihr Konto deaktivieren, können Sie später nicht darauf zugreifen. Sie können es jedoch erneut aktivieren, indem Sie die Website besuchen. Bestätigen Sie, dass Sie Ihr Konto deaktivieren möchten?";
            notertitle = "Bewerten Sie diese App";
            noterinfo = "Wenn dir diese App gefällt, danke, dass du dir einen Moment Zeit genommen hast, uns zu bewerten. Danke für deine Unterstützung!";
            noterb1 = "Lass es mich machen";
            noterb2 = "Erinnere mich später";
            noterb3 = "Nein, danke";
        }else{
            rateus = getString(R.string.rateus_en);
            notiftitle = getString(R.string.notiftitle_en);
            disablemyaccount = getString(R.string.disablemyaccount_en);
            rateustitle = getString(R.string.rateustitle_en);
            disablemyaccountb = getString(R.string.disablemyaccountb_en);
            passwordinfo = getString(R.string.passwordinfo_en, UserFunctions.website);
            cancel = getString(R.string.cancel_en);
            yes = getString(R.string.yes_en);
            no = getString(R.string.no_en);
            lang = getString(R.string.lang_en);
            pleasewaitc = getString(R.string.pleasewait_content_en);
            serverpb = getString(R.string.serverpb_en);
            exception = getString(R.string.exception_en);
            internetpb = getString(R.string.internetpb_en);
            ok = getString(R.string.ok_en);
            dataerror = getString(R.string.dataerror_en);
            emptyfolder = getString(R.string.emptyfolder_en);
            deactivateinfo = "If you deactivate your account you can not access it later, however you can reactivate by visiting the website. Do you confirm that you want to deactivate your account?";
            notertitle = "Rate this app";
            noterinfo = "If you like this app, thank you for taking a moment to rate us. Thank you for your support!";
            noterb1 = "Let me do it";
            noterb2 = "Remind me later";
            noterb3 = "No, thanks";
        }

        // The views are filled only after the branch has run, so every field they read already
        // holds its localized text.
        disablet.setText(disablemyaccount);
        disableb.setText(disablemyaccountb);

        passwordinf1.setText( passwordinfo);

        notificationt.setText(notiftitle);
        likeust.setText(rateustitle);
        ratebut.setText(rateus);

        text_lang.setText(lang);

        // The toggle shows the localized yes/no instead of the default on/off labels.
        notificationtoggle.setTextOn(yes);
        notificationtoggle.setTextOff(no);
        Intent i = getIntent();

        // Keeps the raw extra, not a parsed int, because the same string is sent to the server and
        // passed on to a restarted settings screen.
        noti = i.getStringExtra("notif");

       username= i.getStringExtra("username");
        // Flips the toggle's checked state from the layout once when noti parses to 1. Any other
        // number leaves the layout state unchanged.
        if (Integer.parseInt(noti) == 1) {
            notificationtoggle.toggle();

        }
        // Created after the texts and extras are ready. The tasks started by the buttons use this
        // instance until updateNotif or disablefunc replace it.
        userFunctions = new UserFunctions();

    }



    /**
     * Opens the in-app purchase screen without finishing this one, so pressing back there returns
     * here.
     */
    public void goldaccount(View view) {

        Intent activ=new Intent(getApplicationContext(),Inapp.class);
        startActivity(activ);


    }

/**
 * Builds the rating dialog in code. A vertical LinearLayout holds the localized message and three
 * buttons, and only the first button leaves the app.
 */
public void rateusnow(View view){
        final Dialog dialog = new Dialog(this);

        dialog.setTitle(notertitle);
        // Views made with the base context are added to the dialog's content, and their order in
        // ll is their order on screen: message, then rate, later and no.
        LinearLayout ll = new LinearLayout(this.getBaseContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this.getBaseContext());

        tv.setText(noterinfo);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);
	// Create Buttons

        Button okButton = new Button(this.getBaseContext());
        okButton.setText(noterb1);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                dialog.dismiss();

            }
        });
        ll.addView(okButton);
        // "Remind me later" and "No, thanks" only close the dialog. Neither stores a choice, so
        // the dialog looks the same the next time the button is pressed.
        Button laterButton = new Button(this.getBaseContext());
        laterButton.setText(noterb2);

        laterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        ll.addView(laterButton);
        Button noButton = new Button(this.getBaseContext());
        noButton.setText(noterb3);

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               dialog.dismiss();
            }
        });
        ll.addView(noButton);

        // The content is set after all four views are added, and show() is then called on the
        // finished dialog.
        dialog.setContentView(ll);


        dialog.show();

}

    /**
     * A ToggleButton has already flipped its own checked state when this runs, so the code sets
     * noti and then forces the toggle to match it. Trace: noti "1" with the toggle checked; the
     * click unchecks it, noti becomes "0", isChecked() is false and nothing more changes. The
     * server call starts only after both are updated.
     */
    public void onNotifClicked(View view) {

        if (Integer.parseInt(noti) == 1) {
            noti = "0";
            if (notificationtoggle.isChecked()) {
                notificationtoggle.toggle();
            }
        } else {
            noti = "1";
            if (!notificationtoggle.isChecked()) {
                notificationtoggle.toggle();
            }
        }
        // The local change is made before the server answers. updateNotif reads the new noti and
        // undoes the change on any result other than 0 or 1.
        new updateNotif().execute();
    }

    /**
     * Asks for confirmation before deactivating. Only the positive button starts disablefunc, and
     * the negative button just lets the dialog close.
     */
    public void desactiver(View view) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The title "Important" is a fixed literal, while the message and button labels follow
        // getlangue.
        alert.setIcon(R.drawable.next);
        alert.setTitle("Important");
        alert.setMessage(deactivateinfo);
        alert.setNegativeButton(cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alert.setPositiveButton(yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs the deactivation request with the progress dialog. On success that
                        // task logs out and sends the user to LoginActivity.
                        new disablefunc().execute();
                    }
                });

        AlertDialog alert2 = alert.create();
        alert.show();
    }


    /**
     * Shows the six language names as a single-choice list with no item preselected (-1). A tap on
     * an item writes the matching code to the database and, if that works, starts a new settings
     * screen in that language.
     */
    public void onLangueClicked(View view) {

        // Index order fixes the code written in the switch below: 0 fr, 1 en, 2 es, 3 it, 4 de, 5
        // ar.
        CharSequence[] items = {french,english,spanish,italian,german,arabic};



        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertt= builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                // item is the tapped index. For example, tapping the fourth name (index 3,
                // italian) calls updateLanguage("it").
                switch (item) {
                    case 0:
                        // A new settings screen is started only when the stored language was
                        // updated, so its onCreate reads the new code. noti is passed as "notif"
                        // because that screen parses the extra on start; username goes with it.
                        if (dbHandler.updateLanguage("fr")){

                            Intent i = new Intent(getApplicationContext(),
                                    settings.class);
                            i.putExtra("notif", "" + noti);
                            i.putExtra("username", username);
                            startActivity(i);

                        }
                        break;
                    case 1:
                        // Same pattern as case 0. Only a true result from updateLanguage starts
                        // the new screen, and a false result leaves only the finish() below to
                        // run.
                        if (dbHandler.updateLanguage("en")){

                            Intent i = new Intent(getApplicationContext(),
                                    settings.class);
                            i.putExtra("notif", "" + noti);
                            i.putExtra("username", username);
                            startActivity(i);

                        }
                        break;
                    case 2:
                        if (dbHandler.updateLanguage("es")){

                            Intent i = new Intent(getApplicationContext(),
                                    settings.class);
                            i.putExtra("notif", "" + noti);
                            i.putExtra("username", username);
                            startActivity(i);

                        }
                        break;
                    case 3:
                        if (dbHandler.updateLanguage("it")){

                            Intent i = new Intent(getApplicationContext(),
                                    settings.class);
                            i.putExtra("notif", "" + noti);
                            i.putExtra("username", username);
                            startActivity(i);

                        }
                        break;
                    case 4:
                        if (dbHandler.updateLanguage("de")){

                            Intent i = new Intent(getApplicationContext(),
                                    settings.class);
                            i.putExtra("notif", "" + noti);
                            i.putExtra("username", username);
                            startActivity(i);

                        }
                        break;
                    case 5:
                        if (dbHandler.updateLanguage("ar")){

                            Intent i = new Intent(getApplicationContext(),
                                   settings.class);
                            i.putExtra("notif", "" + noti);
                            i.putExtra("username", username);
                            startActivity(i);

                        }
                        break;


                }
                // The list dialog closes after any tap, whether or not the language update
                // succeeded, and the new settings screen takes this one's place.
                dialog.dismiss();
                finish();
            }
        }).create();
        alertt.show();

    }


    /**
     * Picks the menu resource by the same language codes as onCreate, with English for any other
     * code. The check order differs from onCreate, but each code still maps to its own resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();

        if (getlangue.equals("fr")) {

            inflater.inflate(R.menu.mainhome_fr, menu);
        }else if(getlangue.equals("ar")){

            inflater.inflate(R.menu.mainhome_ar, menu);
        }else if(getlangue.equals("de")){

            inflater.inflate(R.menu.mainhome_de, menu);
        }else if(getlangue.equals("es")){

            inflater.inflate(R.menu.mainhome_es, menu);
        }else if(getlangue.equals("it")){

            inflater.inflate(R.menu.mainhome_it, menu);
        }else{

            inflater.inflate(R.menu.mainhome_en, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Adds nothing and returns the default result, so the menu inflated in onCreateOptionsMenu is
     * shown unchanged.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {



        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Both handled items go to DashboardActivity with "itemsel" set to "100" and finish this
     * screen. Other ids fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {

            case R.id.action_home:

                Intent i = new Intent(getApplicationContext(),
                        DashboardActivity.class);
                i.putExtra("itemsel", "100");

                startActivity(i);
                finish();

                return true;

            case R.id.action_previous:

                Intent i2 = new Intent(getApplicationContext(),
                        DashboardActivity.class);
                i2.putExtra("itemsel", "100");

                startActivity(i2);
                finish();


                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress bar and fetches the profile. The task's doInBackground reads uid, iduser
     * and getlangue from the fields, not from these arguments.
     */
    public void profileclicked(View view) {
        progressBar1.setVisibility(View.VISIBLE);
        new openmyprof().execute(this.iduser, this.username);

    }

    /**
     * Opens the first search page. The four arguments reach getInfoForSearch in this order,
     * preceded by getlangue.
     */
    public void searchclicked(View view) {

        progressBar1.setVisibility(View.VISIBLE);
        String pagesearch = "1";
        new opensearch().execute(this.uid,this.username,this.iduser, pagesearch);

    }

    /**
     * Only args[0] (uid) is read by openchat. iduser is taken from the field.
     */
    public void chatclicked(View view) {


        progressBar1.setVisibility(View.VISIBLE);
        new openchat().execute(this.uid, this.username);
    }
    /**
     * Fetches inbox page "1". The arguments are passed to GetInbox in the same order: uid,
     * username, iduser, page.
     */
    public void inboxclicked(View view) {


        progressBar1.setVisibility(View.VISIBLE);
        String pageinbox = "1";
        new openinbox().execute(this.uid,this.username,this.iduser,pageinbox);
    }

    /**
     * Same effect as gohome and onBackPressed: a new DashboardActivity, with this screen finished.
     */
    public void goback(View view) {

        Intent activ = new Intent(getApplicationContext(),
                DashboardActivity.class);

        startActivity(activ);
        finish();

    }
    public void gohome(View view) {
        Intent activ = new Intent(getApplicationContext(),
                DashboardActivity.class);

        startActivity(activ);
        finish();

    }


    /**
     * Sends the current noti value to the server behind a modal progress dialog. onPostExecute
     * keeps the local change on codes 0 and 1 and sets it back otherwise.
     */
    private class updateNotif extends AsyncTask<String, Void, Integer> {
        /** progress dialog shown while the notification setting is sent. */
        private final ProgressDialog dialog = new ProgressDialog(
                settings.this);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(pleasewaitc);
            // Not cancelable, so the user cannot press the toggle again until onPostExecute
            // dismisses this dialog.
            this.dialog.setCancelable(false);
            this.dialog.show();
        }


        @Override
        protected Integer doInBackground(final String... args) {

            // Starts at a retryable code so the loop body runs at least once.
            int res=900;
            // Replaces the shared helper field from the background thread. Tasks started later use
            // this new instance.
            userFunctions = new UserFunctions();

            // retry up to 4 times while the result is a network/server error code
            for (int i = 0; i < 4
                    && (res == 900 || res == 1000 || res == 600); i++) {

                synchronized (this) {
                    // noti was already changed by onNotifClicked on the UI thread before
                    // execute(), so this sends the new value.
                    res = userFunctions.updateNotif(uid, iduser,noti);

                    if (res == 900 || res == 1000 || res == 600) {

                // A retryable code waits one second, including after the fourth call. Trace: four
                // results of 600 mean four calls, about four seconds of waiting, and 600 returned.
                SystemClock.sleep(1000);

                    } else {
                        break;
                    }
                }
            }

            // Returns the last code, which is either a non-retryable result or the fourth
            // retryable one.
            return res;
        }

        @Override
        protected void onPostExecute(final Integer success) {
            // Acts only while its own progress dialog is still showing, so nothing is changed if
            // that dialog is gone.
            if (this.dialog.isShowing()) {


                this.dialog.dismiss();
                // 0 and 1 count as success and leave noti and the toggle as onNotifClicked set
                // them.
                if (success != 0 && success != 1) {
                    // The site kept the old setting, so noti and the toggle go back to it.
                    noti = Integer.parseInt(noti) == 1 ? "0" : "1";
                    notificationtoggle.toggle();
                    AlertDialog.Builder alert = new AlertDialog.Builder(settings.this);
                    alert.setIcon(R.drawable.next);
                    // Maps the code to a message: 600 gives internetpb titled "Error", 500 gives
                    // exception, 50 gives serverpb, and any other failure, such as 900 or 1000
                    // after four tries, gives internetpb.
                    if (success == 600) {
                        alert.setTitle("Error");
                        alert.setMessage(internetpb);
                    } else if (success == 500) {
                        alert.setTitle("INTERNET");
                        alert.setMessage(exception);
                    } else if (success == 50) {
                        alert.setTitle("INTERNET");
                        alert.setMessage(serverpb);

                    }  else{
                        alert.setTitle("INTERNET");
                        alert.setMessage(internetpb);

                    }
                // This button uses the literal "Ok", not the localized ok text used by the other
                // tasks.
                alert.setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                AlertDialog alert2 = alert.create();
                alert.show();


                }
            }
        }
    }


    /**
     * Sends the deactivation request behind a modal progress dialog. Success logs the user out and
     * opens LoginActivity, and failure shows a code-specific alert and leaves the user on this
     * screen.
     */
    private class disablefunc extends AsyncTask<String, Void, Integer> {
        /** progress dialog shown while the account is being disabled. */
        private final ProgressDialog dialog = new ProgressDialog(
                settings.this);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(pleasewaitc);
            this.dialog.setCancelable(false);
            this.dialog.show();
        }


        @Override
        protected Integer doInBackground(final String... args) {

            // Same retry scheme as updateNotif: 900, 1000 and 600 are retried up to four calls
            // with a one-second pause.
            int res=900;
            userFunctions = new UserFunctions();

            for (int i = 0; i < 4
                    && (res == 900 || res == 1000 || res == 600); i++) {

                synchronized (this) {
                    // Only uid and iduser identify the account. args is not used.
                    res = userFunctions.disableFunc(uid, iduser);

                    if (res == 900 || res == 1000 || res == 600) {

                        SystemClock.sleep(1000);

                    } else {
                        break;
                    }
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(final Integer success) {
            if (this.dialog.isShowing()) {


                this.dialog.dismiss();
                // 0 and 1 count as success. Other codes get the same message mapping as
                // updateNotif, but nothing local is set back because nothing was changed before
                // the call.
                if (success != 0 && success != 1){
                    AlertDialog.Builder alert = new AlertDialog.Builder(settings.this);
                    alert.setIcon(R.drawable.next);
                    if (success == 600) {
                        alert.setTitle("Error");
                        alert.setMessage(internetpb);
                    } else if (success == 500) {
                        alert.setTitle("INTERNET");
                        alert.setMessage(exception);
                    } else if (success == 50) {
                        alert.setTitle("INTERNET");
                        alert.setMessage(serverpb);

                    }  else{
                        alert.setTitle("INTERNET");
                        alert.setMessage(internetpb);

                    }
                    alert.setNegativeButton(ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    AlertDialog alert2 = alert.create();
                    alert.show();


                }else{

                // Passes the language code to logoutUser before LoginActivity starts. CLEAR_TOP
                // removes LoginActivity and every activity above it if it is already in the task,
                // and finish() removes this screen in every case.
                userFunctions.logoutUser(getApplicationContext(), getlangue);

                Intent i = new Intent(getApplicationContext(),
                        LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                }
            }
        }
    }
    /**
     * Loads the user's own profile and opens MyProfile with each field as an intent extra. The
     * result list's first map carries the "er" status that drives both the retries and the
     * outcome.
     */
    private class openmyprof extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(
                final String... args) {
            ArrayList<HashMap<String, String>> getuserinfo = null;

            // Starts non-zero so the loop runs. Every non-zero "er" is retried, up to four calls.
            int iswork = 3;

            for (int i = 0; i < 4
                    && iswork != 0; i++) {
                synchronized (this) {

                    // Reads getlangue, uid and iduser from the activity, not from args. Each call
                    // must return a list whose first map holds a numeric "er" entry, because
                    // get(0) and parseInt rely on it.
                    getuserinfo = userFunctions.getInfoMyProfile(getlangue, uid,
                            iduser);
                    HashMap<String, String> map10 = new HashMap<String, String>();

                    map10 = getuserinfo.get(0);
                    iswork = Integer.parseInt(map10.get("er"));

                    if (iswork != 0) {

                        SystemClock.sleep(1000);

                    } else {
                        break;

                    }
                }

            }
            // After four failed calls the last list is returned as is, and onPostExecute shows its
            // non-zero code as an alert.
            return getuserinfo;
        }

        @Override
        protected void onPreExecute() {
            progressBar1.setVisibility(View.VISIBLE);
        }

        /**
         * On "er" 0 the profile fields of the first map are copied into extras. Any other code is
         * shown as an alert, and both paths hide the progress bar at the end.
         */
        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> userinfo) {
            String photo = "";
            String job = "";
            String email = "";
            String lookingfor = "";
            String actualrel = "";
            String annonce = "";
            String registered = "";
            String yeux = "";
            String cheuveux = "";
            String physique = "";
            String demenage = "";
            String fumeur = "";
            String aenfants = "";
            String veuenfants = "";
            String religion = "";
            String country = "";
            String age1 = "0";
            String rating = "";
            String livingin = "";
            String livinginc = "";

            HashMap<String, String> map10 = new HashMap<String, String>();

            map10 = userinfo.get(0);
            String erm = map10.get("er");
            if (Integer.parseInt(erm) == 0) {

                // Every value is read from the same first map that carries "er", so the status and
                // the profile data arrive together.
                photo = map10.get("photo");
                email = map10.get("email");
                job = map10.get("job");
                lookingfor = map10.get("lookingfor");
                actualrel = map10.get("actualrel");
                annonce = map10.get("annonce");
                registered = map10.get("registered");
                yeux = map10.get("yeux");
                cheuveux = map10.get("cheuveux");
                physique = map10.get("physique");
                demenage = map10.get("demenage");
                fumeur = map10.get("fumeur");
                aenfants = map10.get("aenfants");
                veuenfants = map10.get("veuenfants");
                religion = map10.get("religion");
                country = map10.get("country");
                age1 = map10.get("age1");
                rating = map10.get("rating");
                livingin = map10.get("livingin");
                livinginc = map10.get("livinginc");

                // Each field goes under its own key, together with username, iduser, uid and
                // getlangue, so MyProfile can show the profile without another request.
                Intent activ = new Intent(getApplicationContext(),
                        MyProfile.class);
                activ.putExtra("username", username);
                activ.putExtra("iduser", iduser);
                activ.putExtra("uid", uid);
                activ.putExtra("email", email);

                activ.putExtra("photo", photo);
                activ.putExtra("livingin", livingin);
                activ.putExtra("livinginc", livinginc);
                activ.putExtra("job", job);

                activ.putExtra("lookingfor", lookingfor);
                activ.putExtra("actualrel", actualrel);
                activ.putExtra("annonce", annonce);
                activ.putExtra("registered", registered);
                activ.putExtra("yeux", yeux);
                activ.putExtra("cheuveux", cheuveux);
                activ.putExtra("physique", physique);
                activ.putExtra("demenage", demenage);
                activ.putExtra("fumeur", fumeur);
                activ.putExtra("aenfants", aenfants);
                activ.putExtra("veuenfants", veuenfants);
                activ.putExtra("religion", religion);
                activ.putExtra("country", country);
                activ.putExtra("age1", age1);
                activ.putExtra("rating", rating);
                activ.putExtra("getlangue", getlangue);

                // The progress bar is hidden after the start request, and this screen is not
                // finished, so back from MyProfile returns here.
                startActivity(activ);
                progressBar1.setVisibility(View.INVISIBLE);
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(settings.this);
                alert.setIcon(R.drawable.next);
                // 100 gives dataerror, 500 gives exception, 50 gives serverpb, and any other code
                // gives internetpb. Both buttons only close the alert.
                if (Integer.parseInt(erm) == 100) {
                    alert.setTitle("Error");
                    alert.setMessage(dataerror);
                } else if (Integer.parseInt(erm) == 500) {
                    alert.setTitle("INTERNET");
                    alert.setMessage(exception);
                } else if (Integer.parseInt(erm) == 50) {
                    alert.setTitle("INTERNET");
                    alert.setMessage(serverpb);
                } else {
                    alert.setTitle("INTERNET");
                    alert.setMessage(internetpb);

                }


                alert.setPositiveButton(ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alert.setNegativeButton(cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                AlertDialog alert2 = alert.create();
                alert.show();
                progressBar1.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Fetches the chat contact list and opens Chat with it. Only an "er" of 0 stops the retries
     * early.
     */
    private class openchat extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {


        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(final String... args) {
            ArrayList<HashMap<String, String>> getuserinfo = null;

            // Starts non-zero so the loop runs. Any non-zero "er" causes another call, up to four
            // in all.
            int iswork = 60;
            for (int i = 0; i < 4 && iswork != 0; i++) {
                synchronized (this) {

                    // args[0] is the uid passed by chatclicked, while iduser comes from the field.
                    getuserinfo = userFunctions.getInfoForChat(getlangue, args[0], iduser);
                    HashMap<String, String> map10 = new HashMap<String, String>();

                    map10 = getuserinfo.get(0);
                    iswork = Integer.parseInt(map10.get("er"));

                    if (iswork != 0) {

                        SystemClock.sleep(1000);

                    } else {
                        break;


                    }
                }
            }

            return getuserinfo;
        }

        @Override
        protected void onPreExecute() {
            progressBar1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> userinfo) {
                // Always 0, and it is sent as the string "0" under "mIsPremium".
                int isPremium = 0;

                HashMap<String, String> map10 = new HashMap<String, String>();

                map10 = userinfo.get(0);
                String erm = map10.get("er");
                if (Integer.parseInt(erm) == 0) {

                    Intent activ = new Intent(getApplicationContext(),
                            Chat.class);
                    activ.putExtra("mIsPremium", "" + isPremium);
                    activ.putExtra("getlangue", getlangue);
                    activ.putExtra("username", username);
                    activ.putExtra("iduser", iduser);
                    activ.putExtra("uid", uid);

                    // The whole result list, including the first map with "er", is passed as a
                    // Serializable extra, since ArrayList and HashMap are both Serializable.
                    activ.putExtra("contactList", userinfo);
                    activ.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Started for a result with request code 0, with CLEAR_TOP set just above.
                    startActivityForResult(activ, 0);

                    progressBar1.setVisibility(View.INVISIBLE);

                } else if (Integer.parseInt(erm) == 600) {
                    // Only code 600 gets the localized internetpb message. Every other non-zero
                    // code falls to the fixed English "PROBLEM" alert below.
                    AlertDialog.Builder alert = new AlertDialog.Builder(settings.this);
                    alert.setIcon(R.drawable.next);
                    alert.setTitle("INTERNET");
                    alert.setMessage(internetpb);

                    alert.setPositiveButton(ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    alert.show();

                    progressBar1.setVisibility(View.INVISIBLE);

                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(settings.this);
                    alert.setIcon(R.drawable.next);
                    alert.setTitle("PROBLEM");
                    alert.setMessage("a problem occured, try again!");

                    alert.setPositiveButton(ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    alert.show();

                    progressBar1.setVisibility(View.INVISIBLE);
                }
        }
    }

    /**
     * Fetches the first inbox page and opens Inboxlist with it. "er" 3 ends the retries like 0
     * does, but it is then shown as the empty-folder alert.
     */
    private class openinbox extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {


        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(final String... args) {
            ArrayList<HashMap<String, String>> getuserinfo = null;

            int iswork = 5;
            // The loop stops on 0 or 3. For example, a first answer of 3 means one call and no
            // pause, and any other non-zero code is retried up to four calls.
            for (int i = 0; i < 4 && iswork != 0 && iswork != 3; i++) {
                synchronized (this) {

                    // Arguments keep the order given by inboxclicked: uid, username, iduser, page
                    // number.
                    getuserinfo = userFunctions.GetInbox(args[0],args[1],args[2],args[3]);
                    HashMap<String, String> map10 = new HashMap<String, String>();

                    map10 = getuserinfo.get(0);
                    iswork = Integer.parseInt(map10.get("er"));

                    if (iswork != 0 && iswork != 3) {

                        SystemClock.sleep(1000);

                    } else {
                        break;


                    }
                }
            }

            return getuserinfo;
        }

        @Override
        protected void onPreExecute() {
            progressBar1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> userinfo) {

                int isPremium = 0;
                // Replaced by the "nbPage" value of the first map when "er" is 0, and passed on so
                // Inboxlist gets the page count.
                String nbpage = "1";

                HashMap<String, String> map10 = new HashMap<String, String>();

                map10 = userinfo.get(0);
                String erm = map10.get("er");
                if (Integer.parseInt(erm) == 0) {
                    nbpage = map10.get("nbPage");
                    Intent activ = new Intent(getApplicationContext(),
                            Inboxlist.class);
                    activ.putExtra("mIsPremium", ""+isPremium);
                    activ.putExtra("getlangue", getlangue);
                    activ.putExtra("username", username);
                    activ.putExtra("iduser", iduser);
                    activ.putExtra("uid", uid);
                    activ.putExtra("nbPage", nbpage);


                    activ.putExtra("contactList", userinfo);




                    activ.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(activ, 0);
                    progressBar1.setVisibility(View.INVISIBLE);

                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(settings.this);
                    alert.setIcon(R.drawable.next);
                    // 100 gives dataerror, 500 gives exception, 50 gives serverpb, 3 gives
                    // emptyfolder, and any other code gives internetpb.
                    if (Integer.parseInt(erm) == 100) {
                        alert.setTitle("Error");
                        alert.setMessage(dataerror);
                    } else if (Integer.parseInt(erm) == 500) {
                        alert.setTitle("INTERNET");
                        alert.setMessage(exception);
                    } else if (Integer.parseInt(erm) == 50) {
                        alert.setTitle("INTERNET");
                        alert.setMessage(serverpb);

                    }   else if (Integer.parseInt(erm) == 3) {
                        alert.setTitle("EMPTY FOLDER");
                        alert.setMessage(emptyfolder);

                    } else{
                        alert.setTitle("INTERNET");
                        alert.setMessage(internetpb);

                    }
                    alert.setPositiveButton(ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    alert.show();

                    progressBar1.setVisibility(View.INVISIBLE);
                }
            }

    }

    /**
     * Fetches the first search page and opens Searchlist with it. "er" 100 ends the retries like 0
     * does and is then shown as dataerror.
     */
    private class opensearch extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {


        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(final String... args) {
            ArrayList<HashMap<String, String>> getuserinfo = null;

            int iswork = 5;
            // The loop stops on 0 or 100. A 3 here is retried like any other non-zero code, and it
            // shows the empty-folder alert only if it is still the code after the last call.
            for (int i = 0; i < 4 && iswork != 0 && iswork != 100; i++) {
                synchronized (this) {

                    // Called with getlangue followed by the four arguments from searchclicked:
                    // uid, username, iduser, page.
                    getuserinfo = userFunctions.getInfoForSearch(getlangue,args[0], args[1],args[2],args[3]);
                    HashMap<String, String> map30 = new HashMap<String, String>();
                    map30 = getuserinfo.get(0);
                    iswork = Integer.parseInt(map30.get("er"));

                    if (iswork != 0 && iswork != 100) {

                        SystemClock.sleep(1000);

                    } else {
                        break;


                    }
                }
            }

            return getuserinfo;
        }

        @Override
        protected void onPreExecute() {
            progressBar1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> userinfo) {

             int  isPremium = 0;
            String nbpage = "aaaaa";
            HashMap<String, String> map10 = new HashMap<String, String>();

            map10 = userinfo.get(0);
            String erm = map10.get("er");
            if (Integer.parseInt(erm) == 0) {
                // On success the page count comes from the same first map that carried "er".
                nbpage = userinfo.get(0).get("nbPage");
                Intent activ = new Intent(getApplicationContext(),
                        Searchlist.class);
                // The constant 0 from isPremium is sent as the string "0" under the key
                // "filtered".
                activ.putExtra("filtered", ""+isPremium);
                activ.putExtra("username", username);
                activ.putExtra("iduser", iduser);
                activ.putExtra("uid", uid);
                activ.putExtra("getlangue", getlangue);
                activ.putExtra("nbPage", nbpage);


                activ.putExtra("contactList", userinfo);




                activ.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(activ, 0);
                progressBar1.setVisibility(View.INVISIBLE);

            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(settings.this);
                alert.setIcon(R.drawable.next);
                // Same mapping as openinbox: 100 dataerror, 500 exception, 50 serverpb, 3
                // emptyfolder, and any other code internetpb.
                if (Integer.parseInt(erm) == 100) {
                    alert.setTitle("Error");
                    alert.setMessage(dataerror);
                } else if (Integer.parseInt(erm) == 500) {
                    alert.setTitle("INTERNET");
                    alert.setMessage(exception);
                } else if (Integer.parseInt(erm) == 50) {
                    alert.setTitle("INTERNET");
                    alert.setMessage(serverpb);

                    } else if (Integer.parseInt(erm) == 3) {
                        alert.setTitle("EMPTY FOLDER");
                        alert.setMessage(emptyfolder);

                    }else{
                    alert.setTitle("INTERNET");
                    alert.setMessage(internetpb);

                }
                alert.setPositiveButton(ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                alert.show();

                // The progress bar is hidden on the error path too, so the screen is usable again
                // after the alert.
                progressBar1.setVisibility(View.INVISIBLE);
            }
        }
    }
}
