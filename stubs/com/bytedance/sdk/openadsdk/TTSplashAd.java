// Stand-in for the ad network SDK: a placeholder splash ad that counts down a few seconds and
// can be skipped.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TTSplashAd {
    private static final long SHOW_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout splashView;
    private final TextView skipView;
    private AdInteractionListener listener;
    private boolean finished;

    TTSplashAd(Context context, AdSlot slot) {
        splashView = new LinearLayout(context);
        splashView.setOrientation(LinearLayout.VERTICAL);
        splashView.setGravity(Gravity.CENTER);
        splashView.setBackgroundColor(Color.DKGRAY);
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setText("开屏广告（占位） " + slot.codeId);
        splashView.addView(title);
        skipView = new TextView(context);
        skipView.setTextColor(Color.WHITE);
        skipView.setText("跳过");
        splashView.addView(skipView);
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        this.listener = listener;
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finished) {
                    finished = true;
                    listener.onAdSkip();
                }
            }
        });
        // Called as soon as the listener is set in this stub, whether or not the view is on
        // screen; the real SDK reports the show once displayed.
        listener.onAdShow(splashView, TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    finished = true;
                    TTSplashAd.this.listener.onAdTimeOver();
                }
            }
        }, SHOW_MS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
