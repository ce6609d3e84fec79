/*
 * Runs the whole app under Robolectric. Each test starts MainActivity, usually with a local
 * rest-area server fed from a data file, gives one GPS fix at 35.5, 139.75, waits for the marker
 * load, and then reads the markers off the map's overlays. StartApp supplies the start, fix, touch
 * and settle steps, and LocationViewers.mapView gives the map. The order matters: start before
 * fix, and settle after any fix or touch whose load is checked. The @After hook stops whichever
 * server the test left in service, so the next test can bind the same port again.
 */
package com.briveza.restarea.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briveza.restarea.MainActivity;
import com.briveza.restarea.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The path is resolved against the working directory the tests run in.
	 */
	private static final String DATA = "stubs/rest_areas.json";
	private HttpServer service;
	private MainActivity activity;

	@After
	public void stopService() {
		// Service stays null when a test starts with no server, as the unreachable-service case
		// does.
		if (service != null) {
			service.stop(0);
		}
	}

	/** The service serves dataFile (none if null), the app starts, a fix comes and the load ends. */
	private void startWith(String dataFile) throws Exception {
		// A null dataFile keeps whatever server is already in service, which is how the
		// malformed-body test puts in its own server.
		if (dataFile != null) {
			service = StartApp.startService(dataFile);
		}
		activity = StartApp.start();
		StartApp.fix(35.5, 139.75);
		StartApp.settle(activity);
	}

	private List<String> names() {
		// The names come in overlay order and then item order, so the list equality below also
		// checks order.
		return StartApp.markers().stream().map(SiteOverlayItem::getName).collect(Collectors.toList());
	}

	/** Taps just above the point of a marker, inside its bubble. */
	private AlertDialog tap(double lat, double lng) throws Exception {
		MapView map = LocationViewers.mapView;
		// This is the map's microdegrees per pixel. At zoom 9 the world spans 256 << 9 = 131072
		// pixels, so one pixel is 360E6 / 131072, about 2746.6 microdegrees.
		double scale = 360E6 / (256 << map.getZoomLevel());
		float x = (float) (map.getWidth() / 2 + (lng * 1E6 - map.getMapCenter().getLongitudeE6()) / scale);
		// The marker is anchored bottom-center with its bounds running from -height to 0. A hit at
		// exactly the point (dy = 0) would fall on the excluded bottom edge, so the tap moves 5
		// pixels up into the marker.
		float y = (float) (map.getHeight() / 2 - (lat * 1E6 - map.getMapCenter().getLatitudeE6()) / scale) - 5;
		StartApp.touch(x, y, x, y);
		StartApp.settle(activity);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startsWithTheMapAtZoom9AndTheUsersLocation() {
		activity = StartApp.start();
		// No fix has come yet, so no load has started and the progress bar stays hidden.
		assertEquals(9, LocationViewers.mapView.getZoomLevel());
		assertTrue(LocationViewers.mapView.getOverlays().get(0) instanceof MyLocationOverlay);
		assertEquals(View.GONE, activity.findViewById(R.id.marker_progress).getVisibility());
	}

	@Test
	public void firstFixCentersTheMap() {
		StartApp.start();
		StartApp.fix(35.5, 139.75);
		// A fix at 35.5 degrees becomes 35500000 microdegrees in the GeoPoint.
		assertEquals(new GeoPoint(35500000, 139750000), LocationViewers.mapView.getMapCenter());
	}

	@Test
	public void destroyStopsTheLocationUpdates() {
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		StartApp.fix(35.5, 139.75);
		// The map's center starts at (0, 0), so an unchanged center shows that the fix after
		// destroy never reached the map.
		assertEquals(new GeoPoint(0, 0), LocationViewers.mapView.getMapCenter());
	}

	@Test
	public void loadsTheRestAreasInsideTheVisibleBox() throws Exception {
		startWith(DATA);
		assertEquals(Arrays.asList("海老名サービスエリア", "Moriya SA", "Makuhari PA"), names());
	}

	@Test
	public void dragLoadsTheRestAreasOfTheNewBox() throws Exception {
		startWith(DATA);
		// This is a 200-pixel drag to the right. The map follows the finger, so the center moves
		// about 200 × 2746.6 ≈ 549000 microdegrees west, from 139.75 to about 139.20, and the box
		// moves with it.
		StartApp.touch(100, 200, 300, 200);
		// The bar is already showing once the gesture ends, before any looper time passes, so the
		// load starts at ACTION_UP.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.marker_progress).getVisibility());
		StartApp.settle(activity);
		assertEquals(Arrays.asList("海老名サービスエリア", "Ashigara SA"), names());
	}

	@Test
	public void unreachableServiceGivesTheAlertAndNoMarkers() throws Exception {
		// With no server bound to the port, the load's connection fails.
		startWith(null);
		assertEquals(activity.getString(R.string.network_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(names().isEmpty());
		assertEquals(View.GONE, activity.findViewById(R.id.marker_progress).getVisibility());
	}

	@Test
	public void malformedEntryEndsTheMarkersAndABodyThatIsNotJsonGivesNone() throws Exception {
		Path data = Files.createTempFile("areas", ".json");
		// The JSON uses single quotes, which org.json accepts. B has no 'facility'; only A is
		// shown, so the bad entry stops the list and also drops C, which is well formed.
		Files.write(data, ("[{'lat':35.5,'lng':139.5,'name':'A','facility':'x'},{'lat':35.6,'lng':139.6,'name':'B'},"
				+ "{'lat':35.7,'lng':139.7,'name':'C','facility':'y'}]").getBytes());
		startWith(data.toString());
		assertEquals(Arrays.asList("A"), names());
		// The first server is stopped so the same port can be bound again.
		service.stop(0);
		// A server with no context answers with an HTML page.
		service = HttpServer.create(new InetSocketAddress("localhost", URI.create(activity.getString(R.string.call_back_url)).getPort()), 0);
		service.start();
		// A null dataFile keeps this empty server in service, so @After still stops it.
		startWith(null);
		assertTrue(names().isEmpty());
		// No dialog was raised anywhere in this test, so null shows that a body that is not JSON
		// fails silently, unlike an unreachable server.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tapOnAMarkerShowsItsDetailsAndHidesAShortFacility() throws Exception {
		startWith(DATA);
		AlertDialog dialog = tap(35.654, 140.046);
		assertEquals("Makuhari PA", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.fealabel).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.feature).getVisibility());
		// Idling the main looper lets the dismissal from the negative button take effect.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		dialog = tap(35.944, 140.039);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.fealabel).getVisibility());
		assertEquals("Restaurant, fuel, toilets", ((TextView) dialog.findViewById(R.id.feature)).getText().toString());
	}

	@Test
	public void directionHandsTheRestAreaToTheMapsApp() throws Exception {
		startWith(DATA);
		tap(35.429, 139.391).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The directions URL puts the destination as lat,lng followed by the URI-encoded name in
		// parentheses.
		assertEquals("http://maps.google.com/maps?f=d&daddr=35.429,139.391+ (" + Uri.encode("海老名サービスエリア") + ")", intent.getDataString());
		assertEquals("com.google.android.apps.maps", intent.getComponent().getPackageName());
	}
}
