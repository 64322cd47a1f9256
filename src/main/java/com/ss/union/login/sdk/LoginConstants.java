/*
 * Holds the SDK's server endpoints as constants, each built from a path by the inherited
 * portalUrl. As static finals they are computed once, when the class is first initialized, so
 * whatever base portalUrl gives at that moment is fixed from then on.
 */
package com.ss.union.login.sdk;

import com.ss.union.gamecommon.util.UrlHelper;

/**
 * SDK 服务端接口地址，均为同一服务地址下的路径
 */
public class LoginConstants extends UrlHelper {

    // 账号
    public static final String LOGIN_URL = portalUrl("/game_sdk/account/login");
    /**
     * Every path here starts with /game_sdk/, and only the segments after it tell the endpoints
     * apart.
     */
    public static final String ONE_KEY_LOGIN_URL = portalUrl("/game_sdk/account/one_key_login");

    // 实名与防沉迷
    public static final String DEVICE_REAL_NAME_URL = portalUrl("/game_sdk/real_name/device");
    public static final String REAL_NAME_AUTH_URL = portalUrl("/game_sdk/real_name/auth");
    public static final String ANTI_ADDICTION_URL = portalUrl("/game_sdk/anti_addiction/info");

    // 配置、公告、交叉推广
    public static final String CONFIG_URL = portalUrl("/game_sdk/config");
    public static final String ANNOUNCE_URL = portalUrl("/game_sdk/announce");
    public static final String CROSS_PROMOTION_URL = portalUrl("/game_sdk/cross_promotion");

    // 支付
    public static final String PAY_SUPPORT_URL = portalUrl("/game_sdk/pay/support");
    public static final String CREATE_ORDER_URL = portalUrl("/game_sdk/pay/create_order");
    public static final String ORDER_QUERY_URL = portalUrl("/game_sdk/pay/query_order");

    // 视频分享
    public static final String UPLOAD_VIDEO_URL = portalUrl("/game_sdk/video/upload");
    public static final String SHARE_VIDEO_URL = portalUrl("/game_sdk/video/share");

    // 日志上报
    public static final String APP_LOG_URL = portalUrl("/game_sdk/log/app_log");
    public static final String BATCH_EVENT_URL = portalUrl("/game_sdk/log/batch_event");

    // 用户协议、隐私政策页面
    public static final String USER_AGREEMENT_URL = portalUrl("/game_sdk/page/user_agreement");
    /**
     * The agreement and terms page addresses go through the same portalUrl base as the API paths.
     */
    public static final String USER_SERVICE_TERM_URL = portalUrl("/game_sdk/page/service_term");
}
