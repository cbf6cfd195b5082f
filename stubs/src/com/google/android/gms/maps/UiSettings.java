// Stands in for com.google.android.gms.maps.UiSettings: the map's control switches.
package com.google.android.gms.maps;

public class UiSettings {

	boolean zoomControlsEnabled;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
