package ie.evtenia.rpa.luas;

/**
 * Defaults to false until set; the application onCreate checks it.
 */
public class Config {

    /**
     * Debug mode flag
     */
    public static boolean IF_DEBUG_MODE;
}
