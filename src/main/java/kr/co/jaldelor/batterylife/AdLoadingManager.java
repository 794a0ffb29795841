package kr.co.jaldelor.batterylife;

import android.content.Context;
import android.util.Log;

/**
 * Keeps a persistent execute counter used to decide when an ad is loaded.
 *
 */
public class AdLoadingManager {
    private static final String TAG = "AdLoadingManager";
    public static final int AD_TYPE_NATIVE_LARGE = 0;   // native large advertisement type.
    public static final int AD_TYPE_NATIVE = 1;         // native advertisement type
    /**
     * Public and not final, so a change applies to every instance.
     */
    public static int MAX_EXECUTE_COUNT = 8;
    private int mExecuteCount;

    private Context mContext;
    private SharedIO mSharedIO;

    /**
     *
     * @param   context     context of current activity.
     */
    public AdLoadingManager( Context context ){
        mContext = context;
        mSharedIO = new SharedIO( context );

        mExecuteCount = mSharedIO.read("batterylife", "executeCount", 0 );
    }

    /**
     * increase the execute counter.
     */
    public void increaseExecuteCount(){
        // Reread the stored count so that increments made through other instances are kept rather
        // than overwritten.
        mExecuteCount = mSharedIO.read("batterylife", "executeCount", 0 );
        mExecuteCount += 1;
        mSharedIO.write("batterylife", "executeCount", mExecuteCount );
    }

    /**
     * reset the execute counter.
     */
    public void resetExecuteCount(){
        mExecuteCount = 0;
        mSharedIO.write("batterylife", "executeCount", mExecuteCount );
    }

    /**
     * return a flag indicated if max execute count reached.
     * @return  max execute count reached
     */
    public boolean isMaxExecuteCountReached(){
        Log.d(TAG, "isMaxExecuteCountReached mExecuteCount: " + mExecuteCount );
        // Uses the cached count, and reaching the limit resets it to zero. With MAX_EXECUTE_COUNT
        // at 8, the eighth increase makes this return true once.
        if( mExecuteCount >= MAX_EXECUTE_COUNT ){
            resetExecuteCount();
            return true;
        }
        return false;
    }
}
