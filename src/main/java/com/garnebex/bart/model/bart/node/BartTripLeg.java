/*
 * Represents one segment of a trip, reusing the trip parser for stations, times and fare, then
 * adding the bike flag and the route for that segment. It turns off nested leg parsing and uses
 * its own bike flag in place of the trip's leg scan.
 */
package com.garnebex.bart.model.bart.node;

import com.garnebex.bart.model.bart.BartRoutes;
import com.garnebex.bart.util.XmlDom;
import com.google.gson.annotations.SerializedName;

public class BartTripLeg extends BartTrip {
  @SerializedName("bikes_allowed")
  boolean mBikesAllowed;
  @SerializedName("route")
  BartRoute mRoute;

  public BartTripLeg(XmlDom xml) {
    super(xml);

    // Only the exact text "1" means bikes are allowed; any other value sets false.
    setBikesAllowed(xml.attr("bikeflag").equals("1"));
    setRoute(BartRoutes.getRoute(xml.attr("line")));
  }

  public BartRoute getRoute() {
    return mRoute;
  }

  @Override
  public boolean isBikesAllowed() {
    return mBikesAllowed;
  }

  public void setBikesAllowed(boolean bikesAllowed) {
    mBikesAllowed = bikesAllowed;
  }

  public void setRoute(BartRoute route) {
    mRoute = route;
  }

  @Override
  protected boolean shouldHaveLegs() {
    return false;
  }

  /**
   * Used by the parent trip to drop legs whose origin or destination station could not be
   * resolved.
   */
  public boolean isValid() {
    return (getOriginStation() != null) && (getDestinationStation() != null);
  }
}
