package ie.evtenia.rpa.luas.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts the server's time stamps ("created" attributes) and formats dates for display
 */
public class DateFormatter {

    /** The stamp format of the server's replies */
    public static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String TIME_FORMAT = "HH:mm";
    private static final String FULL_FORMAT = "dd/MM/yyyy HH:mm:ss";

    private DateFormatter() {}

    /**
     * @return the date, or null when the stamp is missing or not in the server's format
     */
    public static Date convertStringToDate(String stamp) {
        if (stamp == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(stamp);
        } catch (ParseException e) {
            Log.e("Can't parse date: " + stamp);
            return null;
        }
    }

    public static String convertDateToString(Date date) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(date);
    }

    public static String convertFullDateToString(Date date) {
        return new SimpleDateFormat(FULL_FORMAT, Locale.US).format(date);
    }
}
