package com.ss.union.gamecommon.log;

/**
 * 附在FlushEvent上的发送说明，目前没有字段。
 */
public class FlushInfo {
}
