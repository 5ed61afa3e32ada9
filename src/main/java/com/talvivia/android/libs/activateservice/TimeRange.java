/*
 * A half-open hour range from JSON: with start 9 and end 18, contains accepts hours 9 through 17,
 * and a range wrapping past midnight matches nothing.
 */
package com.talvivia.android.libs.activateservice;

import org.json.JSONObject;

public class TimeRange extends JsonModel {
  private int start;
  private int end;

  public TimeRange(JSONObject json) {
    start = readInt(json, "start");
    end = readInt(json, "end");
  }

  public boolean contains(int value) {
    return value >= start && value < end;
  }
}
