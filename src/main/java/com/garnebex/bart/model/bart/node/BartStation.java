/*
 * Holds one station read from an XML node: name, abbreviation and GTFS coordinates. Identity rests
 * on the abbreviation alone, so two instances with the same code compare equal and hash alike even
 * when names or coordinates differ, which lets trips and lists match stations looked up
 * separately.
 */
package com.garnebex.bart.model.bart.node;

import com.garnebex.bart.model.Station;
import com.garnebex.bart.util.XmlDom;
import com.google.gson.annotations.SerializedName;

public class BartStation implements Station {
  @SerializedName("name")
  String mName;
  @SerializedName("abbreviation")
  String mAbbreviation;
  @SerializedName("lat")
  double mLatitude;
  @SerializedName("lon")
  double mLongitude;

  public BartStation(XmlDom xml) {
    mName = xml.text("name");
    mAbbreviation = xml.text("abbr");
    // Double.parseDouble throws on non-numeric text, and the exception leaves the constructor.
    mLatitude = Double.parseDouble(xml.text("gtfs_latitude"));
    mLongitude = Double.parseDouble(xml.text("gtfs_longitude"));
  }

  /**
   * Only the abbreviation is compared; a null abbreviation equals only another null abbreviation.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    BartStation other = (BartStation) obj;
    if (mAbbreviation == null) {
      if (other.mAbbreviation != null) {
        return false;
      }
    } else if (!mAbbreviation.equals(other.mAbbreviation)) {
      return false;
    }
    return true;
  }

  public String getAbbreviation() {
    return mAbbreviation;
  }

  @Override
  public double getLatitude() {
    return mLatitude;
  }

  @Override
  public double getLongitude() {
    return mLongitude;
  }

  @Override
  public String getName() {
    return mName;
  }

  /**
   * Uses the same single field as equals: 31 plus the abbreviation's hash, or just 31 when it is
   * null.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mAbbreviation == null) ? 0 : mAbbreviation.hashCode());
    return result;
  }

  public void setAbbreviation(String abbreviation) {
    mAbbreviation = abbreviation;
  }

  public void setLatitude(double latitude) {
    mLatitude = latitude;
  }

  public void setLongitude(double longitude) {
    mLongitude = longitude;
  }

  public void setName(String name) {
    mName = name;
  }

  @Override
  public String toString() {
    return "Station [mName=" + mName + ", mAbbreviation=" + mAbbreviation + ", mLatitude=" + mLatitude + ", mLongitude=" + mLongitude + "]";
  }
}
