// Stand-in for the Google Maps add-on, which no registry serves: called members only.
// Moves are made at once, without animation.
package com.google.android.maps;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public int setZoom(int zoom) {
		view.zoom = Math.max(1, Math.min(21, zoom));
		view.invalidate();
		return view.zoom;
	}

	public void animateTo(GeoPoint point) {
		view.center = point;
		view.invalidate();
	}

	/**
	 * Empty here; the real controller halts a running animateTo.
	 */
	public void stopAnimation(boolean jumpToFinish) {
	}
}
