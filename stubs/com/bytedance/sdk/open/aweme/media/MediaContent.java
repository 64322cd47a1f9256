// Stand-in for the short-video app's open SDK: the media a share request carries.
package com.bytedance.sdk.open.aweme.media;

import java.io.File;

public class MediaContent {
    public MediaObject mMediaObject;

    /** True when there is media and every file exists. */
    public boolean filesExist() {
        if (mMediaObject == null || mMediaObject.paths() == null || mMediaObject.paths().isEmpty()) {
            return false;
        }
        for (String path : mMediaObject.paths()) {
            if (path == null || !new File(path).exists()) {
                return false;
            }
        }
        return true;
    }
}
