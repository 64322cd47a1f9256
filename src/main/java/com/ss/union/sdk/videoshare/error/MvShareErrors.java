/*
 * Adds four MV error codes, -4001 to -4004, with their messages to the ShareErrors table.
 */
package com.ss.union.sdk.videoshare.error;

public class MvShareErrors extends ShareErrors {
    public static final int ERRNO_COMPILING_VIDEO = -4001;
    public static final String ERRMSG_COMPILING_VIDEO = "已有视频在合成";

    public static final int ERRNO_NETWORK_DISCONNECT = -4002;
    public static final String ERRMSG_NETWORK_DISCONNECT = "无网络链接";

    public static final int ERRNO_DEVICE_NOT_SUPPORT_MV = -4003;
    public static final String ERRMSG_DEVICE_NOT_SUPPORT_MV = "当前机型不支持MV功能";

    public static final int ERRNO_MV_RESOURCE_NOT_FOUND = -4004;
    public static final String ERRMSG_MV_RESOURCE_NOT_FOUND = "没有MV资源包";

    /**
     * The implicit super() runs first, so the share codes are already in errMsgMap and these
     * entries are added next to them; none of these numbers is among the share codes.
     */
    public MvShareErrors(){
        errMsgMap.put(ERRNO_COMPILING_VIDEO,ERRMSG_COMPILING_VIDEO);
        errMsgMap.put(ERRNO_NETWORK_DISCONNECT,ERRMSG_NETWORK_DISCONNECT);
        errMsgMap.put(ERRNO_DEVICE_NOT_SUPPORT_MV,ERRMSG_DEVICE_NOT_SUPPORT_MV);
        errMsgMap.put(ERRNO_MV_RESOURCE_NOT_FOUND,ERRMSG_MV_RESOURCE_NOT_FOUND);
    }
}
