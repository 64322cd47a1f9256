// Stand-in for the ad network SDK: a placeholder native (banner) ad with plain text content.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TTNativeAd {
    private final Context context;
    private final AdSlot slot;
    private final int index;
    private TTAppDownloadListener downloadListener;

    TTNativeAd(Context context, AdSlot slot, int index) {
        this.context = context;
        this.slot = slot;
        this.index = index;
    }

    /**
     * Null in this stub; the real SDK returns the ad-source logo bitmap.
     */
    public Bitmap getAdLogo() {
        return null;
    }

    public View getAdView() {
        TextView view = new TextView(context);
        view.setText(getTitle());
        return view;
    }

    public int getAppCommentNum() {
        return 0;
    }

    public int getAppScore() {
        return 0;
    }

    public int getAppSize() {
        return 0;
    }

    public String getButtonText() {
        return "立即下载";
    }

    public String getDescription() {
        return "占位广告 " + slot.codeId;
    }

    public int getImageMode() {
        return slot.nativeAdType;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
    }

    public List<FilterWord> getFilterWords() {
        return new ArrayList<>();
    }

    public TTImage getIcon() {
        return null;
    }

    public List<TTImage> getImageList() {
        return new ArrayList<>();
    }

    public Map<String, Object> getMediaExtraInfo() {
        return Collections.<String, Object>singletonMap("media_extra", slot.mediaExtra);
    }

    public String getSource() {
        return "placeholder";
    }

    public String getTitle() {
        return "广告（占位） " + slot.codeId + " #" + (index + 1);
    }

    public TTImage getVideoCoverImage() {
        return null;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(activity);
    }

    /**
     * The custom dialog is ignored in this stub, unlike the real SDK, which shows it.
     */
    public TTAdDislike getDislikeDialog(TTDislikeDialogAbstract dialog) {
        return new TTAdDislike(null);
    }

    public DownloadStatusController getDownloadStatusController() {
        return new DownloadStatusController() {
            @Override
            public void cancelDownload() {
                if (downloadListener != null) downloadListener.onIdle();
            }

            @Override
            public void changeDownloadStatus() {
                if (downloadListener != null) {
                    downloadListener.onDownloadActive(1024 * 1024, 0, "placeholder_" + slot.codeId + ".apk", "占位应用");
                }
            }
        };
    }

    /**
     * Empty in this stub; the real SDK keeps the activity for its download confirmation dialogs.
     */
    public void setActivityForDownloadApp(Activity activity) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
        if (listener != null) listener.onIdle();
    }

    public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
        registerViewForInteraction(container, Collections.singletonList(clickView), null, null, listener);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        registerViewForInteraction(container, clickViews, creativeViews, null, listener);
    }

    /**
     * Clicks on the given views are reported, and the ad counts as shown once registered.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislikeView, final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(v, TTNativeAd.this);
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdCreativeClick(v, TTNativeAd.this);
                    }
                });
            }
        }
        // Reported at registration in this stub, and the dislike view is ignored; the real SDK
        // reports the show when the view is seen on screen.
        listener.onAdShow(this);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    public interface DownloadStatusController {
        void cancelDownload();

        void changeDownloadStatus();
    }
}
