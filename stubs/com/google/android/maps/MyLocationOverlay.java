// Stand-in for the Google Maps add-on, which no registry serves: called members only.
// Fixes come from the device's GPS through LocationManager; no compass is read and nothing is drawn.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final Context context;
	private final List<Runnable> onFirstFix = new ArrayList<Runnable>();
	private GeoPoint location;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	public boolean enableMyLocation() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		return true;
	}

	public void disableMyLocation() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	public boolean enableCompass() { return false; }

	public void disableCompass() { }

	/** Runs r at the first fix, or now if there is one already. */
	public boolean runOnFirstFix(Runnable r) {
		if (location != null) {
			r.run();
			return true;
		}
		onFirstFix.add(r);
		return false;
	}

	public GeoPoint getMyLocation() { return location; }

	@Override
	public void onLocationChanged(Location fix) {
		location = new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
		for (Runnable r : onFirstFix) {
			r.run();
		}
		onFirstFix.clear();
	}
}
