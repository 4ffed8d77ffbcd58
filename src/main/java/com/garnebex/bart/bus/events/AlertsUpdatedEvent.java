package com.garnebex.bart.bus.events;

/**
 * Fired when BART alerts are updated.
 */
public class AlertsUpdatedEvent {
}
