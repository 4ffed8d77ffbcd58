/*
 * Represents a ride on one Caltrain train from an origin stop to a destination stop, exposed
 * through the generic Trip interface so callers see stations and dates without handling stop
 * objects. The station and date accessors delegate to the stored CaltrainStop objects, so origin
 * and destination must be set before they are called. Fields carry Gson names, so a segment can
 * come from deserialization or from the chained setters. Equality and hashing combine origin,
 * destination and train.
 */
package com.garnebex.bart.model.caltrain.node;

import com.garnebex.bart.model.Agency;
import com.garnebex.bart.model.Trip;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.Date;

public class CaltrainSegment implements Trip<CaltrainStation> {
    /**
     * Orders segments by origin stop time, earliest first; a null origin or null time throws
     * NullPointerException.
     */
    public static Comparator<CaltrainSegment> ORIGIN_COMPARATOR = new Comparator<CaltrainSegment>() {
        @Override
        public int compare(CaltrainSegment lhs, CaltrainSegment rhs) {
            return lhs.getOrigin().getTime().compareTo(rhs.getOrigin().getTime());
        }
    };

    @SerializedName("origin")
    CaltrainStop mOrigin;

    @SerializedName("destination")
    CaltrainStop mDestination;

    @SerializedName("train")
    CaltrainTrain mTrain;

    public CaltrainStop getOrigin() {
        return mOrigin;
    }

    /**
     * Each setter returns this, so a segment can be built in one expression, e.g. new
     * CaltrainSegment().setOrigin(a).setDestination(b).setTrain(t).
     */
    public CaltrainSegment setOrigin(CaltrainStop origin) {
        mOrigin = origin;
        return this;
    }

    public CaltrainStop getDestination() {
        return mDestination;
    }

    public CaltrainSegment setDestination(CaltrainStop destination) {
        mDestination = destination;
        return this;
    }

    public CaltrainTrain getTrain() {
        return mTrain;
    }

    public CaltrainSegment setTrain(CaltrainTrain train) {
        mTrain = train;
        return this;
    }

    @Override
    public String toString() {
        // The train is left out of this text even though it takes part in equality.
        return "Segment{" +
                "mOrigin=" + mOrigin +
                ", mDestination=" + mDestination +
                '}';
    }

    @Override
    public CaltrainStation getOriginStation() {
        // The station may be looked up lazily by CaltrainStop.getStation on this first access.
        return getOrigin().getStation();
    }

    @Override
    public Date getOriginDate() {
        return getOrigin().getTime();
    }

    @Override
    public CaltrainStation getDestinationStation() {
        return getDestination().getStation();
    }

    @Override
    public Date getDestinationDate() {
        return getDestination().getTime();
    }

    @Override
    public Agency getAgency() {
        return Agency.CALTRAIN;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CaltrainSegment that = (CaltrainSegment) o;

        // All three fields are dereferenced without null checks, so equals and hashCode require
        // origin, destination and train to be set.
        if (!mDestination.equals(that.mDestination)) return false;
        if (!mOrigin.equals(that.mOrigin)) return false;
        if (!mTrain.equals(that.mTrain)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mOrigin.hashCode();
        result = 31 * result + mDestination.hashCode();
        result = 31 * result + mTrain.hashCode();
        return result;
    }
}
