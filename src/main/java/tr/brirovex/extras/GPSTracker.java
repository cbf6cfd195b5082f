package tr.brirovex.extras;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known location from LocationManager (GPS first, then network) each time
 * a coordinate is asked for; 0.0 when there is none or the permission is missing.
 */
public class GPSTracker {

	private LocationManager lm;

	public GPSTracker(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** True when the GPS or the network location provider is enabled. */
	public boolean canGetLocation() {
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private Location konum() {
		try {
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	public double getLatitude() {
		Location l = konum();
		return l == null ? 0.0 : l.getLatitude();
	}

	public double getLongitude() {
		Location l = konum();
		return l == null ? 0.0 : l.getLongitude();
	}
}
