/*
 * Decides when to ask the user for a store rating, from a launch count and a first-launch time
 * kept in a private preferences file. onStart must run on each launch before
 * showRateDialogIfNeeded, which asks only when the day and launch thresholds are both met and no
 * opt-out is stored. Each dialog button writes its outcome back to the same file, so the next
 * check sees it.
 */
package kr.co.jaldelor.batterylife;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user to rate the app once it has been installed for INSTALL_DAYS days and launched
 * LAUNCH_TIMES times, unless the user has rated it or declined.
 */
public class RateThisApp {
    /**
     * RateThisAppTest writes this file name and the install date key directly to shift days, so
     * renaming them breaks its tests.
     */
    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "installDate";
    private static final String KEY_LAUNCH_TIMES = "launchTimes";
    private static final String KEY_OPT_OUT = "optOut";
    private static final int INSTALL_DAYS = 7;
    private static final int LAUNCH_TIMES = 10;

    /**
     * Records a launch, and the date of the first one.
     */
    public static void onStart(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The date is written only when absent, so it keeps the first recorded launch until the
        // later button overwrites it.
        if( !pref.contains(KEY_INSTALL_DATE) ) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        // commit writes synchronously, so a showRateDialogIfNeeded call right after reads the new
        // count.
        editor.commit();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // With no stored date the default is now, which gives 0 ms, so the day check fails and no
        // dialog shows.
        long installedMillis = System.currentTimeMillis() - pref.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        // 24L keeps the product in long: 7 days is 604,800,000 ms, but 25 days would exceed the
        // int range.
        if( pref.getBoolean(KEY_OPT_OUT, false)
                || installedMillis < INSTALL_DAYS * 24L * 60 * 60 * 1000
                || pref.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES ) {
            return;
        }
        // Closing the dialog without pressing a button stores nothing, so the next check that
        // meets the conditions asks again.
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The opt-out is stored before leaving for the store page, so later checks
                        // return early however that visit ends.
                        pref.edit().putBoolean(KEY_OPT_OUT, true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both conditions start again from now.
                        pref.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                                .putInt(KEY_LAUNCH_TIMES, 0).commit();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putBoolean(KEY_OPT_OUT, true).commit();
                    }
                })
                .show();
    }
}
