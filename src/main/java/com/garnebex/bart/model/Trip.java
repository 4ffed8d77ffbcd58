/*
 * A trip links origin and destination stations, their times and the operating agency.
 */
package com.garnebex.bart.model;

import java.util.Date;

public interface Trip<T extends Station> {

	public Date getOriginDate();
	public Date getDestinationDate();
	public T getOriginStation();
	public T getDestinationStation();
	public Agency getAgency();
}
