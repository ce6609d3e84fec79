// Stand-in for the Google Maps add-on, which no registry serves: called members only.
// A plain View that keeps a center and a zoom; no map tiles are drawn.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private static final int TOUCH_SLOP = 10;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private float downX, downY;
	private GeoPoint downCenter;
	private boolean dragged;

	/**
	 * apiKey is ignored here; the real view needs a valid key before it loads tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
	}

	/**
	 * An empty body here; the real view shows its built-in zoom buttons when on is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() { return controller; }

	public List<Overlay> getOverlays() { return overlays; }

	public GeoPoint getMapCenter() { return center; }

	public int getZoomLevel() { return zoom; }

	/**
	 * Latitude gets the same scale as longitude here, a flat projection. The real map uses
	 * Mercator, where a degree of latitude takes more pixels away from the equator.
	 */
	public int getLatitudeSpan() { return (int) (getHeight() * microdegreesPerPixel()); }

	public int getLongitudeSpan() { return (int) (getWidth() * microdegreesPerPixel()); }

	/** The world's 360 degrees span 256 pixels at zoom 0 and twice as many at each zoom step. */
	private double microdegreesPerPixel() {
		return 360E6 / (256L << zoom);
	}

	Point toPixels(GeoPoint p) {
		double scale = microdegreesPerPixel();
		return new Point(getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - center.getLongitudeE6()) / scale),
				getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - center.getLatitudeE6()) / scale));
	}

	private GeoPoint fromPixels(GeoPoint from, float dx, float dy) {
		double scale = microdegreesPerPixel();
		return new GeoPoint(from.getLatitudeE6() - (int) (dy * scale), from.getLongitudeE6() + (int) (dx * scale));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - downX, dy = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downCenter = center;
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			dragged |= Math.abs(dx) + Math.abs(dy) > TOUCH_SLOP;
			if (dragged) {
				// The map follows the finger, so the center moves the other way.
				center = fromPixels(downCenter, -dx, -dy);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				GeoPoint p = fromPixels(center, event.getX() - getWidth() / 2, event.getY() - getHeight() / 2);
				for (int i = overlays.size() - 1; i >= 0 && !overlays.get(i).onTap(p, this); i--) {
				}
			}
			break;
		}
		return true;
	}
}
