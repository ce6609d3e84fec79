// Stand-in for the Google Maps add-on, which no registry serves: called members only.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
