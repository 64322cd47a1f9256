/*
 * Plain record of one analytics event's columns, filled field by field before it is stored.
 */
package com.ss.union.gamecommon.log;

/**
 * 一条打点事件，由GameLogDatabase.insertEvent写入event表，等待上传。
 */
public class DataEvent extends LogEvent {
    public String category;
    public String tag;
    public String label;
    public long value;
    public long extValue;
    public String extJson;
    public long userId;
    public long timestamp;

    public DataEvent() {
    }
}
