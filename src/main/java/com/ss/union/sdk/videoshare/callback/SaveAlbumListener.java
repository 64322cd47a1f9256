/*
 * Reports album-save outcomes: success and failure each carry a ShareErrors value, and onSaveAlbum
 * gets the saved paths as an untyped ArrayList.
 */
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.error.ShareErrors;

import java.util.ArrayList;

public interface SaveAlbumListener {
    /**
     * 保存相册失败的回调
     */
    void onFail(ShareErrors result);

    /**
     * 保存相册成功的回调
     */
    void onSaveAlbum(ArrayList path);

    /**
     * 成功的回调
     */
    void onSuc(ShareErrors result);
}
