package ie.evtenia.rpa.luas.utils;

/**
 * Application log over android.util.Log, under one tag
 */
public class Log {

    private static final String TAG = "TramSchedule";

    private Log() {}

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }
}
