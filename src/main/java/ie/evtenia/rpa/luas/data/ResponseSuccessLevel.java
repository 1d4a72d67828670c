/*
 * Four fixed levels, each carrying a lowercase string that getLevel returns; for example, TRAM
 * gives "tram".
 */
package ie.evtenia.rpa.luas.data;

public enum ResponseSuccessLevel {
    NONE("none"),
    LINE("line"),
    TRAM("tram"),
    DISABLED("disabled");

    private String level;

    ResponseSuccessLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
