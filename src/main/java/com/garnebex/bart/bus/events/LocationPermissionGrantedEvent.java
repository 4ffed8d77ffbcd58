package com.garnebex.bart.bus.events;

/**
 * Fired when the user grants app location permissions.
 */
public class LocationPermissionGrantedEvent {
}
