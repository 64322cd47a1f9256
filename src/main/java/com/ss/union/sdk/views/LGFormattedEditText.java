/*
 * Keeps the field's text grouped with spaces while the user types. A watcher strips every space,
 * regroups the characters by formatStyle and writes the result back, and getRealText gives the
 * text without the spaces.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 按分组格式插入空格的输入框，如手机号 "138 0000 0000"。
 * 格式串的每一位是一组的字符数，默认 "344"；超出格式的部分不再分组。
 */
public class LGFormattedEditText extends EditText {
    private String formatStyle = "344";
    /**
     * Set while the watcher writes its own result, since that replace fires afterTextChanged
     * again.
     */
    private boolean formatting;

    public LGFormattedEditText(Context context) {
        super(context);
        init();
    }

    public LGFormattedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LGFormattedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String formatted = format(s.toString().replace(" ", ""));
                // Writing back only on a change leaves text that is already grouped untouched.
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }

    private String format(String raw) {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (int i = 0; i < formatStyle.length() && index < raw.length(); i++) {
            // Each format character is a group length; with "344" and "13800000000" the groups end
            // at 3, 7 and 11, giving "138 0000 0000".
            int end = Math.min(raw.length(), index + (formatStyle.charAt(i) - '0'));
            if (index > 0) {
                builder.append(' ');
            }
            builder.append(raw, index, end);
            index = end;
        }
        // Characters past the last group are added with no space, so 13 digits under "344" end as
        // "138 0000 000012".
        builder.append(raw.substring(index));
        return builder.toString();
    }

    public void setFormatStyle(String formatStyle) {
        this.formatStyle = formatStyle;
        // Resetting the text goes through the watcher, which regroups it under the new style.
        setText(getRealText());
    }

    /**
     * 去掉分组空格后的文本
     */
    public String getRealText() {
        return getText().toString().replace(" ", "");
    }

    public String getPhone() {
        return getRealText();
    }
}
