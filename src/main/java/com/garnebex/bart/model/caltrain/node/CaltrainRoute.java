package com.garnebex.bart.model.caltrain.node;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

/**
 * One routes.txt row. Row columns: 0 route id, 1 short name, 2 long name, 3 route type, 4 colour
 * as rrggbb; only the id and colour are read.
 */
public class CaltrainRoute {
    @SerializedName("id")
    String mId;
    @SerializedName("color")
    int mColor;

    public CaltrainRoute(String[] dataline) {
        mId = dataline[0];
        mColor = Color.parseColor("#" + dataline[4]);
    }

    public String getId() {
        return mId;
    }

    public int getColor() {
        return mColor;
    }
}
