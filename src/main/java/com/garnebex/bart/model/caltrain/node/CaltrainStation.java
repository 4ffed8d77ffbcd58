/*
 * Holds one station read from a split data line: id, name, address, coordinates and fare zone.
 * Name and coordinates are exposed through the Station interface. After construction the getters
 * and setters give plain field access. Equality and hashing cover every field, and only the
 * address is treated as nullable.
 */
package com.garnebex.bart.model.caltrain.node;

import com.garnebex.bart.model.Station;

public class CaltrainStation implements Station {
    private String mId;
    private String mName;
    private String mAddress;
    private double mLatitude;
    private double mLongitude;
    private int mZone;

    /**
     * Columns are read by position 0 to 5. Fewer than six elements throws
     * ArrayIndexOutOfBoundsException, and non-numeric coordinate or zone text throws
     * NumberFormatException. E.g. {"s1","Name","Addr","37.4","-122.1","2"} gives latitude 37.4,
     * longitude -122.1 and zone 2.
     */
    public CaltrainStation(String[] dataline) {
        mId = dataline[0];
        mName = dataline[1];
        mAddress = dataline[2];
        mLatitude = Double.parseDouble(dataline[3]);
        mLongitude = Double.parseDouble(dataline[4]);
        mZone = Integer.parseInt(dataline[5]);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public int getZone() {
        return mZone;
    }

    public void setZone(int zone) {
        mZone = zone;
    }

    @Override
    public String toString() {
        return "Station{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mAddress='" + mAddress + '\'' +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mZone=" + mZone +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CaltrainStation that = (CaltrainStation) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees
        // with the bit-based hashing below.
        if (Double.compare(that.mLatitude, mLatitude) != 0) return false;
        if (Double.compare(that.mLongitude, mLongitude) != 0) return false;
        if (mZone != that.mZone) return false;
        if (mAddress != null ? !mAddress.equals(that.mAddress) : that.mAddress != null) return false;
        // Id and name are compared without null checks, so both must be non-null here and in
        // hashCode; address may be null.
        if (!mId.equals(that.mId)) return false;
        if (!mName.equals(that.mName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mId.hashCode();
        result = 31 * result + mName.hashCode();
        result = 31 * result + (mAddress != null ? mAddress.hashCode() : 0);
        long temp;
        // Folds the 64 bits of each double into an int by XOR of the high and low halves, as
        // Double.hashCode does.
        temp = Double.doubleToLongBits(mLatitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + mZone;
        return result;
    }
}
