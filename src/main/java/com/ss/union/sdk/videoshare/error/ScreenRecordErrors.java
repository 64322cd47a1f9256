/*
 * Maps screen-recording result codes to the messages shown to the user by filling BaseResult's
 * errMsgMap in the constructor, and carries the path of the recorded file with the result.
 */
package com.ss.union.sdk.videoshare.error;

import com.ss.union.sdk.common.result.BaseResult;

public class ScreenRecordErrors extends BaseResult {

    public static final int ERRNO_SYSTEM_UNSUPPORT_SCREEN_RECORD = -2001;
    public static final String ERRMSG_SYSTEM_UNSUPPORT_SCREEN_RECORD = "您好，您的系统暂不支持录屏服务";

    /**
     * -2002 shows the same text as -2001, so the user sees no difference between the two.
     */
    public static final int ERRNO_BUILD_VERSION_LESS_THAN_21 = -2002;
    public static final String ERRMSG_BUILD_VERSION_LESS_THAN_21 = "您好，您的系统暂不支持录屏服务";

    public static final int ERRNO_NO_RECORD_SCREEN_PERMISSION = -2003;
    public static final String ERRMSG_NO_RECORD_SCREEN_PERMISSION = "您好，录屏服务需要访问外部存储权限，请授权后重试";

    public static final int ERRNO_RECORD_WHOLE_TIME_TOO_LONG = -2005;
    public static final String ERRMSG_RECORD_WHOLE_TIME_TOO_LONG = "您好，您已超过最大屏幕录制时长，已为您自动结束屏幕录制";

    public static final int ERRNO_AVAIL_EXTERNAL_STORAGE_NOT_ENOUGU = -2006;
    public static final String ERRMSG_AVAIL_EXTERNAL_STORAGE_NOT_ENOUGU = "您好，本地存储空间不足，无法继续录制，请清理空间后再继续录屏";

    public static final int ERRNO_SAVE_ALBUM_FAIL = -2007;
    public static final String ERRMSG_SAVE_ALBUM_FAIL = "系统错误，请稍后再试";

    public static final int ERRNO_RECORD_VIDEO_TOO_SHORT = -2008;
    public static final String ERRMSG_RECORD_VIDEO_TOO_SHORT = "您好，由于录制的视频过短，无法分享";


    public static final int ERRNO_GO_TO_BACKGROUND = -2009;
    public static final String ERRMSG_GO_TO_BACKGROUND = "中间离开过游戏，录制视频失败";

    public static final int ERRNO_NO_AUDIO_RECORD_OR_EXTERNAL_PERMISSION = -2010;
    public static final String ERRMSG_NO_AUDIO_RECORD_OR_EXTERNAL_PERMISSION = "您好，您已拒绝授权录制屏幕";

    /**
     * Success and user cancel have message constants but no errno constants; the constructor
     * registers them under 0 and -1004.
     */
    public static final String ERRMSG_SUCCESS = "您好，屏幕录制已完成";

    public static final String ERRMSG_USER_CANCEL = "您好，您已取消屏幕录制";

    /**
     * Path of the recorded file; the constructor leaves it null.
     */
    public String recordFilePath;

    public ScreenRecordErrors() {
        errMsgMap.put(0, ERRMSG_SUCCESS);
        // -1004 stands for user cancel here, while ShareErrors uses -1004 for a missing file, so
        // the text for that number depends on which class reads it.
        errMsgMap.put(-1004, ERRMSG_USER_CANCEL);
        errMsgMap.put(ERRNO_SYSTEM_UNSUPPORT_SCREEN_RECORD, ERRMSG_SYSTEM_UNSUPPORT_SCREEN_RECORD);
        errMsgMap.put(ERRNO_BUILD_VERSION_LESS_THAN_21, ERRMSG_BUILD_VERSION_LESS_THAN_21);
        errMsgMap.put(ERRNO_NO_RECORD_SCREEN_PERMISSION, ERRMSG_NO_RECORD_SCREEN_PERMISSION);
        errMsgMap.put(ERRNO_RECORD_WHOLE_TIME_TOO_LONG, ERRMSG_RECORD_WHOLE_TIME_TOO_LONG);
        errMsgMap.put(ERRNO_AVAIL_EXTERNAL_STORAGE_NOT_ENOUGU, ERRMSG_AVAIL_EXTERNAL_STORAGE_NOT_ENOUGU);
        errMsgMap.put(ERRNO_SAVE_ALBUM_FAIL, ERRMSG_SAVE_ALBUM_FAIL);
        errMsgMap.put(ERRNO_RECORD_VIDEO_TOO_SHORT, ERRMSG_RECORD_VIDEO_TOO_SHORT);
        errMsgMap.put(ERRNO_GO_TO_BACKGROUND, ERRMSG_GO_TO_BACKGROUND);
        errMsgMap.put(ERRNO_NO_AUDIO_RECORD_OR_EXTERNAL_PERMISSION, ERRMSG_NO_AUDIO_RECORD_OR_EXTERNAL_PERMISSION);
    }
}
