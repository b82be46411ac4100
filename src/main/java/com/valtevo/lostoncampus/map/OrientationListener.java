package com.valtevo.lostoncampus.map;

/**
 * Receives the heading in degrees after any target offset; it can be negative.
 */
public interface OrientationListener {
	// This here will just let us know when the heading has changed
	public void onHeadingChanged(float azimuth);



}
