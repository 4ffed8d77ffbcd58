/*
 * Groups real-time departure estimates for one destination station read from an etd XML node. Each
 * new estimate is merged into the first earlier estimate with the same color and bike flag, so the
 * estimate list holds one entry per group and the rest hang off it as siblings. A static helper
 * parses a full response into a list of these.
 */
package com.garnebex.bart.model.bart.node;

import com.garnebex.bart.http.RequestUtils;
import com.garnebex.bart.model.bart.BartStations;
import com.garnebex.bart.util.XmlDom;

import java.util.ArrayList;
import java.util.List;

public class Departure implements Comparable<Departure> {
  private BartStation mDestination;
  private List<DepartureEstimate> mEstimates;

  public Departure() {}

  public Departure(XmlDom xml) {
    setDestination(BartStations.getInstance().getStation(xml.text("abbreviation")));

    List<XmlDom> estimates = xml.children("estimate");

    mEstimates = new ArrayList<DepartureEstimate>();
    // Example: estimates of 2 min red, 8 min red and 15 min blue leave two entries, the 2-minute
    // red one holding the 8-minute one as a sibling, and the 15-minute blue one.
    for (XmlDom estimateObject : estimates) {
      DepartureEstimate estimate = new DepartureEstimate(estimateObject);
      boolean grouped = false;
      for (DepartureEstimate checkEstimate : mEstimates) {
        if (checkEstimate.canGroup(estimate)) {
          checkEstimate.group(estimate);
          grouped = true;
          break;
        }
      }

      if (!grouped) {
        mEstimates.add(estimate);
      }
    }
  }

  public BartStation getDestination() {
    return mDestination;
  }

  public void setDestination(BartStation destination) {
    mDestination = destination;
  }

  public List<DepartureEstimate> getEstimates() {
    return mEstimates;
  }

  public void setEstimates(List<DepartureEstimate> estimates) {
    mEstimates = estimates;
  }

  @Override
  public String toString() {
    return "Departure [mDestination=" + mDestination + ", mEstimates=" + mEstimates + "]";
  }

  public static List<Departure> parseDepartures(String xml) {
    XmlDom parseDom = RequestUtils.parseDom(xml);

    // Null marks an unparseable response; an empty list means it parsed but held no etd tags.
    List<Departure> departures = parseDom == null ? null : new ArrayList<Departure>();
    List<XmlDom> departureObjects;
    if (parseDom != null) {
      departureObjects = parseDom.tags("etd");
      if (departureObjects != null) {
        for (XmlDom departureObject : departureObjects) {
          departures.add(new Departure(departureObject));
        }
      }
    }

    return departures;
  }

  /**
   * Orders by the first estimate's departure time, so both departures must hold at least one
   * estimate or get(0) throws.
   */
  @Override
  public int compareTo(Departure departure) {
    return getEstimates().get(0).getDepartureTime().compareTo(departure.getEstimates().get(0).getDepartureTime());
  }
}
