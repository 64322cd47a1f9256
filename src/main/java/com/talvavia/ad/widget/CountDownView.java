/*
 * Counts down on the view's own message queue: start() shows maxProgress and posts a one-second
 * step that reposts itself until the count reaches zero.
 */
package com.talvavia.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时，每秒减一，显示剩余秒数，到 0 时执行结束回调
 */
public class CountDownView extends TextView {
    private int maxProgress;
    private int remain;

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        setText(String.valueOf(maxProgress));
    }

    public void start(final Runnable onFinished) {
        remain = maxProgress;
        setText(String.valueOf(remain));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                remain--;
                // With maxProgress 3 the text shows 3, 2, 1 and the callback runs at 3 s; the text
                // stays at 1 because zero is never shown.
                if (remain > 0) {
                    setText(String.valueOf(remain));
                    postDelayed(this, 1000);
                } else if (onFinished != null) {
                    onFinished.run();
                }
            }
        }, 1000);
    }
}
