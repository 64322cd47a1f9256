/*
 * Opens a video preview page chosen by the type extra: type 2 takes a ShareVideo, type 3 an array
 * of paths, and any other type a single path. Each start overload sets its own extra and launches
 * for a result with the caller's request code. The outer PageHostActivity instance passes the
 * page's result back to that caller. showPage builds a plain FrameLayout as the content view and
 * places the page in it.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.game.sdk.SdkServerConfig;
import com.ss.union.gamecommon.util.FragmentBackHelper;
import com.ss.union.sdk.video.preview.HqVideoPreviewFragment;
import com.ss.union.sdk.video.preview.MvPreviewFragment;
import com.ss.union.sdk.video.preview.VideoPreviewFragment;

/**
 * 视频预览页：1 录屏视频快速分享，2 精选视频分享，3 MV 预览。
 * 页面的结果经 PageHostActivity 交给 GameSdkManager.onActivityResult。
 */
public class VideoPreviewActivity extends PageHostActivity {

    public static void start(Activity activity, int type, String[] paths, int requestCode) {
        // Type and extra must agree: this form fills paths, which createFragment reads only for
        // type 3.
        start(activity, new Intent(activity, VideoPreviewActivity.class).putExtra("type", type).putExtra("paths", paths), requestCode);
    }

    public static void start(Activity activity, int type, String path, int requestCode) {
        start(activity, new Intent(activity, VideoPreviewActivity.class).putExtra("type", type).putExtra("path", path), requestCode);
    }

    public static void start(Activity activity, int type, SdkServerConfig.ShareVideo video, int requestCode) {
        // The ShareVideo goes in as a Parcelable and is read back with getParcelableExtra for type
        // 2.
        start(activity, new Intent(activity, VideoPreviewActivity.class).putExtra("type", type).putExtra("hq_video", video), requestCode);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void showPage(Bundle savedInstanceState) {
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        // On recreation no new page is added here.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(container.getId(), createFragment()).commit();
        }
    }

    private Fragment createFragment() {
        Intent intent = getIntent();
        // A missing type counts as 1; any type other than 2 or 3, such as 4, also reaches the last
        // branch and reads path.
        int type = intent.getIntExtra("type", 1);
        if (type == 2) {
            return HqVideoPreviewFragment.newInstance(type, (SdkServerConfig.ShareVideo) intent.getParcelableExtra("hq_video"));
        } else if (type == 3) {
            return MvPreviewFragment.newInstance(intent.getStringArrayExtra("paths"), type);
        }
        return VideoPreviewFragment.newInstance(intent.getStringExtra("path"), type);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when the helper returns false.
        if (!FragmentBackHelper.popBackStack(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }
}
