/*
 * Native (banner) ad. Getters expose its content: title, description, images, logo, source and app
 * details. The registerViewForInteraction overloads take the caller's container and views with a
 * NativeInteractionCallback. getDislikeDialog returns the wrapped dislike dialog, built either for
 * an activity or from a custom SDK dialog.
 */
package com.ss.union.sdk.ad.type;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.ss.union.sdk.ad.dislike.DislikeDialog;
import com.ss.union.sdk.ad.model.FilterWordInfo;
import com.ss.union.sdk.ad.model.ImageInfo;

import java.util.List;
import java.util.Map;

/**
 * 原生（Banner）广告
 */
public interface NativeAd extends LGBaseAd {
    Bitmap getAdLogo();

    View getAdView();

    int getAppCommentNum();

    int getAppScore();

    int getAppSize();

    String getButtonText();

    String getDescription();

    DislikeDialog getDislikeDialog(Activity activity);

    DislikeDialog getDislikeDialog(TTDislikeDialogAbstract dislikeDialog);

    DownloadStatusController getDownloadStatusController();

    List<FilterWordInfo> getFilterWords();

    ImageInfo getIcon();

    List<ImageInfo> getImageList();

    int getImageMode();

    Map<String, Object> getMediaExtraInfo();

    String getSource();

    String getTitle();

    ImageInfo getVideoCoverImage();

    void registerViewForInteraction(ViewGroup viewGroup, View view, NativeInteractionCallback callback);

    /**
     * Takes clickable views and creative views as separate lists; the next overload also takes a
     * dislike view.
     */
    void registerViewForInteraction(ViewGroup viewGroup, List<View> clickableViews, List<View> creativeViews, NativeInteractionCallback callback);

    void registerViewForInteraction(ViewGroup viewGroup, List<View> clickableViews, List<View> creativeViews, View dislikeView, NativeInteractionCallback callback);

    /**
     * Sets the activity to use for app downloads started from this ad.
     */
    void setActivityForDownloadApp(Activity activity);

    interface NativeInteractionCallback {
        void onAdClicked(View view, NativeAd ad);

        void onAdCreativeClick(View view, NativeAd ad);

        void onAdShow(NativeAd ad);
    }

    /**
     * Handle on the ad's app download, with one call to cancel it and one to change its status.
     */
    interface DownloadStatusController {
        void cancelDownload();

        void changeDownloadStatus();
    }
}
