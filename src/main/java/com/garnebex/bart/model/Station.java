/*
 * A station exposes a name and a latitude and longitude.
 */
package com.garnebex.bart.model;

public interface Station {

	public static final String MILLBRAE = "Millbrae";
	
	public String getName();
	public double getLatitude();
	public double getLongitude();
}
