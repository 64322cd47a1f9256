/*
 * Maps video-edit result codes -3001 to -3006 and 0 to user-facing messages, and carries the path
 * of the edited video with the result.
 */
package com.ss.union.sdk.videoshare.error;

import com.ss.union.sdk.common.result.BaseResult;

public class VideoEditErrors extends BaseResult {

    public static final int ERRNO_VIDEO_TOO_SHORT = -3001;
    public static final String ERRMSG_VIDEO_TOO_SHORT = "您好，由于视频过短，无法进行智能编辑";

    public static final int ERRNO_IMPORT_FILE_FAIL = -3002;
    public static final String ERRMSG_VE_SDK_IMPORT_FILE_FAIL = "您好，视频文件获取失败，请稍后重试";

    public static final int ERRNO_INIT_FAIL = -3003;
    public static final String ERRMSG_VE_SDK_INIT_FAIL = "您好，系统错误，请稍后重试";

    public static final int ERRNO_COMPILE_FAIL = -3004;
    public static final String ERRMSG_VE_SDK_COMPILE_FAIL = "您好，视频合成失败，请稍后重试";

    public static final int ERRNO_NO_EXTERNAL_PERMISSION = -3005;
    public static final String ERRMSG_VE_SDK_NO_EXTERNAL_PERMISSION = "您好，请授权外部存储访问权限后重试";

    public static final int ERRNO_SYSTEM_UNSUPPORT_VIDEO_EDITOR = -3006;
    public static final String ERRMSG_SYSTEM_UNSUPPORT_VIDEO_EDITOR = "您好，您的系统暂不支持智能视频编辑";
    /**
     * ERRMSG_SUCCESS has no errno constant; the constructor registers it under 0.
     */
    public static final String ERRMSG_SUCCESS = "视频合成已完成";

    public boolean stayInDouYin;
    /**
     * Output path of the edited video; the constructor leaves it null.
     */
    public String aiEditedVideoPath;

    public VideoEditErrors() {
        errMsgMap.put(0, ERRMSG_SUCCESS);
        errMsgMap.put(ERRNO_VIDEO_TOO_SHORT, ERRMSG_VIDEO_TOO_SHORT);
        errMsgMap.put(ERRNO_IMPORT_FILE_FAIL, ERRMSG_VE_SDK_IMPORT_FILE_FAIL);
        errMsgMap.put(ERRNO_INIT_FAIL, ERRMSG_VE_SDK_INIT_FAIL);
        errMsgMap.put(ERRNO_COMPILE_FAIL, ERRMSG_VE_SDK_COMPILE_FAIL);
        errMsgMap.put(ERRNO_NO_EXTERNAL_PERMISSION, ERRMSG_VE_SDK_NO_EXTERNAL_PERMISSION);
        errMsgMap.put(ERRNO_SYSTEM_UNSUPPORT_VIDEO_EDITOR, ERRMSG_SYSTEM_UNSUPPORT_VIDEO_EDITOR);
        // -202 gets the same text as the init failure -3003, unlike ShareErrors, where -202 gives
        // the unknown-error text.
        errMsgMap.put(-202, ERRMSG_VE_SDK_INIT_FAIL);
    }
}
