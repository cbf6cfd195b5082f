// Stands in for com.google.android.gms.maps.GoogleMap: a map without tiles that keeps its markers and camera, and lists the markers' titles in its view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final List<Marker> markers = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private boolean myLocationEnabled;
	private CameraUpdate camera;
	TextView view;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		showMarkers();
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	/** The markers added so far. */
	public List<Marker> getMarkers() {
		return markers;
	}

	void showMarkers() {
		if (view == null)
			return;
		StringBuilder text = new StringBuilder();
		for (Marker m : markers)
			text.append(m.getTitle()).append('\n');
		view.setText(text);
	}
}
