/*
 * Robolectric tests of MainActivity's battery screen. Each test sends a sticky battery broadcast
 * before or between launches, and the activity is expected to take a fresh reading on each resume
 * and show it as formatted text. The last test checks that the arc and the usage row start the
 * power usage screen only once the package manager resolves that intent.
 */
package kr.co.jaldelor.batterylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BatteryScreenTest {
    /**
     * Package-private and static so that NotificationTest can reuse it. The broadcast is sticky,
     * so it stays available to whatever registers for it later, such as the activity's next
     * resume. Scale is fixed at 100, voltage at 3850 mV and temperature at 287 tenths of a degree.
     */
    static void battery(int level, int plugged, int health) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3850)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 287)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, health));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void resumeShowsTheBatteryReading() {
        battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("57/100", text(activity, R.id.text_level));
        assertEquals("Good", text(activity, R.id.text_health));
        // 3850 mV shows as 3.85 V, and 287 tenths of a degree below shows as 28.7 with a degree
        // sign.
        assertEquals("3.85 V", text(activity, R.id.text_voltage));
        assertEquals("28.7\u02daC", text(activity, R.id.text_temperature));
        assertEquals("Li-ion", text(activity, R.id.text_technology));
        assertEquals("AC", text(activity, R.id.text_plugtype));
        // The broadcast carries no capacity, so only its unit is checked.
        assertTrue(text(activity, R.id.text_capacity).endsWith(" mAh"));
    }

    @Test
    public void eachResumeTakesANewReadingAndNamesPlugAndHealth() {
        battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // AC (1) plus USB (2) gives 3, which is expected to read as both names.
        battery(40, BatteryManager.BATTERY_PLUGGED_AC + BatteryManager.BATTERY_PLUGGED_USB,
                BatteryManager.BATTERY_HEALTH_OVERHEAT);
        // The resume is what prompts the activity to read the replaced sticky broadcast.
        controller.pause().resume();
        assertEquals("40/100", text(controller.get(), R.id.text_level));
        assertEquals("AC and USB", text(controller.get(), R.id.text_plugtype));
        assertEquals("OverHeat", text(controller.get(), R.id.text_health));

        // Wireless (4) has no name of its own here and is expected to read as Unknown.
        battery(40, BatteryManager.BATTERY_PLUGGED_WIRELESS, BatteryManager.BATTERY_HEALTH_DEAD);
        controller.pause().resume();
        assertEquals("Unknown", text(controller.get(), R.id.text_plugtype));
        assertEquals("Dead", text(controller.get(), R.id.text_health));
    }

    @Test
    public void arcAndUsageRowOpenBatteryUsageOnlyWhenSomethingHandlesIt() {
        battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.arc_view).performClick();
        activity.findViewById(R.id.layout_usage).performClick();
        // With nothing resolving the power usage intent, neither click starts an activity.
        assertNull(shadow.getNextStartedActivity());

        Intent usage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "PowerUsageSummary";
        // Registering a resolver makes the intent startable; getNextStartedActivity removes what
        // it returns, so each assert below sees the start from one click.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(usage, info);
        activity.findViewById(R.id.arc_view).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadow.getNextStartedActivity().getAction());
        activity.findViewById(R.id.layout_usage).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadow.getNextStartedActivity().getAction());
    }
}
