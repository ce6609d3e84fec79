/*
 * Vertical layout holding a single map that centres on the device's location and reloads site
 * markers whenever the view moves or zooms. init creates the MyMapView and attaches a change
 * listener and a my-location overlay, then starts a 100 ms poller. Each fetch goes through
 * getBound, which turns the visible span into a bounding box and runs a new GetLocationData task.
 * The map and the first-fix flag are static, so all instances share them.
 */
package com.briveza.restarea.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.briveza.restarea.R;

public class LocationViewers extends LinearLayout{
	private Drawable mydrawable;
	public static MyMapView mapView;
	private MyLocationOverlay myLocation;
	private static int firstFix;
	private Handler updateHandler = new Handler();
	private Context mycontext;
	
	private class MapViewChangeListener implements MyMapView.OnChangeListener {
		public void onChange(MapView view,GeoPoint newCenter, GeoPoint oldCenter, int newZoom, int oldZoom) {
			// Either a pan or a zoom change triggers a fetch for the new visible box.
			if (!newCenter.equals(oldCenter)||(!(newZoom==oldZoom))){
				getBound();
			}
		}
	}

	
	public LocationViewers(Context context) {
		super(context);
		init(context);
	}
	public LocationViewers(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}
	public void init(Context context) {
		mycontext=context; 
		
		// firstFix is static and shared by all instances, so each init resets it.
		firstFix=0;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		//mapview settings
		String apikey = getResources().getString(R.string.map_api_key);
		mapView = new MyMapView(getContext(), apikey);
		mapView.setEnabled(true);
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);
		mapView.setOnChangeListener(new MapViewChangeListener());
		addView(mapView);
		mapView.getController().setZoom(9);
		
		/* マップロケーションの実行*/
		myLocation = new MyLocationOverlay(context, mapView);
		myLocation.enableCompass();
		myLocation.enableMyLocation();
		myLocation.runOnFirstFix(new Runnable() {
			public void run() {
				// Runs once the first location fix arrives; setting firstFix lets the poller stop.
				mapView.getController().animateTo(myLocation.getMyLocation());
				mapView.getController().stopAnimation(true);
				mapView.postInvalidate();
				firstFix=1;
			}
		});
		
		mapView.getOverlays().add(myLocation);
		mydrawable = getResources().getDrawable(R.drawable.bubble);
		updateHandler.postDelayed(waitForMapTimeTask, 100);	 
	}

	
	private Runnable waitForMapTimeTask = new Runnable(){
		public void run() {
			boolean mapIsLoaded=getBound();
			// Polls every 100 ms until the map has a nonzero span and firstFix is set. Each
			// poll with a span starts a fetch.
			if (!mapIsLoaded||(firstFix==0))
				updateHandler.postDelayed(waitForMapTimeTask, 100);
		}
	};
	
	/**
	 * Returns false while the map has no span yet. Example: centre lng 139000000 and span 2000000
	 * give min 138000000 and max 140000000; arguments go in the order min lng, min lat, max lng,
	 * max lat that doInBackground expects.
	 */
	private boolean getBound(){
		int mLatSpan=mapView.getLatitudeSpan();
		int mLngSpan=mapView.getLongitudeSpan();
		if (mLatSpan!=0 && mLngSpan!=0){
		    GetLocationData getLocationDataTask = new GetLocationData(mapView, mycontext, mydrawable);
		    GeoPoint mcenter =mapView.getMapCenter();
		    getLocationDataTask.execute(mcenter.getLongitudeE6() - mapView.getLongitudeSpan() / 2,
		            		     	   mcenter.getLatitudeE6() - mapView.getLatitudeSpan() / 2,
		                               mcenter.getLongitudeE6() + mapView.getLongitudeSpan() / 2, 
		                               mcenter.getLatitudeE6() + mapView.getLatitudeSpan() / 2);
		    return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the compass and location updates started in init when the view leaves the window.
		myLocation.disableCompass();
		myLocation.disableMyLocation();
	}

	public MapView getMapView(){
		return mapView;
	}

}
