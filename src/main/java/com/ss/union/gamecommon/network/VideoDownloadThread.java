/*
 * A background thread that stores a list of promotion entries in the local log database and then
 * downloads each entry's video. Each video goes to a file path chosen by MediaUtils from the URL
 * and rec_id. A video file counts as done only when the database reports it downloaded. Otherwise
 * the file is deleted and fetched again, and a successful fetch records its path. Downloads run
 * one after another on this thread, and each download logs start and finish events.
 */
package com.ss.union.gamecommon.network;

import android.util.Log;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.model.PromotionMaterial;
import com.ss.union.gamecommon.log.GameLogDatabase;
import com.ss.union.login.sdk.event.AdEventLogger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import app.log.GameLog;
import app.videoedit.media.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoDownloadThread extends Thread {
    private final List<PromotionMaterial> materials;
    /**
     * Fetched once on the thread that creates this object, then used from run().
     */
    private GameLogDatabase database;

    /**
     * Package-private, so callers outside the package go through startDownload.
     */
    VideoDownloadThread(List<PromotionMaterial> list) {
        super("DownloadThread");
        this.materials = list;

        this.database = GameLogDatabase.getDatabase(GameSdkManager.getInstance().getContext());

    }

    /**
     * Each call starts a new thread. Two calls close together run independently against the same
     * database and files.
     */
    public static void startDownload(List<PromotionMaterial> list) {
        new VideoDownloadThread(list).start();
    }

    @Override
    public void run() {
        GameLog.info("LightGameLog", "run() : video download thread  start; current thread " + Thread.currentThread().getName());

        // An empty list returns before touching the database, so earlier stored entries are left
        // as they were.
        if (materials.isEmpty()) {
            return;
        }
        //先把所有的素材存入数据库
        if (database != null) {
            // The status updates below address rows by rec_id. Replacing the entries first gives
            // those updates rows from the current list.
            database.replaceCrossPromotions(materials);
        }

        // An IOException is caught inside downloadVideo, so one failed video does not stop the
        // others. Any other Throwable is rethrown and ends the loop.
        for (PromotionMaterial m : materials) {
            downloadVideo(m.getVideoUrl(), m.getRecId());
        }
        GameLog.info("LightGameLog", "run() : video download thread  end; current thread " + Thread.currentThread().getName());
    }

    private void downloadVideo(String videoUrl, int recId) {

        GameLog.info("LightGameLog", "handleVideoDownload(): start download; rec_id" + recId);
        //记录埋点行为
        AdEventLogger.onEvent("cross_promotion", "material_download_start", null);

        //直接获取磁盘中特定文件名的文件
        File videoFile = MediaUtils.getVideoFile(GameSdkManager.getInstance().getContext(), videoUrl, recId);
        //判断文件是否存在, 不存在的时候请求接口进行下载
        if (videoFile != null && videoFile.exists()) {
            // An existing file is reused only when the database has counted it as downloaded. For
            // example, a file left by an interrupted download has a count of 0, so it is deleted
            // and fetched again.
            int result= database.countVideoDownloaded(recId);
            GameLog.info("LightGameLog", "handleVideoDownload(): query video download ; rec_id" + recId+" count ="+result);
            if (result > 0) {
                return;
            }
            //校验失败时删除文件，并重新下载
           videoFile.delete();
        }


        NetworkClient httpClient = NetworkClient.getInstance();
        OkHttpClient client = httpClient.getClient();

        Request request = new Request.Builder().url(videoUrl).build();
        Response response = null;
        Source source = null;
        BufferedSink sink = null;
        try {
            // The call runs synchronously on this thread, so the next video starts only after this
            // one ends.
            response = client.newCall(request).execute();
            // An error status (404, 500...) carries no video: nothing is saved or marked, as for a
            // failed request.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("video download failed, status " + response.code());
            }
            // writeAll streams the whole response body into the file, replacing any earlier
            // content.
            source = response.body().source();
            sink = Okio.buffer(Okio.sink(videoFile));
            sink.writeAll(source);
            if (sink != null) {
                // The file is closed before the database update, so a row marked downloaded points
                // to a fully written file.
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            GameLog.info("LightGameLog", "handleVideoDownload(): download suc, rec_id=" + recId +" file ="+videoFile.getName());

            //更新数据库所在字段
            int count =database.updateVideoDownload(recId, true, videoFile.getAbsolutePath());
            GameLog.info("LightGameLog", "updateDownloadStatus(): the number of rows affected is " + count);

            //记录埋点行为
            AdEventLogger.onEvent("cross_promotion", "material_download_finish", null);

        } catch (IOException e) {
            // A failed transfer may leave a partial file that is not marked downloaded. The next
            // run deletes it through the count check and retries.
            GameLog.info("LightGameLog", "handleVideoDownload() exception:" + Log.getStackTraceString(e));
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th) {
            // Streams are closed for unexpected errors too, and then the error is rethrown to
            // run().
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            throw th;
        }

    }

}
