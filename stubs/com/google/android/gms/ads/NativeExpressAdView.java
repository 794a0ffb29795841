// Stand-in for the Google Mobile Ads SDK's native express ad view: no ad service is reached; loadAd
// shows a plain placeholder of the asked size, marked as an ad, and reports it loaded as a real ad would;
// pause, resume and destroy show in its text.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class NativeExpressAdView extends TextView {
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth((int) (mAdSize.getWidth() * density));
        setHeight((int) (mAdSize.getHeight() * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        resume();
        if (mAdListener != null) mAdListener.onAdLoaded();
    }

    public void pause() {
        setText("Ad (paused): " + mAdUnitId);
    }

    public void resume() {
        setText("Ad: " + mAdUnitId);
    }

    public void destroy() {
        mAdListener = null;
        setText("");
    }
}
