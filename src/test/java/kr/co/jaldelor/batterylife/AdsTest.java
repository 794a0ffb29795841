/*
 * Robolectric tests of ad placement. Repeated MainActivity launches are expected to show a small
 * ad except on the ninth, which shows a large one, and each ad is expected to follow the
 * activity's pause, resume and destroy. The second test drives AdLoadingManager directly through
 * its stored count.
 */
package kr.co.jaldelor.batterylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyStartCountsAndTheStartAfterTheEighthShowsTheLargeAd() {
        float density = app.getResources().getDisplayMetrics().density;
        // Screen width in dp, truncated; the large ad's expected height is derived from it.
        int widthDp = (int) (app.getResources().getDisplayMetrics().widthPixels / density);
        // Each iteration builds a new activity, while the count lives in preferences and so
        // carries across them.
        for (int start = 1; start <= 10; start++) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            ViewGroup small = controller.get().findViewById(R.id.nativeAdLayout);
            ViewGroup large = controller.get().findViewById(R.id.nativeLargeAdLayout);
            boolean largeStart = start == 9;
            assertEquals(largeStart ? 0 : 1, small.getChildCount());
            assertEquals(largeStart ? 1 : 0, large.getChildCount());
            TextView ad = (TextView) (largeStart ? large : small).getChildAt(0);
            // For a 360 dp width the large ad expects (int) (344 * 0.89) = 306 dp, which is then
            // scaled by density and truncated again.
            int heightDp = largeStart ? (int) ((widthDp - 16) * 0.89) : 80;
            assertEquals((int) (heightDp * density), ad.getHeight());
            controller.pause();
            assertTrue(ad.getText().toString().contains("paused"));
            controller.resume();
            assertFalse(ad.getText().toString().contains("paused"));
            controller.pause().stop().destroy();
            assertEquals("", ad.getText().toString());
        }
        // The default of -1 makes a missing key fail here rather than pass as a count; the test
        // expects the count to read 2 after the tenth start.
        assertEquals(2, new SharedIO(app).read("batterylife", "executeCount", -1));
    }

    @Test
    public void countReachingTheMaximumIsReportedOnceAndStartsAgain() {
        // A new manager on each pass shows that the count is kept in storage and not in the
        // instance.
        for (int i = 0; i < AdLoadingManager.MAX_EXECUTE_COUNT; i++) {
            AdLoadingManager manager = new AdLoadingManager(app);
            assertFalse(manager.isMaxExecuteCountReached());
            manager.increaseExecuteCount();
        }
        AdLoadingManager manager = new AdLoadingManager(app);
        assertTrue(manager.isMaxExecuteCountReached());
        // A second call on the same manager and a fresh manager below both report false, so the
        // report itself restarts the stored count.
        assertFalse(manager.isMaxExecuteCountReached());
        assertFalse(new AdLoadingManager(app).isMaxExecuteCountReached());
    }
}
