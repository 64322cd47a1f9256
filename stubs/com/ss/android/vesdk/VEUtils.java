// Stand-in for the video editing SDK: file checks and video info read with the platform's MediaMetadataRetriever.
package com.ss.android.vesdk;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class VEUtils {

    /**
     * 0 when the file exists and can be read, else -1.
     */
    public static int isCanImport(String path) {
        return path != null && new File(path).canRead() ? 0 : -1;
    }

    /**
     * Fills [0] width, [1] height, [2] rotation, [3] duration in ms. Returns 0, or -1 when the file cannot be read.
     */
    public static int getVideoFileInfo(String path, int[] info) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info[3] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
