/*
 * Serializable id-and-name pair for a destination, with public fields and no behaviour.
 */
package ie.evtenia.rpa.luas.data;

import java.io.Serializable;

public class ReportIncidentDestination implements Serializable {
    public int id;
    public String name;
}
