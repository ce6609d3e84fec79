/*
 * Extends MapView so that a finished touch gesture reports a changed center or zoom to one
 * listener. After super has moved the map, each event compares the map's state with the state it
 * last reported. The listener fires only on ACTION_UP, so a drag is reported once at its end and
 * not at each move.
 */
package com.briveza.restarea.view;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * A map view that tells its listener, when a touch gesture ends, that the center or the zoom has
 * changed since it last told it.
 */
public class MyMapView extends MapView {
	public interface OnChangeListener {
		void onChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter, int newZoom, int oldZoom);
	}

	private OnChangeListener listener;
	private GeoPoint lastCenter;
	private int lastZoom;

	public MyMapView(Context context, String apiKey) {
		super(context, apiKey);
		// The baseline is whatever the map holds at construction. A later move that comes from
		// code and not from a touch shows up at the next ACTION_UP, if the map still differs then.
		lastCenter = getMapCenter();
		lastZoom = getZoomLevel();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Super runs first so the center and zoom read next already include this event's move.
		boolean handled = super.onTouchEvent(event);
		GeoPoint center = getMapCenter();
		int zoom = getZoomLevel();
		// A tap leaves the center and zoom unchanged and so reports nothing. A zoom step with the
		// same center is still reported.
		if (event.getAction() == MotionEvent.ACTION_UP && (!center.equals(lastCenter) || zoom != lastZoom)) {
			if (listener != null) {
				listener.onChange(this, center, lastCenter, zoom, lastZoom);
			}
			// The baseline advances even when no listener is set, so a listener added later only
			// hears of later changes.
			lastCenter = center;
			lastZoom = zoom;
		}
		return handled;
	}
}
