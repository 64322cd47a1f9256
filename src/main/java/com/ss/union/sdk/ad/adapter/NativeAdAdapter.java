/*
 * Wraps a TTNativeAd behind the NativeAd interface, converting its values into this package's
 * types (ImageInfo, FilterWordInfo, DislikeDialog, InteractionType) and its listeners into the
 * caller's callbacks. Every getter guards against a null wrapped ad and returns null, 0, an empty
 * string, an empty list or UNKNOWN instead. With a null ad, the setters and all three
 * registerViewForInteraction overloads do nothing. Interaction events hand the caller a new
 * NativeAdAdapter built around the ad the SDK passes in, not this instance. An identity comparison
 * with the adapter the caller already holds is therefore false.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ss.union.sdk.ad.callback.AdDownloadCallback;
import com.ss.union.sdk.ad.dislike.DislikeDialog;
import com.ss.union.sdk.ad.model.FilterWordInfo;
import com.ss.union.sdk.ad.model.ImageInfo;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeAdAdapter implements NativeAd {

    /**
     * The wrapped ad, assigned only in the constructor; every null guard below checks it.
     */
    private TTNativeAd nativeAd;

    NativeAdAdapter(TTNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public Bitmap getAdLogo() {
        return nativeAd == null ? null : nativeAd.getAdLogo();
    }

    @Override
    public View getAdView() {
        return nativeAd == null ? null : nativeAd.getAdView();
    }

    @Override
    public int getAppCommentNum() {
        return nativeAd == null ? 0 : nativeAd.getAppCommentNum();
    }

    @Override
    public int getAppScore() {
        return nativeAd == null ? 0 : nativeAd.getAppScore();
    }

    @Override
    public int getAppSize() {
        return nativeAd == null ? 0 : nativeAd.getAppSize();
    }

    @Override
    public String getButtonText() {
        // Returns an empty string rather than null when no ad is wrapped, as getDescription,
        // getSource and getTitle do.
        return nativeAd == null ? "" : nativeAd.getButtonText();
    }

    @Override
    public String getDescription() {
        return nativeAd == null ? "" : nativeAd.getDescription();
    }

    @Override
    public DislikeDialog getDislikeDialog(Activity activity) {
        // Builds a new DislikeDialog wrapper around the SDK's dialog for the given activity on
        // each call.
        return nativeAd == null ? null : new DislikeDialog(nativeAd.getDislikeDialog(activity));
    }

    @Override
    public DownloadStatusController getDownloadStatusController() {
        // Returns a new controller even when the ad is null. Each action fetches the SDK
        // controller again when it is invoked, and it does nothing if the ad or that controller is
        // null.
        return new DownloadStatusController() {
            @Override
            public void cancelDownload() {
                // getDownloadStatusController is called twice, once for the null check and once
                // for the action.
                if (nativeAd != null && nativeAd.getDownloadStatusController() != null) {
                    nativeAd.getDownloadStatusController().cancelDownload();
                }
            }

            @Override
            public void changeDownloadStatus() {
                if (nativeAd != null && nativeAd.getDownloadStatusController() != null) {
                    nativeAd.getDownloadStatusController().changeDownloadStatus();
                }
            }
        };
    }

    @Override
    public List<FilterWordInfo> getFilterWords() {
        // Always returns a new mutable list, which is empty when the ad or the SDK list is null.
        // For example, an SDK list of three words gives three FilterWordInfo entries in the same
        // order.
        List<FilterWordInfo> result = new ArrayList<>();
        if (nativeAd != null) {
            List<FilterWord> original = nativeAd.getFilterWords();
            if (original != null) {
                for (FilterWord word : original) {
                    result.add(new FilterWordInfo(word));
                }
            }
        }
        return result;
    }

    @Override
    public ImageInfo getIcon() {
        // Null only when no ad is wrapped. Otherwise the result is always a new ImageInfo, built
        // around whatever getIcon returns.
        return nativeAd == null ? null : new ImageInfo(nativeAd.getIcon());
    }

    @Override
    public List<ImageInfo> getImageList() {
        // Same conversion as getFilterWords: a new list, empty on a null ad or list, and one
        // ImageInfo per TTImage in order.
        List<ImageInfo> result = new ArrayList<>();
        if (nativeAd != null) {
            List<TTImage> original = nativeAd.getImageList();
            if (original != null) {
                for (TTImage image : original) {
                    result.add(new ImageInfo(image));
                }
            }
        }
        return result;
    }

    @Override
    public int getImageMode() {
        // 0 stands for the mode when no ad is wrapped.
        return nativeAd == null ? 0 : nativeAd.getImageMode();
    }

    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        return nativeAd == null ? LGBaseAd.InteractionType.UNKNOWN : LGBaseAd.InteractionType.getType(nativeAd.getInteractionType());
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        // The adapter passes the SDK's map on without copying it, so the caller receives whatever
        // object the SDK returned.
        return nativeAd == null ? null : nativeAd.getMediaExtraInfo();
    }

    @Override
    public String getSource() {
        return nativeAd == null ? "" : nativeAd.getSource();
    }

    @Override
    public String getTitle() {
        return nativeAd == null ? "" : nativeAd.getTitle();
    }

    @Nullable
    @Override
    public ImageInfo getVideoCoverImage() {
        // Like getIcon, this is null only when no ad is wrapped.
        return nativeAd == null ? null : new ImageInfo(nativeAd.getVideoCoverImage());
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup viewGroup,
                                           @NonNull View view,
                                           NativeInteractionCallback interactionCallback) {
        if (nativeAd != null) {
            // Each registration wraps interactionCallback in a new NativeInteractionListener, so
            // SDK events reach the caller as NativeAdAdapter instances.
            nativeAd.registerViewForInteraction(viewGroup, view, new NativeInteractionListener(interactionCallback));
        }
    }

    @Override
    public void setActivityForDownloadApp(@NonNull Activity activity) {
        if (nativeAd != null) {
            nativeAd.setActivityForDownloadApp(activity);
        }
    }

    @Override
    public void setDownloadCallback(final AdDownloadCallback callback) {
        // Returning early leaves any download listener already on the ad untouched.
        if (nativeAd == null || callback == null) return;
        // Forwards every download event unchanged, the same relay that FullScreenVideoAdAdapter
        // uses.
        nativeAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                callback.onIdle();
            }

            @Override
            public void onDownloadActive(long l, long l1, String s, String s1) {
                callback.onDownloadActive(l, l1, s, s1);
            }

            @Override
            public void onDownloadPaused(long l, long l1, String s, String s1) {
                callback.onDownloadPaused(l, l1, s, s1);
            }

            @Override
            public void onDownloadFailed(long l, long l1, String s, String s1) {
                callback.onDownloadFailed(l, l1, s, s1);
            }

            @Override
            public void onDownloadFinished(long l, String s, String s1) {
                callback.onDownloadFinished(l, s, s1);
            }

            @Override
            public void onInstalled(String s, String s1) {
                callback.onInstalled(s, s1);
            }
        });
    }

    @Override
    public DislikeDialog getDislikeDialog(TTDislikeDialogAbstract dislikeDialog) {
        // Overload that takes a caller-supplied dialog implementation and wraps the SDK's result
        // in a new DislikeDialog.
        return nativeAd == null ? null : new DislikeDialog(nativeAd.getDislikeDialog(dislikeDialog));
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup viewGroup,
                                           @NonNull List<View> clickableViews,
                                           @Nullable List<View> creativeViews,
                                           NativeInteractionCallback interactionCallback) {
        if (nativeAd != null) {
            // Separates clickable views from creative views. The SDK decides which of onAdClicked
            // or onAdCreativeClick fires.
            nativeAd.registerViewForInteraction(viewGroup, clickableViews, creativeViews,
                    new NativeInteractionListener(interactionCallback));
        }
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup viewGroup,
                                           @NonNull List<View> clickableViews,
                                           @Nullable List<View> creativeViews,
                                           @Nullable View dislikeView,
                                           NativeInteractionCallback interactionCallback) {
        if (nativeAd != null) {
            // Also passes an optional dislike view; the event routing is the same as in the other
            // overloads.
            nativeAd.registerViewForInteraction(viewGroup, clickableViews, creativeViews,
                    dislikeView, new NativeInteractionListener(interactionCallback));
        }
    }

    /**
     * Inner (non-static) class that converts SDK interaction events, which carry a TTNativeAd,
     * into callback events that carry a NativeAdAdapter.
     */
    private class NativeInteractionListener implements TTNativeAd.AdInteractionListener {

        private NativeInteractionCallback callback;

        public NativeInteractionListener(NativeInteractionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            // Wraps the ad the SDK passes in. If that ad is null, the adapter still works and its
            // null guards return the empty defaults.
            NativeAdAdapter adapter = new NativeAdAdapter(ad);

            callback.onAdClicked(view, adapter);
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            NativeAdAdapter adapter = new NativeAdAdapter(ad);

            callback.onAdCreativeClick(view, adapter);
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            NativeAdAdapter adapter = new NativeAdAdapter(ad);

            // A new adapter is created on every event, so two show events yield two distinct
            // wrapper objects.
            callback.onAdShow(adapter);
        }
    }
}
