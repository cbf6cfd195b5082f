// Stands in for com.google.android.gms.maps.SupportMapFragment: a support Fragment holding the stand-in map, its view a text of the markers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.view = new TextView(getActivity());
		map.showMarkers();
		return map.view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
