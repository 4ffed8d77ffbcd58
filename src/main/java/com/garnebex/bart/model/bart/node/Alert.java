/*
 * Builds a service alert from an XML node, reading its type and description as text and its posted
 * and expiry times as dates. A time that fails to parse is logged and left null, so later readers
 * must allow for missing dates. Only the type decides whether the alert counts as valid.
 */
package com.garnebex.bart.model.bart.node;

import com.garnebex.bart.util.DateTimeUtils;
import com.garnebex.bart.util.XmlDom;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Alert {
  private String mType;
  private String mMessage;
  private Date mPostedDate;
  private Date mExpirationDate;

  public Alert(XmlDom xml) {
    mType = xml.text("type");
    mMessage = xml.text("description");

    // English locale so that day and month names and the AM/PM marker parse the same whatever the
    // device language; the pattern expects a weekday, month name, day, year, 12-hour time, marker
    // and zone.
    DateFormat df = new SimpleDateFormat("EEE MMM dd yyyy h:mm aa z", Locale.ENGLISH);
    try {
      // On a ParseException the stack trace is printed and the field stays null; the expiry parse
      // below still runs.
      mPostedDate = df.parse(xml.text("posted"));
    } catch (ParseException e) {
      e.printStackTrace();
    }

    try {
      mExpirationDate = df.parse(xml.text("expires"));
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  public String getType() {
    return mType;
  }

  public void setType(String type) {
    mType = type;
  }

  public String getMessage() {
    return mMessage;
  }

  public void setMessage(String message) {
    mMessage = message;
  }

  public Date getPostedDate() {
    return mPostedDate;
  }

  /**
   * Returns null instead of calling the formatter when no posted date was parsed.
   */
  public String getPostedDateString() {
    return getPostedDate() == null ? null : DateTimeUtils.getUntilString(getPostedDate());
  }

  public void setPostedDate(Date postedDate) {
    mPostedDate = postedDate;
  }

  public Date getExpirationDate() {
    return mExpirationDate;
  }

  public void setExpirationDate(Date expirationDate) {
    mExpirationDate = expirationDate;
  }

  /**
   * A missing message or unparsed dates do not make an alert invalid; only a null type does.
   */
  public boolean isValid() {
    return mType != null;
  }

  @Override
  public String toString() {
    return "Alert{" + "mType='" + mType + '\'' + ", mMessage='" + mMessage + '\'' + '}';
  }
}
