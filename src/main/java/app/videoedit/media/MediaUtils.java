/*
 * Static helpers for video files and device information: the album directory for recordings, a
 * fixed cache path for downloaded videos, the first frame and duration read through
 * MediaMetadataRetriever, and CPU and memory figures read from sysfs and ActivityManager. The
 * metadata and CPU readers return 0, or a null frame, instead of throwing on input they cannot
 * read.
 */
package app.videoedit.media;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 录屏、视频相关的存储路径及媒体、设备信息
 */
public class MediaUtils {

    public static class VideoInfo {
        public Bitmap thumbnail;
        public long duration;
    }

    /**
     * 录屏文件目录（相册目录，以分隔符结尾）；外部存储不可用时为空串
     */
    public static String getRecordDir() {
        String dir = LGDouYinShareDTO.getShareFilePath();
        // The directory is created only when the returned path is not empty.
        if (dir.length() > 0) {
            new File(dir).mkdirs();
        }
        return dir;
    }

    /**
     * 视频缓存文件，同一 url 与 recId 得到同一路径
     */
    public static File getVideoFile(Context context, String url, int recId) {
        File dir = new File(context.getCacheDir(), "video_cache");
        dir.mkdirs();
        // The file name is recId plus the hex of the URL's hashCode, so the same inputs always
        // give the same path; e.g. recId 7 gives "7_<hex>.mp4". A null url is hashed as the string
        // "null", and different URLs with the same hash share one file.
        return new File(dir, recId + "_" + Integer.toHexString(String.valueOf(url).hashCode()) + ".mp4");
    }

    /**
     * 视频封面（首帧）及时长（毫秒）
     */
    public static VideoInfo getVideoInfo(String path) {
        VideoInfo info = new VideoInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // getFrameAtTime() with no arguments returns a frame near the start; on any failure,
            // duration stays 0 and thumbnail stays null.
            info.thumbnail = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    /**
     * 媒体时长（毫秒），读取失败为 0
     */
    public static int getDuration(String path) {
        // Narrowed to int; a full VideoInfo, thumbnail included, is built just to read the
        // duration.
        return (int) getVideoInfo(path).duration;
    }

    /**
     * CPU 最高频率（kHz），读取失败为 0
     */
    public static int getCpuMaxFreq() {
        int max = 0;
        int cores = Runtime.getRuntime().availableProcessors();
        for (int i = 0; i < cores; i++) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq"));
                // Cores whose frequency file is missing or cannot be read are skipped, so the
                // result is the maximum over the readable cores.
                max = Math.max(max, (int) parseLong(reader.readLine()));
            } catch (Exception ignored) {
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return max;
    }

    /**
     * 总内存（字节）
     */
    public static long getTotalRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    private static long parseLong(String value) {
        try {
            // Surrounding whitespace is trimmed first; null or non-numeric text gives 0.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
