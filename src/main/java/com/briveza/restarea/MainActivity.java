/*
 * Inflates layout main and does nothing else in onCreate. networkAlert raises a dialog with a
 * title, a message and one OK button; a null listener means OK only dismisses it.
 */
package com.briveza.restarea;

import android.app.AlertDialog;
import android.os.Bundle;

import com.google.android.maps.MapActivity;

/**
 * The app's one screen: the map with the user's location and the rest-area markers (layout main).
 */
public class MainActivity extends MapActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	/** Tells the user that the rest-area service could not be reached. */
	public void networkAlert() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.network_error_title)
				.setMessage(R.string.network_error_message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * False tells the map framework that no route is drawn on this map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
