/*
 * Maps Douyin share result codes to the messages that TikTokShareEntryActivity shows as toasts and
 * passes to the share callback. The activity copies the response errorCode into it and treats 0 as
 * success, and it sets -202 itself when the incoming intent cannot be handled.
 */
package com.ss.union.sdk.videoshare.error;

import com.ss.union.sdk.common.result.BaseResult;

public class ShareErrors extends BaseResult {
    public boolean stayInDouYin;

    public static final String ERRMSG_UNKNOWN = "视频被UFO抓走了(>﹏<)";
    public static final int ERRNO_AUTH_DENIED = -4;
    public static final String ERRMSG_AUTH_DENIED= "没有分享权限";

    public static final int ERRNO_UN_SUP = -5;
    public static final String ERRMSG_UN_SUP= "内容不符合发布要求";

    public static final int ERRNO_CANCEL = -2;
    public static final String ERRMSG_CANCEL= "您已取消分享";

    public static final int ERRNO_COMMON = -1;
    public static final String ERRMSG_COMMON= "内容发布失败";

    /**
     * -3 shows the same text as -1, so the toast cannot tell these two failures apart.
     */
    public static final int ERRNO_SEND_FAIL = -3;
    public static final String ERRMSG_SEND_FAIL= "内容发布失败";

    public static final String ERRMSG_SUC= "内容发布成功";

    public static final int ERRNO_DOYYIN_UN_INSTALLED = -1001;
    public static final String ERRMSG_DOYYIN_UN_INSTALLED= "您还没有抖音哦，请下载最新版本后进行分享";

    public static final int ERRNO_DOUYIN_UN_SUP = -1002;
    public static final String ERRMSG_DOUYIN_UN_SUP= "您的抖音版本或系统版本过低，请升级后再进行尝试";

    public static final int ERRNO_PATHLIST_EMPTY = -1003;
    public static final String ERRMSG_PATHLIST_EMPTY= "您好，您发布的内容有误，请稍后重试";

    public static final int ERRNO_FILE_NOT_EXIST = -1004;
    public static final String ERRMSG_FILE_NOT_EXIST= "您好，您发布的内容有误，请稍后重试";

    public static final int ERRNO_NO_EXTERNAL_PERMISSION = -1005;
    public static final String ERRMSG_NO_EXTERNAL_PERMISSION= "您好，分享功能需要访问外部存储权限，请授权后重试";

    /**
     * Subclasses such as MvShareErrors add their own codes after this constructor has filled the
     * table.
     */
    public ShareErrors() {
        errMsgMap.put(ERRNO_DOUYIN_UN_SUP, ERRMSG_DOUYIN_UN_SUP);
        errMsgMap.put(ERRNO_DOYYIN_UN_INSTALLED, ERRMSG_DOYYIN_UN_INSTALLED);
        errMsgMap.put(ERRNO_PATHLIST_EMPTY, ERRMSG_PATHLIST_EMPTY);
        errMsgMap.put(ERRNO_FILE_NOT_EXIST, ERRMSG_FILE_NOT_EXIST);
        errMsgMap.put(ERRNO_NO_EXTERNAL_PERMISSION, ERRMSG_NO_EXTERNAL_PERMISSION);
        // -202 has no named constant here; it maps to the generic unknown-error text.
        errMsgMap.put(-202,ERRMSG_UNKNOWN);
        errMsgMap.put(0,ERRMSG_SUC);
        errMsgMap.put(ERRNO_COMMON,ERRMSG_COMMON);
        errMsgMap.put(ERRNO_CANCEL,ERRMSG_CANCEL);
        errMsgMap.put(ERRNO_SEND_FAIL,ERRMSG_SEND_FAIL);
        errMsgMap.put(ERRNO_AUTH_DENIED,ERRMSG_AUTH_DENIED);
        errMsgMap.put(ERRNO_UN_SUP,ERRMSG_UN_SUP);
    }
}
