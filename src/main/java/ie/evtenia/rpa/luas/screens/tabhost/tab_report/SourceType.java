/*
 * Three constants, AUTO, MANUAL and EDITED, each with a fixed integer code from 1 to 3, returned
 * by getType.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_report;

public enum SourceType {

    AUTO(1),
    MANUAL(2),
    EDITED(3);

    private int type;

    SourceType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
