package com.garnebex.bart.bus.events;

/**
 * Fired when BART departures are updated.
 */
public class DeparturesUpdatedEvent {
}
