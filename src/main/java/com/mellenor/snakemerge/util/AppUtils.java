/*
 * Reads the package name through the application singleton and opens the system installer for a
 * downloaded package file. From Android 7.0 the file goes through FileProvider with a read grant;
 * earlier versions use a plain file URI.
 */
package com.mellenor.snakemerge.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.mellenor.snakemerge.SMApplication;

import java.io.File;

public class AppUtils {
    public static String getPackageName() {
        return SMApplication.getInstance().getPackageName();
    }

    /**
     * 打开系统安装界面，7.0 及以上通过 FileProvider 传文件
     */
    public static void installApk(Context context, String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider", so it must match the
            // provider the app declares.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // The installer can read the content URI only with this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
