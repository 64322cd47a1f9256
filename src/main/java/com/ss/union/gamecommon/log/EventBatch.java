/*
 * Holds a JSON event array and a timestamp; LogUploadThread sends only the array.
 */
package com.ss.union.gamecommon.log;

import org.json.JSONArray;

public class EventBatch {
  public long timestamp;
  public JSONArray events;

  public EventBatch() {
  }
}
