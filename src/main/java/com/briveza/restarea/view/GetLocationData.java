/*
 * Fetches rest-area sites inside a map's visible box from a web endpoint and shows them as markers
 * that open details when tapped. The constructor runs on the UI thread: it builds a fresh
 * MarkerItemizedOverlay and resolves the endpoint URL. doInBackground calls getJSONfromURL with
 * the box bounds and converts the JSON array to SiteOverlayItem entries. onPostExecute then swaps
 * the previous task's overlay on the map for this one. The static shown field carries the on-map
 * overlay from one task to the next, and every constructor sets the static callBackUrl before
 * getJSONfromURL reads it.
 */
package com.briveza.restarea.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.briveza.restarea.MainActivity;
import com.briveza.restarea.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationData extends AsyncTask<Integer, Integer, List <OverlayItem>> {
	private MyMapView mView;
	private MarkerItemizedOverlay overlay;
	private List<OverlayItem> siteslist;
	private MainActivity activity;
	private ProgressBar activityBar;
	/**
	 * Set by every constructor; getJSONfromURL is static and reads it, so a task must be
	 * constructed before that call.
	 */
	private static String callBackUrl;
	/**
	 * Overlay currently on the map, shared across tasks so a newer task can remove the older one's
	 * markers.
	 */
	private static MarkerItemizedOverlay shown;
	
	public GetLocationData(MyMapView inview, Context mycontext,
			Drawable defaultMarker) {
		mView=inview;
		overlay= new MarkerItemizedOverlay(defaultMarker, mycontext);
		callBackUrl = mycontext.getResources().getString(R.string.call_back_url);
		// The context must be a MainActivity, or the cast throws; networkAlert and the progress
		// bar lookup depend on it.
		activity=(MainActivity)mycontext;
		activityBar=(ProgressBar)activity.findViewById(R.id.marker_progress);
	}
	protected void onPreExecute(){
		activityBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected List<OverlayItem> doInBackground(Integer... bounds) {
		// bounds: min lng, min lat, max lng, max lat
		JSONArray jres;
		try {
			jres=getJSONfromURL(bounds[0],bounds[1],bounds[2],bounds[3]);
		}	
	
		catch (Exception e){
			// doInBackground runs off the UI thread, so the alert is posted to the UI thread; the
			// empty list then leaves the current markers untouched in onPostExecute.
			activity.runOnUiThread(new Runnable(){
				@Override
		           public void run(){
		               activity.networkAlert();
		           }
		       });
			
			siteslist=new ArrayList<OverlayItem>();
			return siteslist;
			}
		siteslist=convertToItemizedOverlay(jres);
		return siteslist;
	}
	
	
	//change JSON table to List<OverlayItem>  table
    private List<OverlayItem> convertToItemizedOverlay(JSONArray objectarr) {
		List<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();
		if (objectarr == null) {
			return overlayItemList;
		}
		SiteOverlayItem sitesitem;
		Double lat=0.0,lng=0.0;
		String name ,facility;
		for(int i = 0; i < objectarr.length();i++)	{
			GeoPoint point;
			try {
				JSONObject data=objectarr.getJSONObject(i);
				lat = data.getDouble("lat");
				lng = data.getDouble("lng");
				name = data.getString("name");
				facility = data.getString("facility");
			} catch (JSONException e) { 
				// A missing or mistyped field ends the loop, keeping the items parsed before it
				// and dropping the rest.
				break;
			}
			// Degrees become integer microdegrees, e.g. lat 35.5 gives 35500000.
			point = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
			sitesitem= new SiteOverlayItem(point, name,facility);
			overlayItemList.add(sitesitem);
		}
		return overlayItemList;
	}

    //マーカーの追加
    protected void onPostExecute(List<OverlayItem> result){
    	activityBar.setVisibility(View.GONE);
    	// siteslist is the same list that arrives as result. The overlay replaces the last one on
    	// the map only when it has items.
    	if (!siteslist.isEmpty()) {
	    	mView.getOverlays().remove(shown);
	    	shown=overlay;
	    	for(OverlayItem p : siteslist){
	    		overlay.addOverlay((SiteOverlayItem)p);
	    	}
	    	mView.getOverlays().add(overlay);
	    }
	     mView.postInvalidate();
    }
    

    
    static public JSONArray getJSONfromURL(int minlng, int minlat, int maxlng, int maxlat) throws Exception
    {
    	                                       
        // Bounds are in microdegrees, e.g.
        // ?minlat=34500000&maxlat=36500000&minlng=138000000&maxlng=140000000 for a 2-degree box
        // centred on 35.5, 139.
        StringBuilder lURL = new StringBuilder(String.valueOf(callBackUrl));
 		lURL.append( "?" );
        lURL.append( "minlat=" ).append( minlat );
        lURL.append( "&maxlat=" ).append( maxlat );
        lURL.append( "&minlng=" ).append( minlng );
        lURL.append( "&maxlng=" ).append( maxlng );
        InputStream is = null;
        String result = "";
        JSONArray jArray = null;
        //http Get
        try{
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(lURL.toString());
                HttpResponse response = httpclient.execute(httpget); 
                HttpEntity entity = response.getEntity();
                is = entity.getContent();

        }catch(Exception e){
        	// Connection and read errors propagate to doInBackground, which shows the network
        	// alert.
        	throw e;
        }
        
        //convert response to string
        
        try{
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                }
                is.close();
                result=sb.toString();
        }catch(Exception e){
        	throw e;
        }

        // A body that is not JSON gives null, which becomes an empty marker list.
        try{
                jArray = new JSONArray(result);
        }catch(JSONException e){
        }

        return jArray;

    }
}
