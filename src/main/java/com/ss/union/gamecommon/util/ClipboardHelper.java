/*
 * Copies plain text to the system clipboard, picking at class load the API the running SDK level
 * supports. API 11 and later store a labelled ClipData as the primary clip, and older levels set
 * the bare text. copyText skips the call when any argument is null and swallows any failure from
 * the clipboard service.
 */
package com.ss.union.gamecommon.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

public class ClipboardHelper {

    interface ClipboardImpl {
        void copyText(Context context, CharSequence label, CharSequence text);
    }

    // 在小于11的SDK做个兼容
    static class LegacyClipboardImpl implements ClipboardImpl {
        @Override
        public void copyText(Context context, CharSequence label, CharSequence text) {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The label is dropped on this path because the old manager only holds text.
            clipboardManager.setText(text);
        }
    }

    // 在sdk 大于11以上的使用新的方法
    static class HoneycombClipboardImpl implements ClipboardImpl {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void copyText(Context context, CharSequence label, CharSequence text) {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    static ClipboardImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= 11) {
            impl = new HoneycombClipboardImpl();
        } else {
            impl = new LegacyClipboardImpl();
        }
    }

    public static void copyText(Context context, CharSequence label, CharSequence text) {
        if (context == null || label == null || text == null) {
            return;
        }

        try {
            // A failure here, such as a missing clipboard service, leaves the clipboard unchanged
            // and raises nothing.
            impl.copyText(context, label, text);
        } catch (Throwable e) {
        }
    }
}
