package com.ss.union.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.ResourceUtils;

/**
 * Root of lg_tt_ss_base_layout: the frame shared by the login pages (close and back buttons,
 * agreement links) with a slot, lg_fl_content, that takes the page's own layout.
 */
public class BaseContainerLayout extends FrameLayout {

    public BaseContainerLayout(Context context) {
        super(context);
    }

    public BaseContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout of that name into the content slot and returns it.
     */
    public View setContentLayout(String layoutName) {
        ViewGroup slot = (ViewGroup) findViewById(ResourceUtils.getInstance().getResId("id", "lg_fl_content"));
        if (slot == null) {
            slot = this;
        }
        View content = LayoutInflater.from(getContext()).inflate(ResourceUtils.getInstance().getLayoutId(layoutName), slot, false);
        slot.addView(content);
        return content;
    }
}
