/*
 * Holds the start-up steps the app tests share, plus printTheScreen, which runs them once against
 * the rest-area data and prints the map's center, zoom, span and markers. A run goes startService,
 * start, fix, settle, and then reads the screen through markers() or drives it through touch. The
 * helpers reach the map through the static LocationViewers.mapView, so they act on whichever map
 * the last started activity left there.
 */
package com.briveza.restarea.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.briveza.restarea.MainActivity;
import com.briveza.restarea.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import service.RestAreaService;

/**
 * The app's start: the rest-area service stand-in up, MainActivity under Robolectric, one GPS fix
 * from -Dlat and -Dlng (degrees), then what the screen holds. Run it by name: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void printTheScreen() throws Exception {
		HttpServer service = startService("stubs/rest_areas.json");
		try {
			MainActivity activity = start();
			// Without -Dlat or -Dlng, the fix falls back to 35.68, 139.76.
			fix(Double.parseDouble(System.getProperty("lat", "35.68")), Double.parseDouble(System.getProperty("lng", "139.76")));
			settle(activity);
			MapView map = LocationViewers.mapView;
			GeoPoint center = map.getMapCenter();
			// Microdegree values are divided by 1E6 so they print in degrees.
			System.out.printf("map: center %.6f,%.6f zoom %d span %.6f x %.6f degrees (lat x lng)%n", center.getLatitudeE6() / 1E6,
					center.getLongitudeE6() / 1E6, map.getZoomLevel(), map.getLatitudeSpan() / 1E6, map.getLongitudeSpan() / 1E6);
			for (SiteOverlayItem item : markers()) {
				System.out.printf("marker: %s | %s | %.6f,%.6f%n", item.getName(), item.getFacility(),
						item.getPoint().getLatitudeE6() / 1E6, item.getPoint().getLongitudeE6() / 1E6);
			}
		} finally {
			// The server is stopped in finally, so the port is freed even when the run throws.
			service.stop(0);
		}
	}

	static HttpServer startService(String dataFile) throws Exception {
		// The server binds the port and path of call_back_url, the same URL the app calls, so the
		// app's requests reach it.
		return RestAreaService.start(RuntimeEnvironment.getApplication().getString(R.string.call_back_url), dataFile);
	}

	static MainActivity start() {
		// setup() takes the activity through create, start and resume, so its views exist when
		// this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Robolectric hands the fix to the listeners registered with the GPS provider.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling runs the main-looper work the fix queued, such as first-fix callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the map's 100 ms poll run, then waits until the load it started has ended. */
	static void settle(MainActivity activity) throws InterruptedException {
		// The main looper's clock is paused under Robolectric, so it is moved on 100 ms by hand
		// for the poll to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View bar = activity.findViewById(R.id.marker_progress);
		// The loop checks every 10 ms, up to 1000 times (about 10 s of real time), while the bar
		// shows. It sleeps for real so that work outside the main looper can finish. It returns
		// even if the bar never hides, which leaves the test's assertions to fail.
		for (int waited = 0; bar.getVisibility() == View.VISIBLE && waited < 10000; waited += 10) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static List<SiteOverlayItem> markers() {
		List<SiteOverlayItem> markers = new ArrayList<SiteOverlayItem>();
		for (Overlay overlay : LocationViewers.mapView.getOverlays()) {
			// Only MarkerItemizedOverlay entries count. createItem(i) is reached from this package
			// and called for each index up to size().
			if (overlay instanceof MarkerItemizedOverlay) {
				for (int i = 0; i < ((MarkerItemizedOverlay) overlay).size(); i++) {
					markers.add(((MarkerItemizedOverlay) overlay).createItem(i));
				}
			}
		}
		return markers;
	}

	/** A touch gesture on the map from (x0, y0) to (x1, y1), in pixels; a tap where they are the same. */
	static void touch(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// All three events share one down time. The MOVE at 50 ms jumps straight to the end point
		// and the UP comes at 100 ms. Equal points move 0 pixels, which stays inside the map's
		// 10-pixel slop, so the gesture counts as a tap.
		for (MotionEvent e : new MotionEvent[] { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0),
				MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0) }) {
			LocationViewers.mapView.dispatchTouchEvent(e);
		}
	}
}
