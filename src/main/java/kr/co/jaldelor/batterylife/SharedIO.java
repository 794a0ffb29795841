package kr.co.jaldelor.batterylife;

import android.content.Context;

/**
 * Reads and writes int values in the app's SharedPreferences file of the given name.
 */
public class SharedIO {
    private Context mContext;

    public SharedIO( Context context ){
        mContext = context;
    }

    public int read( String name, String key, int defaultValue ){
        return mContext.getSharedPreferences( name, Context.MODE_PRIVATE ).getInt( key, defaultValue );
    }

    public void write( String name, String key, int value ){
        mContext.getSharedPreferences( name, Context.MODE_PRIVATE ).edit().putInt( key, value ).commit();
    }
}
