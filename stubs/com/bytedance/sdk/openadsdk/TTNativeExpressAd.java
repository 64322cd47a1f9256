// Stand-in for the ad network SDK: a placeholder template ad that renders as a plain text view;
// a long press opens its dislike dialog.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private Activity activity;
    private TTAdDislike dislike;

    TTNativeExpressAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.activity = activity;
        dislike = new TTAdDislike(activity);
        dislike.setDislikeInteractionCallback(callback);
    }

    /**
     * Renders on the main thread; needs the activity given with the dislike callback.
     */
    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // The real SDK renders without an activity from setDislikeCallback; this stub
                // fails with code 101 when none was given.
                if (activity == null) {
                    listener.onRenderFail(null, "no activity to render in", 101);
                    return;
                }
                TextView view = new TextView(activity);
                view.setBackgroundColor(Color.LTGRAY);
                view.setText("广告（占位） " + slot.codeId);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
                    }
                });
                float width = slot.imageWidth > 0 ? slot.imageWidth : 320;
                float height = slot.imageHeight > 0 ? slot.imageHeight : 50;
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        dislike.showDislikeDialog();
                        return true;
                    }
                });
                listener.onRenderSuccess(view, width, height);
                listener.onAdShow(view, TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
