/*
 * Hosts the subscription screen. Subclasses supply the layout, a user record, a website base and a
 * server hook. onCreate turns the record's language code into localized dialog, description and
 * button texts, then sets up billing. Billing runs through a BillingManager built from the
 * MainViewController's update listener, and the BillingProvider subscription and premium queries
 * are answered by that controller. The purchase button opens an AcquireFragment dialog kept under
 * a fixed fragment tag, so a recreated activity can reattach to the same dialog. Methods that read
 * the controller, manager, wait screen or texts depend on onCreate having run first.
 */
package com.pelnenex.billingmodule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.pelnenex.billingmodule.billing.BillingManager;
import com.pelnenex.billingmodule.billing.BillingProvider;
import com.pelnenex.billingmodule.skulist.AcquireFragment;

public abstract class BaseGamePlayActivity extends FragmentActivity
        implements BillingProvider {
    private static final String TAG = "BaseGamePlayActivity";
    /**
     * Fragment-manager tag for the purchase dialog; onCreate looks it up under the same tag to
     * recover a dialog that survived recreation.
     */
    private static final String DIALOG_TAG = "dialog";

    /**
     * Holds purchase state; every subscription and premium answer below is delegated to it.
     */
    private MainViewController mViewController;
    private BillingManager mBillingManager;
    /**
     * Created on the first purchase click unless recovered in onCreate, and null until then, which
     * the null checks in showRefreshedUi and onBillingManagerSetupFinished rely on.
     */
    private AcquireFragment mAcquireFragment;
    /**
     * Wait overlay toggled by setWaitScreen; it is only found in onCreate, so toggling it earlier
     * would throw NullPointerException.
     */
    private RelativeLayout mScreenWait;
	//database table user:
	private String username;
	private String uid;
	private String iduser;
	private String purchasebutton;//subscribe text value. depending on language
	private String alreadymember;//text return if is already member depending on user language.
	private String inapptext;
	/**
	 * Language code from slot 3 of the userDB array; it picks the text set in onCreate and is what
	 * whichLangue returns.
	 */
	private String getlangue;
	/**
	 * Package prefix under which onCreate refuses to start.
	 */
	private static final String DEFAULT_PACKAGE_PREFIX = "com.pelnenex";
	//for start and contact server update:
	protected abstract String[] userDB();
	/**
	 * Reached only through contactSer, which passes the four strings through unchanged.
	 */
	protected abstract boolean contactServer(String daysleft,String daysbeforeresetdays,String daysnumbertoadd,String subscriptionname);
	/**
	 * The layout must contain the free_or_premium, button_purchase and screen_wait views, which
	 * onCreate looks up by id.
	 */
	protected abstract int getLayoutResId();
	/**
	 * Base address for the localized terms link, which is built as base/lang/termsofuse.
	 */
	protected abstract String websiteURL();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because the text and button lookups below need its views.
        setContentView(getLayoutResId());

		//database user
		final String websiteUrl = websiteURL();
		// userDB must return at least four entries in the order username, uid, user id, language
		// code; fewer throws ArrayIndexOutOfBoundsException here, and a null language code throws
		// NullPointerException at the first equals call.
		String[] myArrayForDB = userDB();
		username = myArrayForDB[0];
		uid= myArrayForDB[1];
		iduser = myArrayForDB[2];
		getlangue =myArrayForDB[3];

		//multi langue code, change this part of the code depending on the texts to display by your language
		if(getlangue.equals("fr")){
			// The match is exact and case-sensitive on the code; any code not listed, for example
			// "en" or "ja", falls through to the English texts in the final branch.
			alreadymember = "Vous avez déjà un abonnement valide, vous ne pouvez pas le renouveler avant sa date d'expiration. Cependant, vous pouvez toujours l'annuler depuis votre compte Google.";
			// The terms link embeds the language code itself, so with code fr and base W this text
			// ends in W/fr/termsofuse; every branch builds its link the same way.
			inapptext = "Le compte Gold vous offre plusieurs avantages, dont:\n\n" +
					"1. Messages et options illimitées\n" +
					"2. Votre compte pourra être utilisé avec toutes les connections internet sans être automatiquement banni à cause d'un blacklistage\n" +
					"3. Votre compte pourra être utilisé depuis tous les pays sans se soucier d'un blacklistage\n" +
					"4. Vous pourrez utiliser des connections internet privées ou cachée et des VPNs\n" +
					"5. Vous aurez aussi plusieurs avantages dont les autres profils ne possèdent pas\n" +
					"6. Un badge Gold valorisant votre profil\n" +
					"7. Vous aurez une aide précieuse sur chaque profil pour savoir s'il est de confiance\n" +
					"8. Ainsi que d'autres avantages intéressants\n\n" +
					"PS: Votre paiement ne vous donnera pas le droit de désobéir à nos termes et conditions. " +
					"Toutes nos conditions seront appliquées et votre profil peut être banni si vous ne les respectez pas, aucun remboursement ne sera alors fait. " +
					"Veuillez lire attentivement nos termes et conditions du site sur ce lien: " + websiteUrl + "/" + getlangue + "/termsofuse";
			purchasebutton = "S'abonner";
		}else if(getlangue.equals("it")){
			alreadymember = "Hai già un abbonamento valido, non puoi rinnovarlo prima della data di scadenza. Tuttavia, puoi sempre annullarlo dal tuo account Google.";
			inapptext = "L'account Gold offre numerosi vantaggi, tra cui:\n\n" +
					"1. Messaggi illimitati e opzioni\n" +
					"2. Il tuo account può essere utilizzato con tutte le connessioni Internet senza essere automaticamente bannato a causa di una lista nera\n" +
					"3. Il tuo account può essere utilizzato da qualsiasi paese senza preoccuparti della lista nera\n" +
					"4. Puoi utilizzare connessioni Internet private o nascoste e VPN\n" +
					"5. Avrai anche diversi vantaggi che altri profili non hanno\n" +
					"6. Un badge Gold che valorizza il tuo profilo\n" +
					"7. Avrai un valido aiuto su ciascun profilo per sapere se è affidabile\n" +
					"8. E altri vantaggi interessanti\n\n" +
					"PS: Il tuo pagamento non ti darà il diritto di disobbedire ai nostri termini e condizioni. " +
					"Verranno applicate tutte le nostre condizioni e il tuo profilo potrebbe essere vietato se non le rispetti, non verrà effettuato alcun rimborso. " +
					"Ti preghiamo di leggere attentamente i nostri termini e condizioni del sito su questo link: " + websiteUrl + "/" + getlangue + "/termsofuse";
			purchasebutton = "Iscriviti";
		}else if(getlangue.equals("es")){
			alreadymember = "Ya tiene una suscripción válida, no puede renovarla antes de su fecha de vencimiento. Sin embargo, siempre puede cancelarla desde su cuenta de Google";
			inapptext = "La cuenta Gold le ofrece varias ventajas, que incluyen:\n\n" +
					"1. Mensajes y opciones ilimitados\n" +
					"2. Su cuenta se puede usar con todas las conexiones a Internet sin que sea automáticamente bloqueada debido a una lista negra\n" +
					"3. Su cuenta se puede usar desde cualquier país sin preocuparse por las listas negras\n" +
					"4. Puede usar conexiones de Internet privadas o ocultas y VPN\n" +
					"5. También tendrá varios beneficios que otros perfiles no tienen\n" +
					"6. Una insignia de oro que valora tu perfil\n" +
					"7. Tendrá una valiosa ayuda en cada perfil para saber si es confiable\n" +
					"8. Y otras ventajas interesantes\n\n" +
					"PD: Su pago no le dará el derecho de desobedecer nuestros términos y condiciones. " +
					"Se aplicarán todas nuestras condiciones y su perfil puede ser prohibido si no las respeta, no se realizará ningún reembolso. " +
					"Lea detenidamente nuestros términos y condiciones del sitio en este enlace: " + websiteUrl + "/" + getlangue + "/termsofuse";
			purchasebutton = "Suscribirse";
		}else if(getlangue.equals("pt")){
			alreadymember = "Você já tem uma assinatura válida, não pode renová-la antes da data de vencimento. No entanto, você sempre pode cancelá-la da sua conta do Google.";
			inapptext = "A conta Gold oferece várias vantagens, incluindo:\n\n" +
					"1. Mensagens e opções ilimitadas\n" +
					"2. Sua conta pode ser usada com todas as conexões à Internet sem ser automaticamente banida devido a uma lista negra\n" +
					"3. Sua conta pode ser usada em qualquer país sem se preocupar com a lista negra\n" +
					"4. Você pode usar conexões à Internet privadas ou ocultas e VPNs\n" +
					"5. Você também terá vários benefícios que outros perfis não têm\n" +
					"6. Um selo ouro avaliando seu perfil\n" +
					"7. Você terá uma ajuda valiosa em cada perfil para saber se é confiável\n" +
					"8. E outras vantagens interessantes\n\n" +
					"PS: Seu pagamento não lhe dará o direito de desobedecer aos nossos termos e condições. " +
					"Todas as nossas condições serão aplicadas e seu perfil poderá ser banido se você não as respeitar, nenhum reembolso será feito. " +
					"Leia com atenção nossos termos e condições do site neste link: " + websiteUrl + "/" + getlangue + "/termsofuse";
			purchasebutton = "Inscrever-se";
		}else if(getlangue.equals("de")){
			alreadymember = "Sie haben bereits ein gültiges Abonnement. Sie können es nicht vor dem Ablaufdatum verlängern. Sie können es jedoch jederzeit über Ihr Google-Konto kündigen.";
			inapptext = "Das Gold-Konto bietet Ihnen mehrere Vorteile, darunter:\n\n" +
					"1. Unbegrenzte Anzahl von Nachrichten und Optionen\n" +
					"2. Ihr Konto kann mit allen Internetverbindungen verwendet werden, ohne dass es aufgrund einer schwarzen Liste automatisch gesperrt wird\n" +
					"3. Ihr Konto kann von jedem Land aus verwendet werden, ohne sich Gedanken über die schwarze Liste machen zu müssen\n" +
					"4. Sie können private oder versteckte Internetverbindungen und VPNs verwenden\n" +
					"5. Sie haben auch mehrere Vorteile, die andere Profile nicht haben\n" +
					"6. Ein Goldabzeichen, das Ihr Profil bewertet\n" +
					"7. Sie haben wertvolle Hilfe für jedes Profil, um festzustellen, ob es vertrauenswürdig ist\n" +
					"8. Und andere interessante Vorteile\n\n" +
					"PS: Ihre Zahlung gibt Ihnen nicht das Recht, gegen unsere Allgemeinen Geschäftsbedingungen zu verstoßen. " +
					"Alle unsere Bedingungen werden angewendet und Ihr Profil kann gesperrt werden, wenn Sie sie nicht respektieren. Es erfolgt keine Rückerstattung. " +
					"Bitte lesen Sie unsere Allgemeinen Geschäftsbedingungen sorgfältig durch der Website unter diesem Link: " + websiteUrl + "/" + getlangue + "/termsofuse";
			purchasebutton = "Abonnieren";
		}else if(getlangue.equals("nl")){
			alreadymember = "Je hebt al een geldig abonnement, je kunt het niet verlengen voor de vervaldatum. Je kunt het echter altijd annuleren via je Google-account.";
			inapptext = "Het Gold-account biedt u verschillende voordelen, waaronder:\n\n" +
					"1. Onbeperkte berichten en opties\n" +
					"2. Uw account kan worden gebruikt met alle internetverbindingen zonder automatisch te worden verbannen vanwege een zwarte lijst\n" +
					"3. Uw account kan vanuit elk land worden gebruikt zonder u zorgen te maken over zwarte lijsten\n" +
					"4. U kunt privé- of verborgen internetverbindingen en VPN's gebruiken\n" +
					"5. U heeft ook verschillende voordelen die andere profielen niet hebben\n" +
					"6. Een gouden badge die uw profiel waardeert\n" +
					"7. U krijgt bij elk profiel waardevolle hulp om te weten of het vertrouwd is\n" +
					"8. En andere interessante voordelen\n\n" +
					"PS: uw betaling geeft u niet het recht om onze algemene voorwaarden te negeren. " +
					"Al onze voorwaarden zullen worden toegepast en uw profiel kan worden verbannen als u ze niet respecteert, er zal geen terugbetaling plaatsvinden. " +
					"Lees onze algemene voorwaarden zorgvuldig door van de site op deze link: " + websiteUrl + "/" + getlangue + "/termsofuse";
			purchasebutton = "Abonneren";
		}else if(getlangue.equals("ar")){
			alreadymember = "لديك بالفعل اشتراك صالح ، لا يمكنك تجديده قبل تاريخ انتهاء صلاحيته. ومع ذلك ، يمكنك دائمًا إلغاؤه من حساب Google الخاص بك.";
			inapptext =  "يقدم لك الحساب الذهبي العديد من المزايا ، بما في ذلك:\n\n" +
					"1. رسائل وخيارات غير محدودة\n" +
					"2. يمكن استخدام حسابك مع جميع اتصالات الإنترنت دون أن يتم حظره تلقائيًا بسبب القائمة السوداء\n" +
					"3. يمكن استخدام حسابك من أي بلد دون القلق بشأن القائمة السوداء\n" +
					"4. يمكنك استخدام اتصالات الإنترنت الخاصة أو المخفية والشبكات الافتراضية الخاصة\n" +
					"5. ستحصل أيضًا على العديد من الفوائد التي لا تمتلكها الملفات الشخصية الأخرى\n" +
					"6. شارة ذهبية تثمن ملفك الشخصي\n" +
					"7. سيكون لديك مساعدة قيمة في كل ملف تعريف لمعرفة ما إذا كان موثوقًا به\n" +
					"8. ومزايا أخرى مثيرة للاهتمام\n\n" +
					"ملاحظة: لن تمنحك دفعتك الحق في عدم الامتثال لأحكامنا وشروطنا. سيتم تطبيق جميع شروطنا وقد يتم حظر ملفك الشخصي إذا لم تحترمها ، فلن يتم استرداد أي أموال. يرجى قراءة الشروط والأحكام بعناية الموقع على هذا الرابط: " + websiteUrl + "/" + getlangue + "/termsofuse";
			purchasebutton = "اشتراك";
		}else{
			alreadymember = "You already have a valid subscription, you cannot renew it before its expiration date. However, you can always cancel it from your Google account.";
			inapptext = "The Gold account offers you several advantages, including:\n\n" +
					"1. Unlimited messages and options\n" +
					"2. Your account can be used with all internet connections without being automatically banned because of a blacklisting\n" +
					"3. Your account can be used from any country without worrying about blacklisting\n" +
					"4. You can use private or hidden internet connections and VPNs\n" +
					"5. You will also have several benefits that other profiles do not have\n" +
					"6. A Gold badge valuing your profile\n" +
					"7. You will have valuable help on each profile to know if it is trusted\n" +
					"8. And other interesting advantages\n\n" +
					"PS: Your payment will not give you the right to disobey our terms and conditions. " +
					"All our conditions will be applied and your profile may be banned if you do not respect them, no refund will be made." +
					"Please read carefully our terms and conditions of the site on this link: " + websiteUrl + "/" + getlangue + "/termsofuse";
			purchasebutton = "Subscribe";
		}
		//middle of screen text, desc premium:
		((TextView) findViewById(R.id.free_or_premium)).setText(inapptext);
		//button purchase text, ex: subscribe:
		((Button) findViewById(R.id.button_purchase)).setText(purchasebutton);

        // Load game and data views
        mViewController = new MainViewController(this);

        // Startup fails whenever the app's package name begins with "com.pelnenex", so any build that
        // reuses this package must be renamed. The check runs only after the layout and texts are
        // set.
        if (getPackageName().startsWith(DEFAULT_PACKAGE_PREFIX)) {
            throw new RuntimeException("Please change the sample's package name!");
        }

        // Only on recreation, reattach to a dialog the fragment manager restored under DIALOG_TAG;
        // on a fresh start the field stays null until the first click.
        if (savedInstanceState != null) {
            mAcquireFragment = (AcquireFragment)
                    getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        }

        // Create and initialize BillingManager which talks to BillingLibrary
        mBillingManager = new BillingManager(this, mViewController.getUpdateListener());

        // The billing manager above is built from the controller's update listener, so the
        // controller must be created before it.
        mScreenWait = findViewById(R.id.screen_wait);
        final Button purchaseButton = findViewById(R.id.button_purchase);
        // Clicks route to onPurchaseButtonClicked, which is public and can also be called directly
        // with a view.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPurchaseButtonClicked(v);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh the user's purchases whenever the activity resumes.
        if (mBillingManager != null
                && mBillingManager.getBillingClientResponseCode()
                == BillingClient.BillingResponse.OK) {
            // Requiring exactly OK means a resume while the client reports any other code performs
            // no query.
            mBillingManager.queryPurchases();
        }
    }

    @Override
    public BillingManager getBillingManager() {
        // Set in onCreate; the purchase fragment can reach it because onManagerReady receives this
        // activity as the provider.
        return mBillingManager;
    }

    @Override
    public boolean isPremiumPurchased() {
        return mViewController.isPremiumPurchased();
    }

    //for language:
    @Override
    public String whichLangue() {
        // Returns the raw code from userDB, not the chosen text set, so an unlisted code such as
        // ja comes back as ja even though English texts are shown.
        return getlangue;
    }

    @Override
    public boolean isGoldMonthlySubscribed() {
        return mViewController.isGoldMonthlySubscribed();
    }
	@Override
	public boolean isGoldMonthly2Subscribed() {
        return mViewController.isGoldMonthly2Subscribed();
	}
	@Override
	public boolean isGoldMonthly3Subscribed() {
        return mViewController.isGoldMonthly3Subscribed();
	}
    @Override
    public boolean isGoldYearlySubscribed() {
        return mViewController.isGoldYearlySubscribed();
    }

    public void onPurchaseButtonClicked(View v) {

		// Any active subscription or premium purchase shows the already-member dialog; execution
		// continues past this block, so the purchase fragment logic below still runs on the same
		// click.
		if(isGoldMonthlySubscribed() || isGoldMonthly2Subscribed() || isGoldMonthly3Subscribed()
                || isGoldMonthlySubscribed() || isGoldYearlySubscribed() || isPremiumPurchased()){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Gold Account");
			alert.setMessage(alreadymember);
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Ok triggers the back action, leaving this screen as a back press would.
					onBackPressed();
				}
			});
			alert.show();
		}
        // Created once and reused on later clicks, so the DIALOG_TAG lookup and state stay tied to
        // one instance.
        if (mAcquireFragment == null) {
            mAcquireFragment = new AcquireFragment();
        }

        // Keeps a second click from showing the fragment again while it is visible.
        if (!isAcquireFragmentShown()) {
            mAcquireFragment.show(getSupportFragmentManager(), DIALOG_TAG);

            // This is looser than the test in onResume: any response code numerically greater than
            // SERVICE_DISCONNECTED passes, not only OK. If it fails, the fragment is shown without
            // onManagerReady and can still receive it from onBillingManagerSetupFinished, which
            // notifies an existing fragment.
            if (mBillingManager != null
					&& mBillingManager.getBillingClientResponseCode()
                    > BillingClient.BillingResponse.SERVICE_DISCONNECTED){
					mAcquireFragment.onManagerReady(this);
			}
        }
    }

    @Override
    public void onDestroy() {
        // Release the billing connection before the framework tears the activity down; the null
        // check covers a manager that was never constructed.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    public void showRefreshedUi() {
        // Clears the wait overlay before subscription state is evaluated.
        setWaitScreen(false);

		// Same dialog as on the purchase click, so a refresh that finds an active subscription
		// reports it without any click.
		if(isGoldMonthlySubscribed() || isGoldMonthly2Subscribed() || isGoldMonthly3Subscribed()
				|| isGoldYearlySubscribed() || isPremiumPurchased()){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Gold Account");
			alert.setMessage(alreadymember);
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					onBackPressed();
				}
			});
			alert.show();
		}

        if (mAcquireFragment != null) {
            // Lets an open purchase dialog redraw from the updated state; skipped when no fragment
            // was ever created.
            mAcquireFragment.refreshUI();
        }

    }
	//contact server to update the database
	public void contactSer(String daysleft, String daysbeforeresetdays, String daysnumbertoadd, String subscriptionname) {
		// Hands the four strings unchanged to the subclass hook.
		contactServer(daysleft, daysbeforeresetdays, daysnumbertoadd, subscriptionname);
	}

    @UiThread
    void alert(@StringRes int messageId) {
        // Message-only form; delegates with no format argument.
        alert(messageId, null);
    }

    @UiThread
    void alert(@StringRes int messageId, @Nullable Object additionalMessageData) {

        // Compares the main looper's thread with the caller's; any other thread throws
        // RuntimeException instead of building a dialog.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("Dialog could be shown only from the main thread");
        }
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        // A neutral OK button with a null listener only dismisses the dialog.
        bld.setNeutralButton("OK", null);

        if (additionalMessageData == null) {
            bld.setMessage(messageId);
        } else {
            // With extra data the string resource acts as a format pattern, e.g. a resource "Error
            // %s" with data 7 shows "Error 7".
            bld.setMessage(getResources().getString(messageId, additionalMessageData));
        }
        bld.create().show();
    }
    void onBillingManagerSetupFinished() {
        // Only notifies a fragment that already exists; a fragment created later is notified from
        // onPurchaseButtonClicked when the response code allows.
        if (mAcquireFragment != null) {
            mAcquireFragment.onManagerReady(this);
        }
    }

    @VisibleForTesting
    public MainViewController getViewController() {
        return mViewController;
    }

    /**
     * Enables or disables the "please wait" screen.
     * @param set true to enable "please wait" screen
     */
    private void setWaitScreen(boolean set) {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        mScreenWait.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    public boolean isAcquireFragmentShown() {
        // False both when no fragment was created and when it exists but is not currently visible.
        return mAcquireFragment != null && mAcquireFragment.isVisible();
    }

    public DialogFragment getDialogFragment() {
        // May be null until the first purchase click or a restore in onCreate.
        return mAcquireFragment;
    }
}
