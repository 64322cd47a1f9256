/*
 * Carries the inputs for a share request: the launching Activity, absolute media file paths, a
 * back class name, a media type that defaults to VIDEO, and optional mini-app info. addFile turns
 * relative names into full paths under the shared DCIM directory.
 */
package com.ss.union.sdk.videoshare.dto;

import android.app.Activity;
import android.os.Environment;

import com.bytedance.sdk.open.aweme.media.MicroAppInfo;

import java.io.File;
import java.util.ArrayList;

public class LGDouYinShareDTO {
    public Activity activity;
    public ArrayList<String> pathList = new ArrayList<>();
    public String backClassName;
    public Type type = Type.VIDEO;
    public MicroAppInfo dyMicroAppInfo;

    public enum Type {
        PICTURE("ww"),
        VIDEO("ss");
        String code;

        Type(String code) {
            this.code = code;
        }

        public String getName() {
            return code;
        }
    }

    //获取视频文件目录，比如/storage/emulated/0/DCIM/ttgame/
    public static String getShareFilePath() {
        // When external storage is not mounted this returns an empty string, so addFile then
        // stores the bare relative name unchanged.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String shareDirName = "ttgame";
            //自定义目录
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + shareDirName + File.separator;
        }
        return "";
    }

    //相对路径，这里就是文件的名称
    public void addFile(String uri) {
        pathList.add(getShareFilePath() + uri);
    }
}
