/*
 * Robolectric tests that drive SplashActivity through its lifecycle and check which screen it
 * opens, when, and what consent it stores. The ad and consent classes decide their answers by
 * whether the device has an active network, and they post those answers to the main looper. Each
 * test therefore sets or clears the network through the ConnectivityManager shadow, then moves the
 * looper clock forward with idle so that posted answers and timed steps run. Started screens are
 * read back one at a time with nextStarted, and consent is read back with storedConsent, which
 * only gets an answer while a network is present.
 */
package com.torronex.torronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.torronex.torronex.utilities.InAppUpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow is how tests take the network away (setActiveNetworkInfo(null)), which makes both
     * ad loads and consent requests fail.
     */
    private final ConnectivityManager connectivity =
            (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Moves the main looper's clock forward and runs every task due by then, including delayed
     * ones; idle(0) runs only what is already due, such as posted answers.
     */
    private static void idle(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so a second call gives
     * null unless another start happened; the launcher test relies on this to prove Main opens
     * only once.
     */
    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The stored consent, as the consent service answers it. */
    private ConsentStatus storedConsent() {
        // A one-element array lets the anonymous listener hand back a value; it stays null when
        // the request fails, since the failure callback leaves it untouched.
        final ConsentStatus[] answer = new ConsentStatus[1];
        ConsentInformation.getInstance(app).requestConsentInfoUpdate(new String[0],
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        answer[0] = consentStatus;
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String reason) {
                    }
                });
        // The answer is posted rather than given inside the call, so it exists only after the
        // looper runs.
        idle(0);
        return answer[0];
    }

    /** Starts the app as a launcher does. Also the README's start command. */
    @Test
    public void launcherShowsTheAdThenOpensMainOnce() throws Exception {
        // A stored choice keeps the consent form away, so only the ad and the countdown act.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
        // Resolving the launcher from the manifest, instead of naming SplashActivity, also checks
        // that the manifest makes the splash the entry screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(View.GONE, splash.findViewById(R.id.background).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.loading).getVisibility());
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
        idle(20_000);
        assertNull(nextStarted(splash));
    }

    @Test
    public void anAdThatLoadsAfterTheSplashClosedIsNotShown() {
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class).create().start().resume();

        // The splash is destroyed before the looper runs on, so any ad answer arrives after it
        // closed; the null below shows that nothing is opened from that answer.
        controller.pause().stop().destroy();
        idle(20_000);
        assertNull(nextStarted(controller.get()));
    }

    @Test
    public void withNoAdTheCountdownOpensMainAndHoldsWhilePaused() {
        // With no network the ad load fails, so only the countdown can open Main.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();

        // Worked timing: nothing opens after 14,000 ms, nothing during 60,000 ms paused, and Main
        // opens within 1,100 ms after resume. So the countdown stops while paused and continues
        // from where it stopped, firing between 14 and 15.1 seconds of resumed time.
        idle(14_000);
        assertNull(nextStarted(controller.get()));
        controller.pause();
        idle(60_000);
        assertNull(nextStarted(controller.get()));
        controller.resume();
        idle(1_100);
        assertEquals(MainActivity.class.getName(), nextStarted(controller.get()));
    }

    @Test
    public void consentFormRecordsTheChoiceAndAFailedRequestRecordsPersonalized() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is stored in a fresh test, so the status is UNKNOWN and the form appears.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());

        // With both options offered, the form lists personalized at index 0 and non-personalized
        // at index 1.
        shadowOf(form).clickOnItem(1);
        assertEquals(ConsentStatus.NON_PERSONALIZED, storedConsent());
        assertEquals("1", splash.getNonPersonalizedAdsBundle().getString("npa"));

        // The network is saved, and a second splash is built offline so that its consent request
        // fails. The network is then restored because storedConsent gets no answer without one.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals(ConsentStatus.PERSONALIZED, storedConsent());
    }

    @Test
    public void consentFormClosedWithoutAChoiceRecordsNonPersonalized() {
        Robolectric.buildActivity(SplashActivity.class).setup();

        // Cancelling makes the form report UNKNOWN; the test expects the splash to store
        // NON_PERSONALIZED for that.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle(0);
        assertEquals(ConsentStatus.NON_PERSONALIZED, storedConsent());
    }

    @Test
    public void updateCheckWithoutPlayStoreIsLoggedAndTheSplashGoesOn() {
        // Offline, no ad result can open a screen during the check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Cleared so that only the update check's log lines are searched.
        ShadowLog.clear();

        InAppUpdateUtil.checkUpdate(splash);
        idle(0);

        assertTrue(ShadowLog.getLogsForTag("InAppUpdateUtil").stream()
                .anyMatch(log -> log.msg.contains("Update check failed")));
        // Only idle(0) has run, so the countdown has not elapsed; after the failure the splash has
        // neither opened a screen nor finished.
        assertNull(nextStarted(splash));
        assertFalse(splash.isFinishing());
    }
}
