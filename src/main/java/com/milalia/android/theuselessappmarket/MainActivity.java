package com.milalia.android.theuselessappmarket;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

	public String[] packageList = {"com.milalia.android.theuselessappmarket", "com.j7804j.inutile", "ultimateuseless.app", "org.acme.neeko.toggle101", "appinventor.ai_appsbeheerder.UselessApp2", "b.boulette.simplyuseless", "frenchboy.gnak", "biz.lungo.theuselessapp", "mk.teoharov.vasko.useless", "fr.lkstudios.useless", "programmer.notizie.giuseppe.uselessapp", "appinventor.ai_r_aizupietis.Random", "com.image.nazoapp", "com.arclabx.iaptest", "com.appsflyer.masterclass.publisher.game", "com.svuag.useless_calculator", "com.iyetechsoft.useless", "com.spinky.uselessButton", "com.company.absolutely_useless_app_1308", "com.davido.myfirstapp", "com.CocoSoft.AnObject", "com.fin1taylor.fin1taylor.badcalculator", "com.cama.app.ultimateuselessbutton", "is.arcticaurora.toiletfacts", "com.uselesswebsites", "com.perfectgames.useless.box"};

	/**
	 * Working copy of packageList. btn() removes each picked id from here and rebuilds packageList
	 * from it, so the array shrinks by one per press and no id is offered twice.
	 */
	List<String> appsList = new ArrayList<>(Arrays.asList(packageList));
	public boolean isGDPRDialogShowing = false;
    public static boolean isFirstRun;
    /**
     * The same key is used for reading and writing, so loadPreferences() and savePreferences()
     * always refer to one stored flag.
     */
    public static String isFirstRunKeyString = "0mgu4n4578"; //String for getting and saving preferences is written only once in code, see loadPreferences() and savePreferences() functions

    public Intent playStoreWebIntent, playStoreIntent, rateIntent, rateWebIntent, privacyPolicyIntent, submitIntent, uselessWebIntent;
    public Button menuBtn;
    public TextView text2;

    public Handler delayHandler = new Handler();

    public Random random = new Random();

    public Animation scaleAnimation;

    public Thread animationThread;

    //onCreate is always loaded at least when the app is opening so this is where you want your GDPR dialog to show.
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();
		setContentView(R.layout.activity_main);

        loadPreferences();

		//Loads functions, variables and stuff from initialize() function
		initialize();

        // onResume() runs right after onCreate() and makes the same check. Setting the flag here
        // makes that second check skip, so only one consent dialog opens.
        if (isFirstRun && !isGDPRDialogShowing) {
            isGDPRDialogShowing = true;
            personalizedAdsDialog(false);
        }

		//Replays the button animation every 3 seconds
		animationThread = new Thread() {
			// Runs off the UI thread so the 3 s sleep does not block it. The animation is posted
			// back with runOnUiThread because views may only be touched on the UI thread. The loop
			// ends on interruption, which onDestroy() sends.
			public void run() {
				try {
					while (!isInterrupted()) {
						Thread.sleep(3000);
						runOnUiThread(() -> menuBtn.startAnimation(scaleAnimation));
					}
                } catch (InterruptedException e) {
                    e.printStackTrace();
				}
			}
		};
		animationThread.start();
	}

	@Override
	protected void onDestroy() {
		animationThread.interrupt();
		super.onDestroy();
	}

    //Loads if this is first time launching from saved preferences
    public void loadPreferences() {
        // Defaults to true when the key has never been saved, so the first launch shows the
        // consent dialog.
        isFirstRun = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(isFirstRunKeyString, true);
    }

    //Saves a boolean preference value
    public void savePreferences (String keyString, boolean value) {
        // apply() writes in the background. The in-memory isFirstRun is set separately by the
        // callers.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(keyString, value).apply();
    }

    public void initialize() {

        //Main elements
        text2 = findViewById(R.id.text2);
        menuBtn = findViewById(R.id.menu);

        //playStoreIntent opens the developer page in the Play Store app.
        //playStoreWebIntent opens the page on a web browser and asks if user wants to open the page on the built-in play store app.
        playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + getResources().getString(R.string.devID)));
        playStoreWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + getResources().getString(R.string.devID)));

        //rateIntent and rateWebIntent explained above
        rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getResources().getString(R.string.package_name)));
        rateWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.package_name)));

        //Privacy policy intent
        privacyPolicyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacyPolicyLink)));

        //Submit (email)
        submitIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "submit@useless-market.example", null));
        submitIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"submit@useless-market.example"});
        submitIntent.putExtra(Intent.EXTRA_SUBJECT, "The Useless App Market");

        //The Useless Web
        uselessWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://theuselessweb.com"));

        //Button animation
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
	}

    //When the main button is pressed
	public void btn(View v) {

        //Toast
		View toastView = getLayoutInflater().inflate(R.layout.toast, findViewById(R.id.toast_layout));
		final TextView text = toastView.findViewById(R.id.message);

		            //If last app has been removed from the list the button won't work and will instead display a toast
                    if (packageList.length == 0) {
                        text.setText(getString(R.string.noMoreApps));
                        Toast toast = new Toast(MainActivity.this);
			            toast.setGravity(Gravity.BOTTOM, 0, 0);
			            toast.setDuration(Toast.LENGTH_LONG);
			            toast.setView(toastView);
                        toast.show();
                    } else {

                    try {
                        text.setText(getString(R.string.goToApp));
                        //Picks a random app and removes it from the list so it isn't shown again
                        String currentApp = packageList[random.nextInt(packageList.length)];
                        // The id is removed before the store is opened. If both the market and web
                        // intents fail, the outer catch shows the error toast, but the app is
                        // still gone from the list.
                        appsList.remove(currentApp);
                        packageList = appsList.toArray(new String[0]);

                        try {
                            //Tries to send User to app in Google Play Store
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + currentApp)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            //Tries to send User to web browser of same link
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + currentApp)));
                        }

                        text2.setText(getResources().getString(R.string.text2_2));

                    } catch (Exception e) {
			            // Replaces toastView with a fresh view holding the error text. The toast
			            // below then shows this view instead of the "go to app" one.
			            toastView = getLayoutInflater().inflate(R.layout.toast, findViewById(R.id.toast_layout));
			            TextView text3 = toastView.findViewById(R.id.message);
			            text3.setText(getString(R.string.error));
			            e.printStackTrace();
                    }
			            // Runs after both success and error, showing whichever toastView was set
			            // last.
			            Toast toast = new Toast(MainActivity.this);
			            toast.setGravity(Gravity.BOTTOM, 0, 0);
			            toast.setDuration(Toast.LENGTH_LONG);
			            toast.setView(toastView);
			            toast.show();
                    }
                }

	public void menu(View fuckingView) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.menu);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);

		TextView info = dialog.findViewById(R.id.info);
		info.setOnClickListener(v -> {
			startActivity(uselessWebIntent);
			dialog.cancel();
		});

        Button btn1 = dialog.findViewById(R.id.personalizedAdsDialog);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                personalizedAdsDialog(true);
                dialog.cancel();
            }
        });

		Button btn2 = dialog.findViewById(R.id.myOtherApps);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					//Tries to open Play Store link
					startActivity(playStoreIntent);
				} catch (android.content.ActivityNotFoundException anfe) {
					//Opens link in web browser instead
					startActivity(playStoreWebIntent);
				}
				dialog.cancel();
			}
		});

		Button btn3 = dialog.findViewById(R.id.privacyPolicy);
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					//Opens the privacy policy
					startActivity(privacyPolicyIntent);
				} catch (android.content.ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
				dialog.cancel();
			}
		});

		//Opens this app's store page so the user can rate it
		Button btn4 = dialog.findViewById(R.id.rate);
		btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					//Tries to open Play Store link
					startActivity(rateIntent);
				} catch (android.content.ActivityNotFoundException anfe) {
					//Opens link in web browser as plan b in case user doesnt have Play Store app installed
					startActivity(rateWebIntent);
				}
				dialog.cancel();
			}
		});

		//Submit intent
        Button btn5 = dialog.findViewById(R.id.submit);
        btn5.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){
            startActivity(Intent.createChooser(submitIntent, getString(R.string.submitWith)));
            dialog.cancel();
            }
        });

        dialog.show();
    }

    public void personalizedAdsDialog(boolean showCloseButton) {

        // Inflated with no parent because AlertDialog.setView attaches it.
        View dialogView = getLayoutInflater().inflate(R.layout.personalized_ads_dialog, null);

        AlertDialog dialog;
        // The close-button variant is cancelable. The first-run variant is not cancelable and has
        // no positive button, so it closes only through agree or disagree, or through the privacy
        // policy button.
        if(showCloseButton){
            dialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setTitle(R.string.personalizedAdsTitle)
                    .setCancelable(true)
                    .setOnDismissListener(dialogInterface -> isGDPRDialogShowing = false)
                    .setPositiveButton(R.string.personalizedAdsClose, (dialogInterface, which) -> dialogInterface.cancel())
                    .setNeutralButton(R.string.personalizedAdsPrivacyPolicy, (dialogInterface, which) -> {
                        try {
                            //Opens the privacy policy
                            startActivity(privacyPolicyIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    })
                    .show();
        } else{
            dialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setTitle(R.string.personalizedAdsTitle)
                    .setCancelable(false)
                    .setOnDismissListener(dialogInterface -> isGDPRDialogShowing = false)
                    .setNeutralButton(R.string.personalizedAdsPrivacyPolicy, (dialogInterface, which) -> {
                        try {
                            //Opens the privacy policy
                            startActivity(privacyPolicyIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    })
                    .show();

        }


        // Agree and disagree both clear isFirstRun in memory and in preferences. Otherwise
        // onResume() would reopen the dialog on every return to the activity.
        Button agreeBtn = dialogView.findViewById(R.id.agree);
        agreeBtn.setOnClickListener(view -> {
            // Records consent with the current time in milliseconds, true for agree.
            StartAppSDK.setUserConsent (this, "pas" , System.currentTimeMillis(), true);
            isFirstRun = false;
            savePreferences(isFirstRunKeyString, false);
            dialog.cancel();
        });

        Button disagreeBtn = dialogView.findViewById(R.id.disagree);
        disagreeBtn.setOnClickListener(view -> {
            // Same as agree but records false, so either answer ends the first-run prompt.
            StartAppSDK.setUserConsent (this, "pas" , System.currentTimeMillis(), false);
            isFirstRun = false;
            savePreferences(isFirstRunKeyString, false);
            dialog.cancel();
        });

    }

    //Started when you come back to the activity, for example when you close an app you opened from button and return back to this activity
    @Override
    protected void onResume() {
        super.onResume();

        // Covers returns from other apps, the store or the privacy policy while consent is still
        // unanswered. The flag stops a second dialog opening over one already showing.
        if (isFirstRun && !isGDPRDialogShowing) {
            isGDPRDialogShowing = true;
            personalizedAdsDialog(false);
        }
    }

    /**
     * Lets StartAppAd handle the back press before the default behaviour closes the activity.
     */
    public void onBackPressed() {    StartAppAd.onBackPressed(this);      super.onBackPressed();}

}
