/*
 * Integer identifiers for the app's dialogs; the error and loading dialogs use 0 and 1, while the
 * choice dialogs use 10 to 14, so every value is distinct.
 */
package ie.evtenia.rpa.luas.utils;

/**
 * Contains dialog identifiers
 */
public class TramDialogs {

    private TramDialogs() {}

    public static final int DIALOG_INTERNET_ERROR = 0;
    public static final int DIALOG_LOADING = 1;
    /**
     * The choice dialogs share the 10 to 14 range, kept apart from the status dialogs.
     */
    public static final int DIALOG_CHOOSE_STOP = 10;
    public static final int DIALOG_CHOOSE_START_POINT = 11;
    public static final int DIALOG_CHOOSE_DESTINATION = 12;
    public static final int DIALOG_CHOOSE_ADULTS_COUNT = 13;
    public static final int DIALOG_CHOOSE_CHILDREN_COUNT = 14;
}
