/*
 * Holds a single predicted departure, turning a minutes-from-now value into an absolute time when
 * parsed. Estimates that share a color and bike flag can be joined into a group, where one
 * estimate keeps the others as siblings and can list them all by time. Text is built for display
 * relative to the current clock, so the same object reads differently as time passes.
 */
package com.garnebex.bart.model.bart.node;

import android.graphics.Color;

import com.garnebex.bart.R;
import com.garnebex.bart.SuperApplication;
import com.garnebex.bart.util.DateTimeUtils;
import com.garnebex.bart.util.XmlDom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DepartureEstimate implements Comparable<DepartureEstimate> {
  private Date mDepartureTime;
  private int mColor;
  private boolean mBikesAllowed;

  private List<DepartureEstimate> mSiblings;

  public DepartureEstimate() {}

  public DepartureEstimate(XmlDom xml) {
    int departureMinutes = 0;
    try {
      // Non-numeric minute text is logged and leaves departureMinutes at 0, which makes the
      // estimate count as leaving now.
      departureMinutes = Integer.parseInt(xml.text("minutes"));
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }

    // The long literal keeps the multiplication in long arithmetic; e.g. 5 minutes adds 300000 ms
    // to the current time.
    long departureTime = System.currentTimeMillis() + (departureMinutes * 60 * 1000L);
    setDepartureTime(new Date(departureTime));
    setColor(Color.parseColor(xml.text("hexcolor")));

    setBikesAllowed(xml.text("bikeflag").equals("1"));
  }

  public Date getDepartureTime() {
    return mDepartureTime;
  }

  public void setDepartureTime(Date departureTime) {
    mDepartureTime = departureTime;
  }

  public String getDepartureString() {
    // Less than 60 seconds ahead, including times already past, shows the localized "now" string;
    // otherwise the time until departure comes from DateTimeUtils at second precision.
    return getDepartureTime().getTime() - System.currentTimeMillis() < 60 * 1000L ? SuperApplication.getContext().getString(R.string.now) : DateTimeUtils.getUntilString(getDepartureTime(),
        Calendar.SECOND);
  }

  public int getColor() {
    return mColor;
  }

  public void setColor(int color) {
    mColor = color;
  }

  public boolean isBikesAllowed() {
    return mBikesAllowed;
  }

  public void setBikesAllowed(boolean bikesAllowed) {
    mBikesAllowed = bikesAllowed;
  }

  @Override
  public String toString() {
    return "DepartureEstimate [mDepartureTime=" + mDepartureTime + ", mColor=" + mColor + ", mBikesAllowed=" + mBikesAllowed + "]";
  }

  /**
   * Grouping needs the same line color and the same bike flag; departure time is ignored.
   */
  public boolean canGroup(DepartureEstimate estimate) {
    return (getColor() == estimate.getColor()) && (isBikesAllowed() == estimate.isBikesAllowed());
  }

  public void group(DepartureEstimate estimate) {
    // contains relies on equals, which this class does not override, so it stops only the same
    // instance being added twice.
    if (!getSiblings().contains(estimate)) {
      getSiblings().add(estimate);
    }
  }

  /**
   * Copies the siblings, adds this estimate and sorts by departure time, so the result is never
   * empty and the stored sibling list is left unchanged.
   */
  public List<DepartureEstimate> getGroup() {
    ArrayList<DepartureEstimate> group = new ArrayList<DepartureEstimate>(getSiblings());
    group.add(this);
    Collections.sort(group);
    return group;
  }

  public String getGroupString() {
    StringBuilder builder = new StringBuilder();
    List<DepartureEstimate> group = getGroup();
    for (DepartureEstimate estimate : group) {
      builder.append(estimate.getDepartureString());
      // indexOf finds the first element equal to this one, which here means the same instance, so
      // a separator goes after every entry but the last, e.g. two estimates give "A, B".
      if (group.indexOf(estimate) != group.size() - 1) {
        builder.append(", ");
      }
    }

    return builder.toString();
  }

  private List<DepartureEstimate> getSiblings() {
    if (mSiblings == null) {
      mSiblings = new ArrayList<DepartureEstimate>();
    }
    return mSiblings;
  }

  @Override
  public int compareTo(DepartureEstimate another) {
    return getDepartureTime().compareTo(another.getDepartureTime());
  }
}
