/*
 * Builds a verification-code input from a hidden EditText and a row of CodeView boxes laid over
 * it. The EditText does the typing, with text size 0 and no visible cursor. Its TextWatcher passes
 * each new text to initData, which sets each box to filled, active or idle, and fires the finish
 * listener once the length reaches codeLength. initStyle must be called before anything else, and
 * its order matters: codeLength is set first because the length filter and the box array use it,
 * and the EditText is built before the boxes because setupCodeViews reads its text. Listener
 * setters report the first keystroke, a full code, the IME Done action and an imminent keyboard.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;

import java.lang.reflect.Field;

/**
 * 验证码输入控件
 * 控件由两部分组成，EditText负责输入，CodeView负责显示
 */
public class VerifyCodeEditText extends RelativeLayout {
    /**
     * Number of boxes and the maximum input length; initStyle replaces it with the style's value.
     */
    private int codeLength = 4;

    private Context context;

    private LinearLayout codeContainer;
    private EditText editText;
    private CodeView[] codeViews;
    private OnTextFinishListener textFinishListener;
    private OnTextEditorStartListener startListener;
    private OnInputCompleteListener inputCompleteListener;
    private OnKeyboardWillShowListener keyboardListener;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void updateCursor() {
        // Shows the cursor in the box for the next character, clamped to the last box. With
        // codeLength 4, length 2 picks box 2 and length 4 picks box 3.
        int textLength = editText.getText().length();
        if (textLength >= codeLength) {
            codeViews[codeLength - 1].showCursor();
        } else {
            codeViews[textLength].showCursor();
        }
    }

    /**
     * 初始化负责输入的EditText
     */
    private void setupEditText(int bgColor, int inputType) {
        editText = new EditText(context);
        editText.setId(ResourceUtils.getInstance().getIdentifier("id", "lg_input_verify_code_edit_text"));
        try {
            // Uses reflection to point TextView's private cursor drawable field at a custom
            // drawable. If the field is missing or inaccessible, the stack trace is printed and
            // the default cursor stays.
            Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            cursorDrawableRes.set(editText, ResourceUtils.getInstance().getIdentifier("drawable", "lg_verify_code_cursor_bg"));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // A hidden cursor and a text size of 0 keep the EditText's own content invisible, so only
        // the boxes show the digits.
        editText.setCursorVisible(false);
        editText.setBackgroundColor(bgColor);
        editText.setTextSize(0);
        editText.setInputType(inputType);
        // Caps input at codeLength characters, which is why codeLength must be set before this
        // method runs.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);// 输入法不进入全屏模式

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Editable text = editText.getText();
                // Moves the caret to the end of the text each time a change begins.
                Selection.setSelection(text, text.length());
                // Fires whenever a change starts from empty text, such as typing the first digit
                // after a clear.
                if (text.length() == 0 && null != startListener) {
                    startListener.onStart();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                initData(s);
                //输入长度达到验证码位数时回调完成监听
                if (s.length() == codeLength) {
                    if (null != textFinishListener) {
                        textFinishListener.onFinish(s.toString().trim());
                    }
                }
            }
        });
        editText.setOnEditorActionListener((view, actionId, event) -> {
            boolean isDown = false;
            // Only the IME Done action with a listener set is consumed; any other action returns
            // false and gets default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE && inputCompleteListener != null) {
                inputCompleteListener.onInputComplete(view.getText().toString());
                isDown = true;
            }
            return isDown;
        });
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_BOTTOM, -1);
        // Added before the box row, so the boxes draw over it.
        addView(editText, params);

        editText.setOnLongClickListener(v -> {
            // A long press reveals the real cursor and returns false, so the platform's own
            // long-press handling still runs.
            editText.setCursorVisible(true);
            return false;
        });
        // A tap notifies the keyboard listener and hides any cursor that a long press revealed.
        editText.setOnClickListener(v -> {
            if (null != keyboardListener) {
                keyboardListener.onKeyboardWillShow();
            }
            editText.setCursorVisible(false);
        });

        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // Only gaining focus is reported; losing focus is ignored.
            if (null != keyboardListener && hasFocus) {
                keyboardListener.onKeyboardWillShow();
            }
        });
    }

    /**
     * 初始化输入框
     */
    private void setupCodeViews(VerifyCodeStyle style) {
        // Box row laid over the EditText; it gets the same bgColor as the EditText.
        codeContainer = new LinearLayout(context);
        codeContainer.setBackgroundColor(style.bgColor);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        codeContainer.setLayoutParams(params);
        codeContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(codeContainer);

        codeViews = new CodeView[codeLength];
        // One style object is built from this control's style and shared by every box.
        CodeView.CodeViewStyle viewStyle = new CodeView.CodeViewStyle()
                .setCursorColor(style.cursorColor)
                .setFlickerCursor(style.flickerCursor)
                .setSelectedLineColor(style.selectedLineColor)
                .setUnSelectedLineColor(style.unselectedLineColor)
                .setShowCursor(style.showCursor)
                .setTextSize(style.textSize)
                .setTextColor(style.textColor)
                .setInputType(style.inputType)
                .setErrorColor(style.errorColor);

        // Zero width with weight 1 splits the width left after the spacers evenly among the boxes.
        LinearLayout.LayoutParams frontParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        frontParams.weight = 1;
        frontParams.gravity = Gravity.CENTER;

        // Spacer width in dp. The loop puts one spacer between each adjacent pair, so codeLength 4
        // with splitWidth 8 gives four boxes and three 8dp gaps.
        LinearLayout.LayoutParams midParams = new LinearLayout.LayoutParams(dpToPx(context, style.splitWidth), LayoutParams.MATCH_PARENT);

        for (int i = 0; i < codeViews.length; i++) {
            codeViews[i] = new CodeView(context);
            codeViews[i].initCodeView(viewStyle);
            codeContainer.addView(codeViews[i], frontParams);
            if (i < codeViews.length - 1) {
                View midView = new View(context);
                midView.setBackgroundColor(Color.TRANSPARENT);
                codeContainer.addView(midView, midParams);
            }
        }
        // Draws the starting state from the current, normally empty, text: all boxes idle and the
        // first one active.
        initData(editText.getText());
    }

    public void clearText() {
        // Clearing the EditText runs the watcher, and the loop then sets every box idle and the
        // first one active directly.
        editText.setText("");
        for (int i = 0; i < codeLength; i++) {
            codeViews[i].deleteText();
            if (i == 0) {
                codeViews[i].setSelected();
            }
        }
    }

    /**
     * 获取验证码字符串
     */
    public String getVerifyCodeText() {
        if (editText != null) {
            // The result is trimmed, and it is empty before initStyle has created the EditText.
            return editText.getText().toString().trim();
        }
        return "";
    }

    /**
     * Maps the text onto the boxes. Indices below the length show their character, the box at the
     * length becomes active, and later boxes go idle. With codeLength 4 and "12", boxes 0 and 1
     * show 1 and 2, box 2 is active and box 3 is idle; at full length no box is active. Characters
     * past codeLength are never read.
     */
    public void initData(Editable s) {
        int length = s.length();
        if (length > 0) {
            for (int i = 0; i < codeLength; i++) {
                if (i < length) {
                    char item = s.charAt(i);
                    codeViews[i].setText(String.valueOf(item));
                } else if (i == length) {
                    codeViews[i].setSelected();
                } else {
                    codeViews[i].deleteText();
                }
            }
        } else {
            // Empty text: all boxes go idle, then box 0 becomes active for the first digit.
            for (int i = 0; i < codeLength; i++) {
                codeViews[i].deleteText();
                if (i == 0) {
                    codeViews[i].setSelected();
                }
            }
        }
    }

    public void initStyle(VerifyCodeStyle style) {
        codeLength = style.codeLength;
        setupEditText(style.bgColor, style.inputType);
        setupCodeViews(style);
    }

    /**
     * 取消回车输入完成监听
     */
    public void removeOnInputCompleteListener() {
        inputCompleteListener = null;
    }

    /**
     * 请求焦点并弹出软键盘
     */
    public void requestInputFocus() {
        // Does nothing before initStyle.
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // The context must be an Activity. The keyboard is requested only when it is not
            // already open, because showKeyboard(Context) toggles and would close an open one; the
            // request runs 500 ms later on the UI thread.
            if (!KeyboardUtils.isSoftShowing((Activity) getContext())) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.showKeyboard(getContext());
                    }
                }, 500);
            }
        }
    }

    public void setError() {
        // Does nothing before initStyle has built the boxes.
        if (null != codeViews) {
            for (CodeView view :
                    codeViews) {
                // Each box switches to its error background, and updateCursor then shows the
                // cursor again in the box at the current text position. After the loop every box
                // shows the error state, and if the style shows cursors, only that box has one.
                view.setError();
                updateCursor();
            }
        }
    }

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        super.setOnCreateContextMenuListener(l);
    }

    /**
     * 监听回车输入完成
     */
    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        inputCompleteListener = listener;
    }

    /**
     * 监听键盘即将弹出
     */
    public void setOnKeyboardWillShowListener(OnKeyboardWillShowListener listener) {
        keyboardListener = listener;
    }

    /**
     * 监听开始输入
     */
    public void setOnTextEditorStartListener(OnTextEditorStartListener listener) {
        startListener = listener;
    }

    /**
     * 监听输入完成
     */
    public void setOnTextFinishListener(OnTextFinishListener listener) {
        textFinishListener = listener;
    }

    /**
     * 键盘弹出
     */
    public interface OnKeyboardWillShowListener {
        void onKeyboardWillShow();
    }

    /**
     * 监听开始输入
     */
    public interface OnTextEditorStartListener {
        void onStart();
    }

    /**
     * 监听回车输入完成
     */
    public interface OnInputCompleteListener {
        /**
         * Receives the EditText's untrimmed text when the IME Done action arrives.
         */
        void onInputComplete(String text);
    }

    /**
     * 监听输入完成
     */
    public interface OnTextFinishListener {
        /**
         * Receives the trimmed text.
         */
        void onFinish(String text);
    }

    /**
     * Chainable settings read by initStyle. bgColor, codeLength and splitWidth shape this control,
     * inputType goes to both the EditText and the boxes, and the rest are copied into the boxes'
     * shared CodeView.CodeViewStyle.
     */
    public static class VerifyCodeStyle {
        private boolean showCursor = true;
        private boolean flickerCursor;
        private int cursorColor = Color.rgb(51, 119, 255);
        private int textSize = 17;
        private int textColor = Color.rgb(20, 31, 51);
        private int unselectedLineColor = Color.rgb(237, 237, 240);
        private int selectedLineColor = Color.rgb(51, 119, 255);
        private int errorColor = Color.rgb(255, 91, 76);
        /**
         * Four boxes by default; this is also the EditText's maximum length.
         */
        private int codeLength = 4;
        private int bgColor = Color.TRANSPARENT;
        /**
         * Gap between boxes in dp; the default of 0 places them edge to edge.
         */
        private int splitWidth;
        private int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

        public VerifyCodeStyle setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public VerifyCodeStyle setCodeLength(int codeLength) {
            this.codeLength = codeLength;
            return this;
        }

        public VerifyCodeStyle setCursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public VerifyCodeStyle setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        public VerifyCodeStyle setFlickerCursor(boolean flickerCursor) {
            this.flickerCursor = flickerCursor;
            return this;
        }

        public VerifyCodeStyle setInputType(int hideText) {
            this.inputType = hideText;
            return this;
        }

        public VerifyCodeStyle setSelectedLineColor(int selectedLineColor) {
            this.selectedLineColor = selectedLineColor;
            return this;
        }

        public VerifyCodeStyle setShowCursor(boolean showCursor) {
            this.showCursor = showCursor;
            return this;
        }

        public VerifyCodeStyle setSplitWidth(int splitWidth) {
            this.splitWidth = splitWidth;
            return this;
        }

        public VerifyCodeStyle setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public VerifyCodeStyle setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public VerifyCodeStyle setUnSelectedLineColor(int unselectedLineColor) {
            this.unselectedLineColor = unselectedLineColor;
            return this;
        }
    }
}
