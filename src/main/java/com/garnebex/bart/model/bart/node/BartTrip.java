/*
 * Models a journey between two stations read from a trip XML node, storing dates and times as
 * trimmed strings and turning them into Date values only when asked. Stations are resolved by code
 * through the shared BartStations instance. The same constructor parses each leg through the
 * BartTripLeg subclass, and shouldHaveLegs stops a leg from reading nested legs. Equality and
 * hashing use fare, stations and date/time strings but not legs.
 */
package com.garnebex.bart.model.bart.node;

import android.text.TextUtils;

import com.garnebex.bart.model.Agency;
import com.garnebex.bart.model.Trip;
import com.garnebex.bart.model.bart.BartStations;
import com.garnebex.bart.util.CollectionUtils;
import com.garnebex.bart.util.XmlDom;
import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class BartTrip implements Trip<BartStation> {
  /**
   * If the XML cannot be parsed the SAXException is logged and an empty trip comes back: null
   * stations and strings, fare 0.
   */
  public static BartTrip from(String xmlString) {
    BartTrip trip = new BartTrip();
    try {
      trip = new BartTrip(new XmlDom(xmlString));
    } catch (SAXException e) {
      e.printStackTrace();
    }

    return trip;
  }

  @SerializedName("legs")
  ArrayList<BartTripLeg> mLegs;
  @SerializedName("fare")
  double mFare;
  @SerializedName("destination_time")
  String mDestinationTime;
  @SerializedName("destination_date")
  String mDestinationDate;
  @SerializedName("destination_station")
  BartStation mDestination;
  @SerializedName("origin_time")
  String mOriginTime;
  @SerializedName("origin_date")
  String mOriginDate;
  @SerializedName("origin_station")
  BartStation mOrigin;

  public BartTrip() {}

  public BartTrip(BartStation origin, BartStation destination) {
    mOrigin = origin;
    mDestination = destination;
  }

  public BartTrip(XmlDom xml) {
    // A station code the registry does not know yields whatever getStation returns for it; the
    // legs loop below keeps only legs whose two stations are non-null.
    setOrigin(BartStations.getInstance().getStation(xml.attr("origin")));
    setOriginDate(xml.attr("origTimeDate"));
    setOriginTime(xml.attr("origTimeMin"));

    setDestination(BartStations.getInstance().getStation(xml.attr("destination")));
    setDestinationDate(xml.attr("destTimeDate"));
    setDestinationTime(xml.attr("destTimeMin"));

    String fareString = xml.attr("fare");
    // Leaves the fare at 0 when the attribute is missing or empty.
    if (!TextUtils.isEmpty(fareString)) {
      setFare(Double.parseDouble(fareString));
    }

    List<XmlDom> legs = xml.tags("leg");
    // shouldHaveLegs is called from this constructor, so the BartTripLeg override answers false
    // while a leg is being built; without it each leg would look for leg tags of its own.
    if ((shouldHaveLegs()) && (!CollectionUtils.isEmpty(legs))) {
      mLegs = new ArrayList<BartTripLeg>(legs.size());
      for (XmlDom legObject : legs) {
        BartTripLeg leg = new BartTripLeg(legObject);
        // Legs without both stations are dropped, so mLegs can be shorter than the number of leg
        // tags, or empty.
        if (leg.isValid()) {
          mLegs.add(leg);
        }
      }
    }
  }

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
    BartTrip other = (BartTrip) obj;
    // Fares are compared by bit pattern, as Double.equals does, so 0.0 and -0.0 differ and NaN
    // equals NaN.
    if (Double.doubleToLongBits(mFare) != Double.doubleToLongBits(other.mFare)) {
      return false;
    }
    if (mDestination == null) {
      if (other.mDestination != null) {
        return false;
      }
    } else if (!mDestination.equals(other.mDestination)) {
      return false;
    }
    if (mDestinationDate == null) {
      if (other.mDestinationDate != null) {
        return false;
      }
    } else if (!mDestinationDate.equals(other.mDestinationDate)) {
      return false;
    }
    if (mDestinationTime == null) {
      if (other.mDestinationTime != null) {
        return false;
      }
    } else if (!mDestinationTime.equals(other.mDestinationTime)) {
      return false;
    }
    if (mOrigin == null) {
      if (other.mOrigin != null) {
        return false;
      }
    } else if (!mOrigin.equals(other.mOrigin)) {
      return false;
    }
    if (mOriginDate == null) {
      if (other.mOriginDate != null) {
        return false;
      }
    } else if (!mOriginDate.equals(other.mOriginDate)) {
      return false;
    }
    if (mOriginTime == null) {
      if (other.mOriginTime != null) {
        return false;
      }
    } else if (!mOriginTime.equals(other.mOriginTime)) {
      return false;
    }
    return true;
  }

  @Override
  public BartStation getDestinationStation() {
    return mDestination;
  }

  @Override
  public Date getDestinationDate() {
    // Combines the date and time strings; see parseDate for what comes back when they do not
    // parse.
    return parseDate(getDestinationDateString(), getDestinationTimeString());
  }

  public String getDestinationDateString() {
    return mDestinationDate;
  }

  public String getDestinationTimeString() {
    return mDestinationTime;
  }

  public double getFare() {
    return mFare;
  }

  /**
   * Formats with the US currency symbol and two decimals, e.g. 3.15 becomes "$3.15".
   */
  public String getFareString() {
    return NumberFormat.getCurrencyInstance(Locale.US).format(mFare);
  }

  /**
   * Created lazily so callers never see null, including for trips whose legs were never parsed.
   */
  public ArrayList<BartTripLeg> getLegs() {
    if (mLegs == null) {
      mLegs = new ArrayList<BartTripLeg>();
    }

    return mLegs;
  }

  @Override
  public BartStation getOriginStation() {
    return mOrigin;
  }

  @Override
  public Date getOriginDate() {
    return parseDate(getOriginDateString(), getOriginTimeString());
  }

  public String getOriginDateString() {
    return mOriginDate;
  }

  public String getOriginTimeString() {
    return mOriginTime;
  }

  /**
   * Doubles the one-way fare before formatting, e.g. 3.15 gives "$6.30".
   */
  public String getRoundTripFare() {
    return NumberFormat.getCurrencyInstance(Locale.US).format(mFare * 2);
  }

  /**
   * Hashes the same seven fields equals compares, folding the fare's 64 bits into an int with XOR
   * of its high and low halves.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    long temp;
    temp = Double.doubleToLongBits(mFare);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + ((mDestination == null) ? 0 : mDestination.hashCode());
    result = prime * result + ((mDestinationDate == null) ? 0 : mDestinationDate.hashCode());
    result = prime * result + ((mDestinationTime == null) ? 0 : mDestinationTime.hashCode());
    result = prime * result + ((mOrigin == null) ? 0 : mOrigin.hashCode());
    result = prime * result + ((mOriginDate == null) ? 0 : mOriginDate.hashCode());
    result = prime * result + ((mOriginTime == null) ? 0 : mOriginTime.hashCode());
    return result;
  }

  /**
   * True only if every leg allows bikes; a trip with no legs returns true.
   */
  public boolean isBikesAllowed() {
    for (BartTripLeg leg : getLegs()) {
      if (!leg.isBikesAllowed()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Joins date and time with a space and parses them with the pattern MM/dd/yyyy h:mm a. On a
   * ParseException the trace is printed and the current time is returned, so callers cannot tell a
   * failed parse from a real time.
   */
  private Date parseDate(String dateString, String timeString) {
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
    Date date = new Date();
    try {
      date = format.parse(dateString + " " + timeString);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return date;
  }

  public void setDestination(BartStation destination) {
    mDestination = destination;
  }

  public void setDestinationDate(String destinationDate) {
    // StringUtils.trim removes surrounding whitespace and passes null through unchanged; the other
    // date and time setters do the same.
    mDestinationDate = StringUtils.trim(destinationDate);
  }

  public void setDestinationTime(String destinationTime) {
    mDestinationTime = StringUtils.trim(destinationTime);
  }

  public void setFare(double fare) {
    mFare = fare;
  }

  public void setOrigin(BartStation origin) {
    mOrigin = origin;
  }

  public void setOriginDate(String originDate) {
    mOriginDate = StringUtils.trim(originDate);
  }

  public void setOriginTime(String originTime) {
    mOriginTime = StringUtils.trim(originTime);
  }

  /**
   * Hook that lets a subclass skip leg parsing; it runs during the superclass constructor, before
   * subclass fields are set.
   */
  protected boolean shouldHaveLegs() {
    return true;
  }

  @Override
  public Agency getAgency() {
    return Agency.BART;
  }

  @Override
  public String toString() {
    return "BartTrip{"
        + "mLegs="
        + mLegs
        + ", mFare="
        + mFare
        + ", mDestinationTime='"
        + mDestinationTime
        + '\''
        + ", mDestinationDate='"
        + mDestinationDate
        + '\''
        + ", mDestination="
        + mDestination
        + ", mOriginTime='"
        + mOriginTime
        + '\''
        + ", mOriginDate='"
        + mOriginDate
        + '\''
        + ", mOrigin="
        + mOrigin
        + '}';
  }
}
