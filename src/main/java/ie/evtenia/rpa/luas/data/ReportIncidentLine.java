/*
 * Serializable id-and-name pair for a line, with public fields and no behaviour.
 */
package ie.evtenia.rpa.luas.data;

import java.io.Serializable;

public class ReportIncidentLine implements Serializable {
    public int id;
    public String name;
}
