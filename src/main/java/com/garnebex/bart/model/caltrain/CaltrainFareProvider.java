/*
 * Works out a Caltrain fare from the number of zones between a segment's two stations and formats
 * it as US dollars.
 */
package com.garnebex.bart.model.caltrain;

import com.garnebex.bart.model.caltrain.node.CaltrainSegment;
import com.garnebex.bart.model.caltrain.node.CaltrainStation;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Caltrain fare is a function of zone traveled.
 */
public class CaltrainFareProvider
{
    private static final double[] sFares = new double[] {3, 5, 7, 9, 11, 13};

    public static String getFareString(CaltrainSegment segment)
    {
        CaltrainStation origin = segment.getOrigin().getStation();
        CaltrainStation destination = segment.getDestination().getStation();
        // The index is the absolute zone difference, so direction doesn't matter: zone 1 to zone 3
        // gives index 2, which is $7.00, and a trip within one zone costs $3.00.
        double fare = sFares[Math.abs(destination.getZone() - origin.getZone())];
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);

        return currencyFormat.format(fare);
    }
}
