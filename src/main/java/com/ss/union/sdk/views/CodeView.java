/*
 * Draws one box of a verification-code row. The box is a 60dp square RelativeLayout whose
 * background drawable marks its state: gray when idle, yellow when active or filled, and a
 * separate error drawable. It holds a centred TextView for one character and a thin cursor bar
 * placed just right of it. initCodeView must run first; it builds the children from a
 * CodeViewStyle and then calls reset. After that the owner moves the box between states with reset
 * or deleteText, setSelected, setText, setError and showCursor, and each of these also shows the
 * cursor or hides it and stops its blinking.
 */
package com.ss.union.sdk.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;

/**
 * 验证码输入框
 * 控件的展示处理
 */
public class CodeView extends RelativeLayout {
    /**
     * Cursor bar, created by initCodeView, so it is null until then; the state methods check it
     * for that reason.
     */
    private View cursorView;
    /**
     * Blink driver built in the constructor; it is started only when the cursor is shown with
     * flickering on, and cancelled whenever the cursor is hidden.
     */
    private ValueAnimator cursorAnimator;
    private RelativeLayout boxLayout;
    private TextView textView;
    /**
     * Last style passed to initCodeView; read by the blink listener, setSelected and showCursor.
     */
    private CodeViewStyle style;

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: 1.5dp at density 3 gives 4.5 + 0.5 = 5 px, and 60dp at
        // density 2.75 gives 165.5, truncated to 165.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initAnimator() {
        // Runs from 1 to 0 over 600 ms and repeats forever, reversing each pass; the listener only
        // compares the fraction with 0.5, so the bar switches on and off instead of fading.
        cursorAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        cursorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        cursorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        cursorAnimator.setDuration(600);
        cursorAnimator.setInterpolator(new LinearInterpolator());
        cursorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // While the fraction is below 0.5 the bar is transparent, otherwise it takes the
                // cursor colour.
                if (animation.getAnimatedFraction() < 0.5) {
                    cursorView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    cursorView.setBackgroundColor(style.cursorColor);
                }
            }
        });
    }

    private void setCursorFlicker(boolean flicker) {
        if (flicker) {
            cursorAnimator.start();
        } else {
            cursorAnimator.cancel();
        }
    }

    public void deleteText() {
        // Clearing a box is the same as returning it to the idle state.
        reset();
    }

    public String getText() {
        // Returns an empty string until initCodeView has built the TextView.
        if (textView != null) {
            return textView.getText().toString();
        }
        return "";
    }

    public void initCodeView(CodeViewStyle style) {
        if (style == null) return;
        // Drops the children of an earlier call so the box can be rebuilt with a new style; a null
        // style returns above and leaves the old build in place.
        removeAllViews();
        this.style = style;
        boxLayout = new RelativeLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(dpToPx(60), dpToPx(60));
        boxLayout.setLayoutParams(layoutParams);
        boxLayout.setBackgroundResource(ResourceUtils.getInstance().getIdentifier("drawable", "lg_code_view_gray"));
        addView(boxLayout);

        textView = new TextView(getContext());
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textParams.addRule(CENTER_HORIZONTAL, -1);
        textView.setTextColor(style.textColor);
        textView.setTextSize(style.textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // The cursor is positioned RIGHT_OF this same resource id below, so both lookups must name
        // the same id.
        textView.setId(ResourceUtils.getInstance().getIdentifier("id", "lg_cv_text_id"));
        textView.setInputType(style.inputType);
        boxLayout.addView(textView, textParams);

        cursorView = new View(getContext());
        // The bar is 1.5dp wide and spans the box height minus the 12dp top and bottom margins.
        LayoutParams lineParam = new LayoutParams(dpToPx(1.5f), LayoutParams.MATCH_PARENT);
        lineParam.addRule(RIGHT_OF, ResourceUtils.getInstance().getIdentifier("id", "lg_cv_text_id"));
        lineParam.bottomMargin = dpToPx(12);
        lineParam.topMargin = dpToPx(12);
        cursorView.setBackgroundColor(style.cursorColor);
        boxLayout.addView(cursorView, lineParam);
        // Every box starts empty and gray, with no cursor.
        reset();
    }

    /**
     * Idle state: empties the text, restores the gray background, hides the cursor and stops its
     * blinking. Each child is null-checked, so calling this before initCodeView does nothing.
     */
    public void reset() {
        if (textView != null) {
            textView.setText("");
        }
        if (boxLayout != null) {
            boxLayout.setBackgroundResource(ResourceUtils.getInstance().getIdentifier("drawable", "lg_code_view_gray"));
        }
        if (cursorView != null) {
            cursorView.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * Error state: swaps in the error background but keeps the character already shown, and hides
     * the cursor.
     */
    public void setError() {
        if (boxLayout != null) {
            boxLayout.setBackgroundResource(ResourceUtils.getInstance().getIdentifier("drawable", "lg_code_view_error"));
        }
        if (cursorView != null) {
            cursorView.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * Active state for the next box to fill: the text is cleared, the background turns yellow, and
     * the cursor shows if the style allows it, blinking only when flickerCursor is set. style is
     * read without a null check, so initCodeView must have run first.
     */
    public void setSelected() {
        if (style.showCursor) {
            if (cursorView != null) {
                cursorView.setVisibility(VISIBLE);
                setCursorFlicker(style.flickerCursor);
            }
        }
        if (textView != null) {
            textView.setText("");
        }
        if (boxLayout != null) {
            boxLayout.setBackgroundResource(ResourceUtils.getInstance().getIdentifier("drawable", "lg_code_view_yellow"));
        }
    }

    /**
     * Filled state: shows the given character on the yellow background with the cursor hidden.
     */
    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
        if (boxLayout != null) {
            boxLayout.setBackgroundResource(ResourceUtils.getInstance().getIdentifier("drawable", "lg_code_view_yellow"));
        }
        if (cursorView != null) {
            cursorView.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * Applies the same cursor rules as setSelected but leaves the text and background untouched.
     */
    public void showCursor() {
        if (style.showCursor) {
            if (cursorView != null) {
                cursorView.setVisibility(VISIBLE);
                setCursorFlicker(style.flickerCursor);
            }
        }
    }

    /**
     * Chainable settings that initCodeView copies into a box; CodeView reads the private fields
     * directly. The defaults are 17 sp black text, a blue cursor that is shown but does not blink,
     * and numeric password input.
     */
    public static class CodeViewStyle {
        private int textSize = 17;
        @ColorInt
        private int textColor = Color.argb(255, 0, 0, 0);
        @ColorInt
        private int cursorColor = Color.rgb(51, 119, 255);
        @ColorInt
        private int unselectedLineColor = Color.rgb(237, 237, 240);
        @ColorInt
        private int selectedLineColor = Color.rgb(51, 119, 255);
        @ColorInt
        private int errorColor = Color.rgb(255, 91, 76);
        private boolean showCursor = true;
        private boolean flickerCursor;
        private int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

        public CodeViewStyle setCursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public CodeViewStyle setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        public CodeViewStyle setFlickerCursor(boolean flickerCursor) {
            this.flickerCursor = flickerCursor;
            return this;
        }

        public CodeViewStyle setInputType(int hideText) {
            this.inputType = hideText;
            return this;
        }

        public CodeViewStyle setSelectedLineColor(int selectedLineColor) {
            this.selectedLineColor = selectedLineColor;
            return this;
        }

        public CodeViewStyle setShowCursor(boolean showCursor) {
            this.showCursor = showCursor;
            return this;
        }

        public CodeViewStyle setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public CodeViewStyle setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public CodeViewStyle setUnSelectedLineColor(int unselectedLineColor) {
            this.unselectedLineColor = unselectedLineColor;
            return this;
        }
    }
}
