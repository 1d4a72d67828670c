/*
 * Mutable request payload for creating a report: every field is public and written directly by
 * callers, and toString prints all of them in declaration order. Nothing here checks or fills the
 * fields, so any left unset keep their Java defaults.
 */
package ie.evtenia.rpa.luas.data;

public class CreateReportBody {

    public String sessionID;
    public String tramId;

    public String description;
    /**
     * An unset int id stays 0, so its value alone cannot tell "not chosen" apart from an id of 0.
     */
    public int lineId;
    public int destinationStopId;
    public int nextStopId;

    public String destinationManualText;
    public String nextStopManualText;
    public String lineManualText;

    /**
     * Coordinates and accuracy are floats and default to 0.0f when the caller does not set them.
     */
    public float latitude;
    public float longitude;
    public float accuracyMetres;

    public int lineSourceId;
    public int tramIdSourceId;
    public int destinationStopSourceId;
    public int nextStopSourceId;

    public String key;
    public String createdAt;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null one prints as 'null'. Numeric
        // fields print unquoted.
        return "CreateReportBody{" +
                "sessionID='" + sessionID + '\'' +
                ", tramId='" + tramId + '\'' +
                ", description='" + description + '\'' +
                ", lineId=" + lineId +
                ", destinationStopId=" + destinationStopId +
                ", nextStopId=" + nextStopId +
                ", destinationManualText='" + destinationManualText + '\'' +
                ", nextStopManualText='" + nextStopManualText + '\'' +
                ", lineManualText='" + lineManualText + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracyMetres=" + accuracyMetres +
                ", lineSourceId=" + lineSourceId +
                ", tramIdSourceId=" + tramIdSourceId +
                ", destinationStopSourceId=" + destinationStopSourceId +
                ", nextStopSourceId=" + nextStopSourceId +
                ", key='" + key + '\'' +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }
}
