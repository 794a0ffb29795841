/*
 * Builds MainActivity once under Robolectric after sending a sticky battery broadcast whose extras
 * come from system properties. It then prints the battery texts, the notify checkbox, the title
 * and text of every posted notification, and which ad layouts hold an ad. After that it draws the
 * arc frame by frame, copies the whole window into a bitmap and writes it as PNG. It runs with
 * native graphics so that the drawing and the copy produce real pixels.
 */
package kr.co.jaldelor.batterylife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Android launches MainActivity, and here Robolectric is the host. Run it with
 * mvn test -Dtest=Launch [-Dlevel=57 -Dscale=100 -Dvoltage=3850 -Dtemperature=287 -Dtechnology=Li-ion
 * -Dplugged=1 -Dstatus=2 -Dhealth=2] (BatteryManager's values). It stands in for the device's battery
 * with the sticky battery broadcast, prints what the screen shows and saves it as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Integer.getInteger falls back to the default when a property is absent or not a valid
        // integer, so a misspelled value silently uses the default.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 57))
                .putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("scale", 100))
                .putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 3850))
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("temperature", 287))
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion"))
                .putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("plugged", BatteryManager.BATTERY_PLUGGED_AC))
                .putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("status", BatteryManager.BATTERY_STATUS_CHARGING))
                .putExtra(BatteryManager.EXTRA_HEALTH, Integer.getInteger("health", BatteryManager.BATTERY_HEALTH_GOOD)));
        // setup() takes the activity through create, start, resume and visible, so the screen
        // already shows the broadcast's reading.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (int id : new int[] {R.id.text_level, R.id.text_health, R.id.text_voltage, R.id.text_temperature,
                R.id.text_technology, R.id.text_plugtype, R.id.text_capacity}) {
            // Prints each view's resource entry name with its text, for example text_level: 57/100
            // with the defaults.
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) activity.findViewById(id)).getText());
        }
        System.out.println("checkbox_notify: " + ((CheckBox) activity.findViewById(R.id.checkbox_notify)).isChecked());
        // Lists what the launch posted; a level with no icon prints nothing here.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ", " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (int id : new int[] {R.id.nativeAdLayout, R.id.nativeLargeAdLayout}) {
            if (((ViewGroup) activity.findViewById(id)).getChildCount() > 0) {
                System.out.println("ad in: " + activity.getResources().getResourceEntryName(id));
            }
        }

        // Each frame moves the arc's animation on, as the display's refresh would.
        View arc = activity.findViewById(R.id.arc_view);
        // 0 to 180 inclusive gives 181 draws, each onto a throwaway bitmap the size of the arc.
        for (int frame = 0; frame <= 180; frame++) {
            arc.draw(new Canvas(Bitmap.createBitmap(arc.getWidth(), arc.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Set before the request so that the copy below uses this render mode.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        // Idling runs what the request posted to the main looper, so the bitmap is filled before
        // it is written.
        shadowOf(Looper.getMainLooper()).idle();
        // The path is relative to the working directory, so the target directory must already
        // exist; PNG ignores the quality of 100.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
