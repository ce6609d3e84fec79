/*
 * Map overlay that draws site markers and opens a detail dialog when one is tapped, with an option
 * to start directions. Items are kept in mOverlays, and ItemizedOverlay reads them back through
 * size and createItem after each populate call. onTap inflates the dialog layout and fills the
 * name and facility from the tapped SiteOverlayItem. Its Direction button hands the point and name
 * to showDirections, which launches the Google Maps app with a directions URL.
 */
package com.briveza.restarea.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.briveza.restarea.R;

import java.util.ArrayList;

public class MarkerItemizedOverlay extends ItemizedOverlay<SiteOverlayItem> {
    private ArrayList<SiteOverlayItem> mOverlays = new ArrayList<SiteOverlayItem>();
    Context mContext;
    
    public MarkerItemizedOverlay(Drawable defaultMarker, Context context){
        // boundCenterBottom anchors the bottom centre of the marker image on the site's point.
        super(boundCenterBottom(defaultMarker));
        mContext = context;
    }
    
    public void addOverlay(SiteOverlayItem overlay) {
    	// This function is called in Postexecute, so I need unique
    	if (!mOverlays.contains(overlay)){
         mOverlays.add(overlay);
         populate();
    	}
    }
    
    @Override
    protected SiteOverlayItem createItem(int i) {
          return mOverlays.get(i);
    }

    @Override
    public int size() {
          return mOverlays.size();
    }
    
    @Override
    protected boolean onTap(int index) {
    	
        SiteOverlayItem item = mOverlays.get(index);
        
        //AlertDialogにLayoutのViewを与える
        Activity activity=(Activity)mContext;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog, (ViewGroup)activity.findViewById(R.id.camp_layout));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);
        TextView sitenametext=(TextView)layout.findViewById(R.id.name);
        sitenametext.setText(item.getName());
        TextView featurelabel=(TextView)layout.findViewById(R.id.fealabel);
        TextView featuretext=(TextView)layout.findViewById(R.id.feature);
        String facility=item.getFacility();
        // Facility strings shorter than two characters, including empty ones, hide both the label
        // and the text.
        if (facility.length()<2){
        	featurelabel.setVisibility(View.GONE);
        	featuretext.setVisibility(View.GONE);
        }else {
        	featuretext.setText(item.getFacility());
        }
       
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                      }
                    });
        builder.setPositiveButton("Direction", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {      
                	showDirections(mOverlays.get(index).getPoint(),mOverlays.get(index).getName());
                }
        });
       	builder.setInverseBackgroundForced(true); 
                	
        builder.show();
        return true;
      }
    
    public void showDirections(GeoPoint dst, String name) {
    	String dststr;
		// Example: point 35500000, 139000000 with name "Rest A" gives the destination 35.5,139.0+
		// (Rest%20A).
		dststr = String.valueOf((float)dst.getLatitudeE6() / 1000000)+',';        	   
		dststr = dststr+String.valueOf((float)dst.getLongitudeE6() / 1000000);
   
		dststr =dststr+"+ ("+Uri.encode(name)+")";

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
            Uri.parse("http://maps.google.com/maps?f=d&daddr="+dststr));
        // Pinning the component sends the intent straight to the Google Maps activity instead of
        // to any handler for the URL.
        intent.setComponent(new ComponentName("com.google.android.apps.maps",
            "com.google.android.maps.MapsActivity"));
        mContext.startActivity(intent);
    	}
}
