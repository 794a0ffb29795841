/*
 * Reads battery state and shows it in this screen's views and, when enabled, in a status-bar
 * notification. BatteryInfoReceiver turns one ACTION_BATTERY_CHANGED broadcast into display
 * strings kept in static fields. It pushes them to the static views through updateUI, posts the
 * notification, then unregisters itself, so each registration gives one reading. onResume
 * registers it, a one-minute repeating alarm sends ACTION_CHECK, and BatteryChecker reacts to that
 * action by registering it again on the application context. The notify checkbox saves "isNotify"
 * in the default preferences and starts or stops the alarm and notification to match; onStart
 * builds one native ad per activity, with ad events logged to Firebase Analytics.
 */
package kr.co.jaldelor.batterylife;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private FirebaseAnalytics mFirebaseAnalytics;
    private NativeExpressAdView mAdView;
    private SharedPreferences mPref;

    /**
     * These IDs are passed to AdRequest.Builder.addTestDevice in makeAdView, so ad requests from
     * matching devices are served as test requests.
     */
    public static final String MY_NEXUS4_DEVICE_ID = "9BD5EFB9F12FD9A7D71D0CE492A8796D";
    public static final String MY_NEXUS4_2_DEVICE_ID = "9C67D9749AA8127FEA675C354775C797";
    public static final String MY_NEXUS5_DEVICE_ID = "5BDB1E829D344B071F5FBD4044E775BF";
    public static final String MY_NEXUS5X_DEVICE_ID = "B7C60B16716FE47727AD9899BD2570AA";
    public static final String MY_GALAXY2_DEVICE_ID = "4E6366B19433895AAEFD2FC1743F95D0";

    private AlarmManager mAlarmManager;
    /**
     * Action shared by the alarm PendingIntent in setAlarm and releaseAlarm and by the check in
     * BatteryChecker; PendingIntents match on the action, so releaseAlarm only cancels the alarm
     * if all three use this same string.
     */
    private static final String ACTION_CHECK = "kr.co.jaldelor.batterylife.check";
    /**
     * Static so the static receiver can read it without an activity instance; onCreate overwrites
     * it from preferences, otherwise it keeps its default of true.
     */
    private static boolean mIsNotify = true;
    private static NotificationCompat.Builder mBuilder;
    private static NotificationManager mNotificationManager;
    /**
     * The same id is used by notify and cancel, so there is at most one battery notification,
     * replaced on each update.
     */
    private static int mNotificationId = 0;

    /**
     * Views are kept in static fields so the static receiver and updateUI can reach them; they
     * stay null until onCreate runs, which is why every use is null-checked.
     */
    private static ArcView mArcView;
    private static TextView text_level;
    private static TextView text_health;
    private static TextView text_voltage;
    private static TextView text_temperature;
    private static TextView text_technology;
    private static TextView text_plugtype;
    private static TextView text_capacity;
    private static CheckBox checkbox_notify;
    private LinearLayout mLayoutUsage;

    /**
     * Display strings cached between broadcasts and copied into the views by updateUI; each is
     * null until the first broadcast sets it, and mStrCapacity stays null below API 21.
     */
    private static String mStrPlugType;
    private static String mStrTemperature;
    private static String mStrTechnology;
    private static String mStrLevel;
    private static String mStrVoltage;
    private static String mStrHealth;
    private static String mStrCapacity;
    private static String mBatteryInfo;

    /**
     * mLevel keeps the last raw level, so the checkbox listener can post a notification at once
     * without waiting for a broadcast.
     */
    private static int mLevel;
    private static int mScale;
    private static float mBatteryPct;
    /**
     * mMaxSweep is the arc angle in degrees: the battery fraction times 360.
     */
    private static float mMaxSweep;
    private static String mNotifyTitle;
    private static String mNotifyText;

    /**
     * Ad unit id and resource name of the ad built by makeAdView, sent as parameters with every ad
     * event logged to Firebase Analytics.
     */
    String mItemId;
    String mItemName;

    /**
     * Handles one battery broadcast per registration: it computes every display value, refreshes
     * the UI and notification, then removes its own registration at the end of onReceive.
     */
    private static BroadcastReceiver BatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // BatteryManager.getIntProperty and getLongProperty exist only from API 21, so the
                // capacity text is built only on those versions.
                if( Build.VERSION.SDK_INT >= 21 ) {
                    String strProperties = "";
                    BatteryManager mBatteryManager = (BatteryManager)context.getSystemService(BATTERY_SERVICE);
                    int percentage = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    strProperties += ("RemainingCapacityRatio: "+percentage + " %") + "\n";
                    // The charge counter is reported in microampere-hours, so dividing by 1000
                    // gives mAh: 2500000 becomes 2500.
                    int ChargeCounter = (mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)) / 1000;
                    strProperties += ("ChargeCounter: "+ ChargeCounter + " mAh") + "\n";
                    int CurrentAverage = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                    strProperties += ("CurrentAverage : "+ CurrentAverage + " msec") + "\n";
                    // Current is reported in microamperes; dividing by 1000 gives mA, with the
                    // fraction dropped.
                    int CurrentNow = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000;
                    strProperties += ("CurrentNow : "+ CurrentNow + " mA") + "\n";
                    long EnergyCounter = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER) / 1000000;
                    strProperties += ("EnergyCounter : "+ EnergyCounter + " nWh") + "\n\n";
                    // getBatteryCapacity returns the design capacity read through reflection, or 0
                    // when that lookup fails.
                    int capacity = getBatteryCapacity(context);
                    strProperties += ("Capacity: "+ ChargeCounter +"/"+capacity+ " mAh");
                    Log.d(TAG, strProperties);
                    // Picks the format from what is available: counter 2100 and capacity 3000 give
                    // "2100/3000 mAh", counter 2100 alone gives "2100 mAh", capacity 3000 alone
                    // gives "3000 mAh". If neither is positive, mStrCapacity keeps its previous
                    // value.
                    if( ChargeCounter > 0 &&  capacity > 0) {
                        mStrCapacity = "" + ChargeCounter + "/" + capacity + " mAh";
                    } else if ( ChargeCounter > 0 && capacity <= 0) {
                        mStrCapacity = "" + ChargeCounter + " mAh";
                    } else if ( ChargeCounter <= 0 && capacity > 0) {
                        mStrCapacity = "" + capacity + " mAh";
                    }
                }
                // Missing extras fall back to defaults; scale defaults to 100 so that a missing
                // scale does not make the percentage divide by zero.
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Voltage arrives in millivolts and is held as a float, so the division below
                // keeps fractions: 4123 gives "4.123 V".
                float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // Temperature arrives in tenths of a degree Celsius: 287 gives "28.7".
                String temper = tenthsToFixedString(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
                String tech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

                mLevel = level;
                mScale = scale;
                // Level 45 on scale 100 gives a fraction of 0.45 and an arc sweep of 162 degrees.
                mBatteryPct = ((float)level) / scale;
                mStrLevel = ""+level+"/"+scale;
                mMaxSweep = mBatteryPct * 360;
                // When the alarm path triggers the receiver before any activity has run onCreate,
                // mArcView is still null and the arc is skipped.
                if( mArcView != null ) {
                    mArcView.setBatteryPct(mBatteryPct);
                    mArcView.setMaxSweep(mMaxSweep);
                }
                mBatteryInfo = "Battery Voltage : "+ voltage + " mV" + "\n";
                mBatteryInfo += "Battery Level : "+level+"\n";
                mBatteryInfo += "Battery Scale : "+scale+"\n";
                mStrVoltage = voltage/1000 + " V";
                // Integer division truncates the percentage: level 199 on scale 200 gives 99.
                mBatteryInfo += String.format("Battery Charge Status: %d%% ", (level*100)/scale);

                String status = null;
                switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        status = "Charging";
                        // Any nonzero plug type other than AC is labelled "(USB)".
                        if (plugType > 0)
                            status += " " + (plugType == BatteryManager.BATTERY_PLUGGED_AC ? "(AC)" : "(USB)");
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        status = "Discharging";
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        status = "Not charging";
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        status = "Full";
                        break;
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    default:
                        status = "Unknown";
                }
                mBatteryInfo += status+"\n";
                mBatteryInfo += "Battery Temperature : "+temper+"\u02daC \n";
                mBatteryInfo += "Battery Technology : "+tech+"\n";

                mStrTemperature = temper+"\u02daC";
                mStrTechnology = tech;

                String strPlugType = null;
                // Plug values are compared as numbers; the sum case matches when the AC and USB
                // values are reported together, and any other nonzero value falls to "Unknown".
                switch (plugType) {
                    case 0:
                        strPlugType = "Unplugged";
                        break;
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        strPlugType = "AC";
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        strPlugType = "USB";
                        break;
                    case BatteryManager.BATTERY_PLUGGED_AC + BatteryManager.BATTERY_PLUGGED_USB:
                        strPlugType = "AC and USB";
                        break;
                    default:
                        strPlugType = "Unknown";
                        break;
                }
                mBatteryInfo += "Battery PlugType : "+ strPlugType +"\n";
                mStrPlugType = strPlugType;

                String strHealth = null;
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        strHealth = "Good";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        strHealth = "OverHeat";
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        strHealth = "Dead";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        strHealth = "Over voltage";
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        strHealth = "Unknown error";
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    default:
                        strHealth = "Unknown";
                        break;
                }
                mBatteryInfo += "Battery Health : "+strHealth+"\n";
                mStrHealth = strHealth;

                // The title uses the raw level with a percent sign, so it is a true percentage
                // only when the scale is 100.
                mNotifyTitle = level + "%";
                mNotifyText = strPlugType;
                // The display strings are always updated, but the notification is posted only
                // while notifications are switched on.
                if( mIsNotify ) setNotification(context, level, mNotifyTitle, mNotifyText);
            }
            Log.d(TAG, ""+mBatteryInfo);
            updateUI();
            // Because ACTION_BATTERY_CHANGED is sticky, each registration delivers the current
            // state at once; unregistering here makes every registration a single poll.
            context.unregisterReceiver(BatteryInfoReceiver);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Mobile Ads is initialized here, before onStart calls makeAdView and requests the first
        // ad.
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Same key and default as the checkbox listener writes, so the alarm is restarted on every
        // launch unless the user has turned notifications off.
        mIsNotify = mPref.getBoolean("isNotify", true);
        // The alarm's first trigger is the current time, so polling begins at once.
        if( mIsNotify ) setAlarm();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        Log.d(TAG, "onCreate densityDpi: "+densityDpi);

        mArcView = (ArcView)findViewById(R.id.arc_view);
        // Tapping opens the system power usage screen; resolveActivity returns null when no
        // activity handles that action, and the start is skipped so it cannot fail.
        mArcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                ResolveInfo resolveInfo = getPackageManager().resolveActivity( intent, 0 );
                if (resolveInfo != null) {
                    startActivity(intent);
                }
            }
        });

        text_level = (TextView)findViewById(R.id.text_level);
        text_health = (TextView)findViewById(R.id.text_health);
        text_voltage = (TextView)findViewById(R.id.text_voltage);
        text_temperature = (TextView)findViewById(R.id.text_temperature);
        text_technology = (TextView)findViewById(R.id.text_technology);
        text_plugtype = (TextView)findViewById(R.id.text_plugtype);
        text_capacity = (TextView)findViewById(R.id.text_capacity);
        checkbox_notify = (CheckBox)findViewById(R.id.checkbox_notify);
        // The saved state is applied before the listener is attached, so restoring it does not
        // rewrite preferences or reset the alarm.
        checkbox_notify.setChecked(mIsNotify);
        checkbox_notify.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged isChecked: "+isChecked);
                mIsNotify = isChecked;
                SharedPreferences.Editor prefEditor = mPref.edit();
                prefEditor.putBoolean("isNotify", isChecked);
                // commit writes synchronously, so the new value is on disk before the alarm
                // changes.
                prefEditor.commit();
                if( isChecked ) {
                    setAlarm();
                    // Uses the cached values from the last broadcast; before any broadcast, the
                    // level is 0 and the title and text are null.
                    setNotification(getApplicationContext(), mLevel, mNotifyTitle, mNotifyText);
                } else {
                    releaseAlarm();
                    cancelNotification(getApplicationContext());
                }
            }
        });
        // Same behaviour as the arc view tap: open the power usage summary if something can handle
        // it.
        mLayoutUsage = (LinearLayout)findViewById(R.id.layout_usage);
        mLayoutUsage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                ResolveInfo resolveInfo = getPackageManager().resolveActivity( intent, 0 );
                if (resolveInfo != null) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Cancels any matching alarm first, so repeated calls keep a single schedule; the interval 1 *
     * 60 * 1000 is 60000 ms. RTC alarms do not wake the device, so polls wait until it is awake.
     */
    public void setAlarm() {
        Log.d(TAG, "setAlarm()");
        mAlarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(ACTION_CHECK);
        PendingIntent pender = PendingIntent.getBroadcast(this, 0, intent, 0);
        mAlarmManager.cancel(pender);
        mAlarmManager.setRepeating( AlarmManager.RTC, System.currentTimeMillis(), 1 * 60 * 1000, pender );
    }

    private void releaseAlarm() {
        Log.d(TAG, "releaseAlarm()");
        // The PendingIntent is rebuilt with the same action, request code 0 and flags as in
        // setAlarm, so it matches the scheduled one and cancel removes it.
        mAlarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(ACTION_CHECK);
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        mAlarmManager.cancel(pIntent);
    }

    /**
     * Builds a resource field name from the level, zero-padded to three digits (7 gives "ic_007",
     * 100 gives "ic_100"), and reads that static int from the given R class by reflection. It
     * returns -1 when the field is missing or unreadable.
     */
    public static int levelToResId(int level, Class<?> c) {
        String resName = String.format("ic_%03d", level);
        Log.d(TAG, "levelToResId level: "+level+", resName: "+resName);
        int resId = -1;
        try {
            Field field = c.getDeclaredField(resName);
            // The field is static, so the object passed to getInt is ignored.
            resId = field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public static void setNotification(Context context, int level, String notifyTitle, String notifyText ) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        // A level with no matching icon yields -1, and then no notification is posted or updated
        // at all.
        int res_id = levelToResId(level, R.drawable.class);
        if( res_id >= 0 ) {
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(res_id)
                    .setLargeIcon(bm)
                    .setContentTitle(notifyTitle)
                    .setContentText(notifyText);
            Intent resultIntent = new Intent(context, MainActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The task stack gives the notification's tap target the activity's parent chain for
            // back navigation; FLAG_UPDATE_CURRENT refreshes any existing PendingIntent for
            // request code 0.
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The old notification is cancelled before the new one is posted under the same id.
            mNotificationManager.cancel(mNotificationId);
            mNotificationManager.notify(mNotificationId, mBuilder.build());
        }
    }

    public void cancelNotification(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(mNotificationId);
    }

    /**
     * Builds the ad only once per activity instance. AD_TYPE_NATIVE_LARGE selects the large unit
     * sized to the screen, and any other value selects the small one.
     */
    public void makeAdView(int adType) {
        Log.d(TAG, "makeAdView");
        // onStart runs on every return to the screen, so this check keeps later calls from
        // building a second view; the ad type chosen at the first start stays for the life of the
        // activity.
        if( mAdView == null ) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float density = displayMetrics.density;
            // Width in dp: 1080 px at density 3 gives 360 dp, so the small unit is 328 by 80 and
            // the large one is 344 by 306, since 344 times 0.89 is about 306.16.
            float deviceWidthInDp = displayMetrics.widthPixels / density;
            int width = (int) deviceWidthInDp - 32;
            int height = 80;
            String ad_unit_id = getResources().getString(R.string.native_ad_unit_id);
            mItemId = ad_unit_id;
            mItemName = "native_ad_unit_id";
            if( adType == AdLoadingManager.AD_TYPE_NATIVE_LARGE ) {
                ad_unit_id = getResources().getString(R.string.native_large_ad_unit_id);
                width = (int) deviceWidthInDp - 16;
                height = (int) (width * 0.89);
                mItemId = ad_unit_id;
                mItemName = "native_large_ad_unit_id";
            }

            mAdView = new NativeExpressAdView(this);
            mAdView.setAdUnitId(ad_unit_id);
            mAdView.setAdSize(new AdSize(width, height));
            Log.d(TAG, "setAdSize width: " + width + " height: " + height);

            if (mAdView != null) {
                mAdView.setAdListener(new AdListener() {
                    // One bundle is shared by all callbacks; each one overwrites the same three
                    // keys before logging its event.
                    Bundle params = new Bundle();
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainActivity");
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, mItemId);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, mItemName);
                        mFirebaseAnalytics.logEvent("ad_closed", params);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainActivity");
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, mItemId);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, mItemName);
                        mFirebaseAnalytics.logEvent("ad_left_application", params);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainActivity");
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, mItemId);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, mItemName);
                        mFirebaseAnalytics.logEvent("ad_opened", params);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainActivity");
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, mItemId);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, mItemName);
                        mFirebaseAnalytics.logEvent("ad_failed_to_load", params);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout layoutAd = null;
                        // The container must match the size chosen for adType.
                        if (adType != AdLoadingManager.AD_TYPE_NATIVE_LARGE) {
                            layoutAd = (LinearLayout) findViewById(R.id.nativeAdLayout);
                        } else {
                            layoutAd = (LinearLayout) findViewById(R.id.nativeLargeAdLayout);
                        }
                        // onAdLoaded can run again when the ad reloads; the parent check keeps the
                        // view from being added to a layout twice, which would throw.
                        if( mAdView.getParent() == null ) layoutAd.addView(mAdView, layoutParams);
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainActivity");
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, mItemId);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, mItemName);
                        mFirebaseAnalytics.logEvent("ad_loaded", params);
                    }
                });

                // Requests from the emulator and the listed device IDs are marked as test
                // requests.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice(MY_NEXUS4_DEVICE_ID)
                        .addTestDevice(MY_NEXUS5_DEVICE_ID)
                        .addTestDevice(MY_NEXUS4_2_DEVICE_ID)
                        .addTestDevice(MY_GALAXY2_DEVICE_ID)
                        .addTestDevice(MY_NEXUS5X_DEVICE_ID)
                        .build();

                mAdView.loadAd(adRequest);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
        // The large unit is chosen when the manager reports that its maximum count is reached,
        // otherwise the small one; the count is then raised once for this start.
        AdLoadingManager alm = new AdLoadingManager(this);
        if( alm.isMaxExecuteCountReached() ) {
            makeAdView(AdLoadingManager.AD_TYPE_NATIVE_LARGE);
        } else {
            makeAdView(AdLoadingManager.AD_TYPE_NATIVE);
        }
        alm.increaseExecuteCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (mAdView != null) {
            mAdView.resume();
        }

        // The receiver is registered again on each resume; the sticky battery broadcast arrives at
        // once, and the receiver then unregisters itself.
        registerReceiver(BatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /**
     * Splits tenths into whole part and last digit: 287 gives "28" and "7", -5 gives "-0" and "5".
     */
    private static String tenthsToFixedString(int x) {
        // Java integer division truncates toward zero, so the sign is added separately: -15 gives
        // tens -1 and a remainder of magnitude 5, so "-1.5".
        int tens = x / 10;
        return new String((x < 0 ? "-" : "") + Math.abs(tens) + "." + Math.abs(x - 10 * tens));
    }

    public static void updateUI() {
        // Each view is null-checked because updateUI is also called from the receiver when no
        // activity has run onCreate.
        if( text_level != null ) text_level.setText(mStrLevel);
        if( text_health != null ) text_health.setText(mStrHealth);
        if( text_voltage != null ) text_voltage.setText(mStrVoltage);
        if( text_temperature != null ) text_temperature.setText(mStrTemperature);
        if( text_technology != null ) text_technology.setText(mStrTechnology);
        if( text_plugtype != null ) text_plugtype.setText(mStrPlugType);
        if( text_capacity != null ) text_capacity.setText(mStrCapacity);
        // invalidate makes the arc redraw with the fraction and sweep the receiver set.
        if( mArcView != null ) mArcView.invalidate();
    }

    /**
     * Reads the design capacity in mAh from the internal PowerProfile class through reflection,
     * truncating the double to an int. Any failure leaves the result at 0; if the constructor
     * fails, invoking on the null instance throws, and that is caught too.
     */
    public static int getBatteryCapacity(Context context) {
        Object mPowerProfile = null;
        int batteryCapacity = 0;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        try {
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            batteryCapacity = (int)(double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(mPowerProfile, "battery.capacity");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    /**
     * A static nested receiver, so the system can create it without an activity instance.
     */
    public static class BatteryChecker extends BroadcastReceiver {
        private static final String TAG = "BatteryChecker";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if( ACTION_CHECK.equals(action) ) {
                Log.d(TAG, "onReceive");
                // Registers the battery receiver on the application context, so the registration
                // does not depend on the receiver's own context; the sticky broadcast then gives
                // one reading.
                context.getApplicationContext().registerReceiver(BatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        }
    }
}
