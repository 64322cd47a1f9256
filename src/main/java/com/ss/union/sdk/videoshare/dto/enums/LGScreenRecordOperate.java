/*
 * The four commands a screen recording can be given.
 */
package com.ss.union.sdk.videoshare.dto.enums;

/**
 * 录屏操作：开始、暂停、恢复、停止
 */
public enum LGScreenRecordOperate {
    START,
    PAUSE,
    RESUME,
    STOP
}
