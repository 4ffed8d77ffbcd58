/*
 * Carries no data; its type alone is what subscribers react to.
 */
package com.garnebex.bart.bus.events;

public class StationSearchCancelEvent {
}
