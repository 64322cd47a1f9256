/*
 * LogUploadThread reads only skipFlush from this event, and does so at dispatch time.
 */
package com.ss.union.gamecommon.log;

/**
 * 触发发送待上传事件的事件，skipFlush为true时不发送
 */
public class FlushEvent extends LogEvent {
  /**
   * Volatile, so a value another thread writes after queuing is seen when the upload thread
   * dispatches.
   */
  public volatile boolean skipFlush = false;
  public FlushInfo info;

  public FlushEvent() {
  }
}
