// Stand-in for the Google Mobile Ads SDK, which can't be had beside Firebase here: no ad service is
// reached, and initialising it has nothing to do.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
