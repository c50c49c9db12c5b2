package app.util;

import android.util.Log;

public class AppHelper {

    // Writes a debug line to the Android log.
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
