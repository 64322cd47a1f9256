/*
 * Logs that initialisation began, then creates the download manager and the event-log manager in
 * that order.
 */
package lib.core.base.module.startup;

import android.content.Context;

import app.download.AdDownloadManager;
import app.log.GameLog;
import com.ss.union.gamecommon.log.GameLogManager;

/**
 * SDK 启动时、在管理器创建之前的初始化
 */
public class StartupInitializer {

    public static void init(Context context) {
        GameLog.logInitStart();
        // 下载管理器需在广告与网页下载使用前创建
        AdDownloadManager.getInstance(context);
        // 打点入库与上传
        GameLogManager.getInstance(context);
    }
}
