/*
 * Captures a snapshot of device identity when constructed: an installation id from Installation,
 * plus manufacturer, model and release version from android.os.Build. The system name is fixed as
 * Android, and all values are exposed as strings.
 */
package ie.evtenia.rpa.luas.data;

import android.content.Context;
import android.os.Build;

import ie.evtenia.rpa.luas.utils.Installation;

public class UserData
{
	private final String udid;
	private final String deviceName;
    private final String deviceModel;
    private final String systemName;
    private final String systemVersion;
    private final double longitude;
    private final double latitude;

    public UserData(Context context) 
    {
		this.udid = Installation.id(context);
		this.deviceName = Build.MANUFACTURER;
		this.deviceModel = Build.MODEL;
		this.systemName = "Android";
		this.systemVersion = Build.VERSION.RELEASE;
		// Coordinates are fixed at zero and never updated, so getLongitude and getLatitude always
		// return the string 0.0.
		this.longitude = 0.0;
		this.latitude = 0.0;
	}

	public String getLongitude() {
		return String.valueOf(longitude);
	}

	public String getLatitude() {
		return String.valueOf(latitude);
	}

	public String getUdid() {
		return udid;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

    
}
