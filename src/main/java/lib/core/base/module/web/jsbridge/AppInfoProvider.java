/*
 * Single lookup the web bridge uses to read app details.
 */
package lib.core.base.module.web.jsbridge;

import com.ss.union.gamecommon.AppInfo;

/**
 * 为网页桥接提供应用信息
 */
public interface AppInfoProvider {
    AppInfo getAppInfo();
}
