/*
 * Robolectric tests of the battery notification and its repeating check alarm, read through
 * shadows of the notification and alarm managers. A launch after a sticky battery broadcast is
 * expected to post one notification for the reading. The notify checkbox stores its state and
 * turns the alarm and the notification off and on. The alarm alone, with no activity open, is
 * expected to refresh the notification.
 */
package kr.co.jaldelor.batterylife;

import static kr.co.jaldelor.batterylife.BatteryScreenTest.battery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * Fails unless exactly one notification is posted, so a refresh must replace the earlier one
     * rather than add another.
     */
    private Notification onlyNotification() {
        List<Notification> all = notifications.getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void readingPostsTheLevelNotificationThatOpensTheApp() {
        battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD);
        Robolectric.setupActivity(MainActivity.class);

        Notification notification = onlyNotification();
        // The icon follows the level as three digits with leading zeros: 57 gives ic_057.
        assertEquals(R.drawable.ic_057, notification.getSmallIcon().getResId());
        assertEquals("57%", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("AC", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent can hold several saved intents; the last of them is checked as the
        // activity it opens.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }

    @Test
    public void levelWithoutIconPostsNone() {
        // Level 150 is expected to have no icon, and then nothing is posted.
        battery(150, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD);
        Robolectric.setupActivity(MainActivity.class);

        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void switchStoresItsStateAndDrivesAlarmAndNotification() {
        battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        CheckBox box = controller.get().findViewById(R.id.checkbox_notify);
        // The box starts checked when no state is stored.
        assertTrue(box.isChecked());

        box.performClick();
        // The default of true means only a stored false passes this check.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isNotify", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(notifications.getAllNotifications().isEmpty());
        controller.pause().stop().destroy();

        // The new activity must read the stored false, not the default, and post nothing.
        box = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.checkbox_notify);
        assertFalse(box.isChecked());
        assertTrue(notifications.getAllNotifications().isEmpty());

        box.performClick();
        // Checking the box again schedules an RTC alarm that repeats every 60,000 ms, whose
        // broadcast carries the check action.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(60 * 1000, alarm.getIntervalMs());
        assertEquals("kr.co.jaldelor.batterylife.check", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals("57%", onlyNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void alarmReachesBatteryCheckerWithNoActivityOpen() {
        battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // peek leaves the alarm scheduled, which shows that destroying the activity does not
        // cancel it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

        battery(56, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_HEALTH_GOOD);
        // The reading changes before the alarm fires, so a result of 56% and USB can only come
        // from the alarm's check; idling delivers the broadcast.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = onlyNotification();
        assertEquals("56%", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("USB", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
