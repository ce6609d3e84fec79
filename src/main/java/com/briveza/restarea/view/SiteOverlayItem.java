/*
 * Marker item that carries a site's name and facility text alongside its point, leaving the base
 * title and snippet empty.
 */
package com.briveza.restarea.view;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class SiteOverlayItem extends OverlayItem{
	private String name,facility;
	public SiteOverlayItem(GeoPoint point, String name,String facility) {
		super(point, "", "");
		this.name=name;
		this.facility=facility;
	}
	public String getName(){return name;}
	public String getFacility(){return facility;}

}
