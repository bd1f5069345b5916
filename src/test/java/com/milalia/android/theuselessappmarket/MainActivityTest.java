/*
 * Robolectric tests that start MainActivity from the manifest's launcher intent and check the
 * first-run consent dialog, the main button, the menu links and the back press. The helpers below
 * share one flow. launch() builds and resumes the activity, and launchAnswered() also agrees to
 * consent. nextStarted() reads the activities each click started, and clickMenuItem() opens the
 * menu dialog and picks one entry. Consent answers are read back from default SharedPreferences
 * and from the "startapp_consent" file, under the "pas" type.
 */
package com.milalia.android.theuselessappmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Prefix of the web store links that are expected when nothing handles the market scheme but a
     * browser handles https.
     */
    private static final String STORE = "https://play.google.com/store/apps/";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts MainActivity from the launcher intent that the manifest declares. */
    private ActivityController<MainActivity> launch() {
        // getLaunchIntentForPackage returns null when no activity declares MAIN/LAUNCHER, so the
        // assert below fails with a readable message instead of a later NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launcher);
        // setup() runs create, start, resume and makes the activity visible, so the consent dialog
        // and the animation thread already exist when this returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /**
     * Agrees on the latest alert dialog, which is assumed to be the first-run consent dialog, then
     * idles the main looper so work posted by the click runs before the test goes on.
     */
    private MainActivity launchAnswered() {
        MainActivity activity = launch().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.agree).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Reads the text from the R.id.message view inside the latest toast's view; it throws if no
     * toast was shown.
     */
    private String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message))
                .getText().toString();
    }

    /**
     * Pops the oldest started intent from the application's queue and returns null when nothing
     * was started since the last call, which the no-more-apps check relies on.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The menu is the latest dialog after the menu button is clicked; the final assert requires
     * each item to close it.
     */
    private void clickMenuItem(MainActivity activity, int id) {
        activity.findViewById(R.id.menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(menu.isShowing());
    }

    @Test
    public void launchShowsScreenAndFirstRunConsentDialog() throws InterruptedException {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        assertEquals(app.getString(R.string.text2), ((TextView) activity.findViewById(R.id.text2)).getText().toString());
        assertTrue(activity.findViewById(R.id.menu).isShown());

        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        assertFalse(shadowOf(consent).isCancelable());
        assertTrue(consent.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
        assertFalse(consent.getButton(AlertDialog.BUTTON_POSITIVE).isShown());

        // The thread is captured before destroy; join waits at most 2000 ms for it to end.
        Thread animation = activity.animationThread;
        assertTrue(animation.isAlive());
        controller.pause().stop().destroy();
        animation.join(2000);
        assertFalse("the animation thread outlives the activity", animation.isAlive());
    }

    @Test
    public void consentAnswerIsRecordedAndTheDialogNeverReturns() {
        for (int answer : new int[] {R.id.agree, R.id.disagree}) {
            // Clearing with commit() writes synchronously, so each answer starts from a true first
            // run.
            PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
            ActivityController<MainActivity> controller = launch();
            AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
            consent.findViewById(answer).performClick();
            ShadowLooper.idleMainLooper();

            assertFalse(consent.isShowing());
            assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                    .getBoolean(MainActivity.isFirstRunKeyString, true));
            // The default is the opposite of the expected value, so a missing key fails: for
            // agree, expected true, default false.
            assertEquals(answer == R.id.agree, app.getSharedPreferences("startapp_consent", Context.MODE_PRIVATE)
                    .getBoolean("pas.value", answer != R.id.agree));

            // A pause and resume on the same activity must not show it again, and after reset a
            // fresh launch must create no alert dialog at all.
            controller.pause().resume();
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.reset();
            launch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void unansweredConsentReturnsOnResume() {
        ActivityController<MainActivity> controller = launch();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button opens the privacy policy and closes the dialog without recording an
        // answer, so the next resume shows a new dialog instance.
        first.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse(app.getString(R.string.privacyPolicyLink)), nextStarted().getData());
        assertFalse(first.isShowing());

        controller.pause().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != first && again.isShowing());
    }

    @Test
    public void mainButtonOpensAnUnusedAppInTheMarket() {
        MainActivity activity = launchAnswered();
        // The ids are captured before the click so the opened id can be checked against the list
        // it came from and then found gone from the current list.
        List<String> before = Arrays.asList(activity.packageList);
        activity.findViewById(R.id.button).performClick();

        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market", opened.getData().getScheme());
        String id = opened.getData().getQueryParameter("id");
        assertTrue(before.contains(id));
        assertFalse(Arrays.asList(activity.packageList).contains(id));
        assertEquals(app.getString(R.string.goToApp), toastText());
        assertEquals(app.getString(R.string.text2_2), ((TextView) activity.findViewById(R.id.text2)).getText().toString());
    }

    @Test
    public void everyIdIsOfferedOnceThenNoMoreApps() {
        MainActivity activity = launchAnswered();
        // Clicking exactly total times and getting total distinct ids shows no id repeats; one
        // more click then starts nothing and shows the no-more-apps toast.
        int total = activity.packageList.length;
        Set<String> offered = new HashSet<>();
        for (int i = 0; i < total; i++) {
            activity.findViewById(R.id.button).performClick();
            offered.add(nextStarted().getData().getQueryParameter("id"));
        }
        assertEquals(total, offered.size());

        activity.findViewById(R.id.button).performClick();
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.noMoreApps), toastText());
    }

    @Test
    public void storeLinksFallBackToTheWebAndShowTheErrorWhenNothingOpens() {
        MainActivity activity = launchAnswered();
        // With activity checking on, starting an intent that nothing resolves throws instead of
        // being queued; with no market or https handler, the click ends in the error toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.button).performClick();
        assertEquals(app.getString(R.string.error), toastText());

        // Registering a browser for https VIEW intents lets the web fallback resolve while market
        // links still do not.
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        activity.findViewById(R.id.button).performClick();
        assertTrue(nextStarted().getDataString().startsWith(STORE + "details?id="));
        clickMenuItem(activity, R.id.myOtherApps);
        assertEquals(STORE + "dev?id=" + app.getString(R.string.devID), nextStarted().getDataString());
        clickMenuItem(activity, R.id.rate);
        assertEquals(STORE + "details?id=" + app.getPackageName(), nextStarted().getDataString());
    }

    @Test
    public void menuItemsOpenTheirLinksAndCloseTheMenu() {
        MainActivity activity = launchAnswered();
        clickMenuItem(activity, R.id.info);
        assertEquals("https://theuselessweb.com", nextStarted().getDataString());
        clickMenuItem(activity, R.id.myOtherApps);
        assertEquals("market://dev?id=" + app.getString(R.string.devID), nextStarted().getDataString());
        clickMenuItem(activity, R.id.privacyPolicy);
        assertEquals(app.getString(R.string.privacyPolicyLink), nextStarted().getDataString());
        clickMenuItem(activity, R.id.rate);
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());

        // Submit wraps a mailto SENDTO intent, with a subject, in a chooser titled from
        // R.string.submitWith.
        clickMenuItem(activity, R.id.submit);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.submitWith), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The ads consent dialog opened from the menu is cancelable, unlike the first-run one, and
        // its positive button closes it.
        clickMenuItem(activity, R.id.personalizedAdsDialog);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing() && shadowOf(consent).isCancelable());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(consent.isShowing());
    }

    @Test
    public void backFinishesTheActivity() {
        MainActivity activity = launchAnswered();
        // Calls onBackPressed directly; the activity must be finishing afterwards.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
