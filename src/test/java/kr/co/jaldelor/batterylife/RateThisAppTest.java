/*
 * Robolectric tests of the rate prompt. They count launches, shift the stored first-launch time
 * back instead of waiting, press dialog buttons, and then check which later launches show the
 * prompt. launch() goes through a full activity setup, while start() calls the two RateThisApp
 * methods on an existing activity.
 */
package kr.co.jaldelor.batterylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateThisAppTest {
    /** Launches the app as its user does, and returns the rate dialog that the launch shows, if any. */
    private static AlertDialog launch() {
        // Without the reset, a dialog from an earlier launch would still be the latest, and a
        // launch that shows none would not return null.
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** What MainActivity.onStart does for the rate prompt, without a whole launch. */
    private static AlertDialog start(MainActivity activity) {
        ShadowDialog.reset();
        RateThisApp.onStart(activity);
        RateThisApp.showRateDialogIfNeeded(activity);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Moves the recorded first launch back, as the days passing would: app code reads the real clock. */
    private static void daysPass(int days) {
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
        // The names must match RateThisApp's file and key. Seven days subtract 604,800,000 ms,
        // which together with the time already elapsed puts the age at or past the threshold.
        pref.edit().putLong("installDate", pref.getLong("installDate", 0) - days * 24L * 60 * 60 * 1000).commit();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the click's handling run before the test checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksOnceInstalledForDaysAndLaunchedTimesAndRateNowOpensTheStorePage() {
        // Nine launches stay below the launch threshold of 10, so the launch after the days pass
        // is the first that qualifies.
        for (int i = 1; i < 10; i++) {
            assertNull(launch());
        }
        daysPass(7);
        answer(launch(), DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=kr.co.jaldelor.batterylife", store.getDataString());
        // Rate now stored the opt-out, so no prompt follows even with both conditions met.
        daysPass(7);
        assertNull(launch());
    }

    @Test
    public void laterWaitsForBothConditionsAnewAndNoThanksNeverAsksAgain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The setup above counted launch 1, so this loop reaches 10 launches, all before any days
        // pass.
        for (int launch = 2; launch <= 10; launch++) {
            assertNull(start(activity));
        }
        daysPass(7);
        answer(start(activity), DialogInterface.BUTTON_NEUTRAL);

        daysPass(7);
        // Later reset both conditions, so nine more launches after seven days are not enough, but
        // the next one is.
        for (int launch = 1; launch < 10; launch++) {
            assertNull(start(activity));
        }
        answer(start(activity), DialogInterface.BUTTON_NEGATIVE);

        daysPass(7);
        for (int launch = 1; launch <= 10; launch++) {
            assertNull(start(activity));
        }
    }
}
