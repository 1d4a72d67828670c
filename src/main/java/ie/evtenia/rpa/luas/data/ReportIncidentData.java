/*
 * Serializable record of what a report resolved to. It holds a success level as both an id and a
 * name, a tram id, and id-and-name pairs for the line, the next stop and the destination. The
 * fields are public and capitalised as they stand, and toString prints them all, quoting the
 * strings.
 */
package ie.evtenia.rpa.luas.data;

import java.io.Serializable;

public class ReportIncidentData implements Serializable {

    public int SuccessLevelId;
    public String SuccessLevel;

    public String TramId;

    public int LineId;
    public String LineName;

    public int NextStopId;
    public String NextStopName;

    public int DestinationStopId;
    public String DestinationStopName;

    @Override
    public String toString() {
        return "ReportIncidentData{" +
                "SuccessLevelId=" + SuccessLevelId +
                ", SuccessLevel='" + SuccessLevel + '\'' +
                ", TramId='" + TramId + '\'' +
                ", LineId=" + LineId +
                ", LineName='" + LineName + '\'' +
                ", NextStopId=" + NextStopId +
                ", NextStopName='" + NextStopName + '\'' +
                ", DestinationStopId=" + DestinationStopId +
                ", DestinationStopName='" + DestinationStopName + '\'' +
                '}';
    }
}
