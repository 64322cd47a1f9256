/*
 * Queue event whose batch LogUploadThread posts to the batch URL as is.
 */
package com.ss.union.gamecommon.log;

public class BatchEvent extends LogEvent {
  public EventBatch batch;

  public BatchEvent() {
  }
}
