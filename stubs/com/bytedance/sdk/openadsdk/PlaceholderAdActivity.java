// Stand-in for the ad network SDK: the plain screen a placeholder video ad plays in. The fake
// video lasts a few seconds; leaving before it ends counts as a skip.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlaceholderAdActivity extends Activity {
    /**
     * The fake video always lasts this fixed five seconds, whereas a real ad's video length comes
     * from the ad that is served.
     */
    private static final int VIDEO_SECONDS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaceholderVideoAd ad;
    private TextView timeText;
    private Button closeButton;
    private int secondsLeft = VIDEO_SECONDS;
    private boolean completed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                timeText.setText(secondsLeft + " 秒");
                handler.postDelayed(this, 1000);
            } else {
                completed = true;
                timeText.setText("播放完毕");
                closeButton.setText("关闭");
                ad.onComplete();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = PlaceholderVideoAd.showing;
        PlaceholderVideoAd.showing = null;
        if (ad == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.DKGRAY);
        TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setText("广告（占位） " + ad.slot.codeId);
        root.addView(title);
        timeText = new TextView(this);
        timeText.setTextColor(Color.WHITE);
        timeText.setText(secondsLeft + " 秒");
        root.addView(timeText);
        if (ad.showDownloadBar) {
            Button downloadBar = new Button(this);
            downloadBar.setText("立即下载");
            downloadBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.onBarClick();
                    ad.startDownload();
                }
            });
            root.addView(downloadBar);
        }
        closeButton = new Button(this);
        closeButton.setText("跳过");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(closeButton);
        setContentView(root);
        ad.onShow();
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
        if (ad != null) {
            if (!completed) {
                ad.onSkipped();
            }
            ad.onClose();
        }
    }
}
