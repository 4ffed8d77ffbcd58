/*
 * Holds one transit line read from an XML node: display name, id, numeric number and an ARGB
 * color. The Gson names set the JSON keys these fields use when serialized.
 */
package com.garnebex.bart.model.bart.node;

import android.graphics.Color;

import com.garnebex.bart.util.XmlDom;
import com.google.gson.annotations.SerializedName;

public class BartRoute {
  @SerializedName("name")
  String mName;
  @SerializedName("id")
  String mId;
  @SerializedName("number")
  int mNumber;
  @SerializedName("color")
  int mColor;

  public BartRoute(XmlDom xml) {
    mName = xml.text("name");
    mId = xml.text("routeID");
    // Throws NumberFormatException if the number text is not an integer; nothing here catches it.
    mNumber = Integer.parseInt(xml.text("number"));
    // Color.parseColor turns a color string such as "#RRGGBB" into a packed int and throws
    // IllegalArgumentException on text it cannot read.
    mColor = Color.parseColor(xml.text("color"));
  }

  public int getColor() {
    return mColor;
  }

  public String getId() {
    return mId;
  }

  public String getName() {
    return mName;
  }

  public int getNumber() {
    return mNumber;
  }

  public void setColor(int color) {
    mColor = color;
  }

  public void setId(String id) {
    mId = id;
  }

  public void setName(String name) {
    mName = name;
  }

  public void setNumber(int number) {
    mNumber = number;
  }

  @Override
  public String toString() {
    return "Route [mName=" + mName + ", mNumber=" + mNumber + ", mColor=" + mColor + "]";
  }
}
