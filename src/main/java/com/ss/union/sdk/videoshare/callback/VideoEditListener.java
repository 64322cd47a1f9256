/*
 * Reports video edit progress as an int, then success or failure, each with a VideoEditErrors
 * value.
 */
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.error.VideoEditErrors;

public interface VideoEditListener {
    /**
     * 视频剪辑时的进度回调
     */
    void onEditingProgress(int progress);

    /**
     * 视频剪辑失败的回调
     */
    void onFail(VideoEditErrors result);

    /**
     * 视频剪辑成功的回调
     */
    void onSuc(VideoEditErrors result);
}
