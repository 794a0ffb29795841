/*
 * Draws a circular outline arc on a white background with the battery percentage centered inside
 * it, and animates the arc by growing its sweep a little on each draw. Callers pass the charge
 * fraction to setBatteryPct and the target angle to setMaxSweep; the latter sets isSet, which
 * makes onDraw keep calling invalidate until the sweep reaches the target. The text size is picked
 * from the screen density on every draw.
 */
package kr.co.jaldelor.batterylife;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class ArcView extends View {
    private static final String TAG = "ArcView";
    /**
     * Sweep drawn in the current frame, in degrees; it starts at 0 and grows by SWEEP_INC after
     * each draw until it reaches mMaxSweep.
     */
    private float mSweep;
    private float mStart;
    private int mBatteryPct = 0;
    private float mMaxSweep = 0;
    private Context mContext;
    private int mBigIndex;
    private RectF mBigOval;
    private boolean mUseCenter;
    private Paint mPaint;
    private static final float START_INC = 0f;
    private static final float SWEEP_INC = 2f;
    public static final int DRAW_PERCENTAGE = 0;
    private static final int STROKE_WIDTH = 6;
    private static final int STROKE_MARGIN = STROKE_WIDTH + 2;
    /**
     * Set by setMaxSweep and cleared once the sweep reaches the target; while true, onDraw
     * requests another frame.
     */
    private boolean isSet = false;
    private int mDefaultTextSize = 96;
    public ArcView(Context context) {
        super(context);

        mContext = context;

        mUseCenter = false;
        isSet = false;
        mSweep = 0.0f;
    }
    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mUseCenter = false;
        isSet = false;
        mSweep = 0.0f;
    }
    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mUseCenter = false;
        isSet = false;
        mSweep = 0.0f;
    }

    public void setBatteryPct(float batteryPct) {
        Log.d(TAG, "setBatteryPct batteryPct=" + batteryPct);
        // Converts a fraction to a whole percent with a truncating cast, for example 0.25 gives
        // 25.
        mBatteryPct = (int) (batteryPct * 100);
    }
    public void setMaxSweep(float sweep) {
        Log.d(TAG, "setMaxSweep sweep=" + sweep);

        mMaxSweep = sweep;

        isSet = true;
    }
    private void drawArcs(Canvas canvas, RectF oval, boolean useCenter, Paint paint) {
        // Canvas angle 0 points to three o'clock, so subtracting 90 starts the arc at twelve
        // o'clock and grows it clockwise.
        canvas.drawArc(oval, mStart-90, mSweep, useCenter, paint);
    }
    private void drawBatteryPct(Canvas canvas) {
        Paint textPaint = new Paint();
        Typeface roboto_light = Typeface.create( "sans-serif-light", Typeface.NORMAL);
        textPaint.setAntiAlias( true );
        textPaint.setSubpixelText( true );
        textPaint.setTypeface( roboto_light );
        textPaint.setColor( getResources().getColor(R.color.colorAccent) );
        textPaint.setTextAlign( Paint.Align.CENTER );
        textPaint.setTextSize( mDefaultTextSize );
        int xPos = (canvas.getWidth() / 2);
        // The ascent is negative, so subtracting half of descent plus ascent moves the baseline
        // down and centers the glyphs vertically.
        int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));

        String strBatteryPct = Integer.toString(mBatteryPct) + "%";
        if( strBatteryPct != null ){
            canvas.drawText(strBatteryPct, xPos, yPos, textPaint );
        }
    }
    //form 결정
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    //layout 결정
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    //data 바탕으로 draw
    @Override
    protected void onDraw(Canvas canvas) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        // Only raises the size to 144 above 400 dpi; otherwise the initial 96 stays.
        setTextSize( densityDpi );

        int w = canvas.getWidth();
        int h = canvas.getHeight();
        int cx = w / 2;
        // The circle fits in a square whose side is the smaller dimension, centered horizontally
        // at cx. For 600 by 400 the side is 400 and left is 300 - 200 = 100; the top stays at 0.
        w = Math.min(w, h);
        h = w;



        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        mPaint.setColor(getResources().getColor(R.color.colorAccent));
        mPaint.setAntiAlias(true);

        int left = cx - (w / 2);
        // Insetting by STROKE_MARGIN, two pixels more than the stroke width, keeps the stroke
        // inside the view.
        mBigOval = new RectF(left + STROKE_MARGIN, STROKE_MARGIN, left + w - STROKE_MARGIN, h - STROKE_MARGIN);

        canvas.drawColor(Color.WHITE);

        drawArcs(canvas, mBigOval, mUseCenter, mPaint);
        drawBatteryPct( canvas ); // show number of % of remained battery life.
        // animate the arc step by step until it reaches the max sweep
        if (mSweep < mMaxSweep) {
            // At 2 degrees per frame, a target of 180 degrees takes about 90 redraws.
            mSweep += SWEEP_INC;
        } else {
            mSweep = mMaxSweep;
            isSet = false;
        }

        if (isSet) {
            // Schedules the next onDraw, which keeps the animation running frame by frame.
            invalidate();
        }
    }
    public void setTextSize( int density ){
        if( density > DisplayMetrics.DENSITY_400 ){
            mDefaultTextSize = 144;
        }
    }
}
