// Stand-in for the Google Maps add-on, which no registry serves: called members only.
// Overlays draw nothing here.
package com.google.android.maps;

public abstract class Overlay {
	/** Returns whether the tap at p was taken. */
	public boolean onTap(GeoPoint p, MapView mapView) { return false; }
}
