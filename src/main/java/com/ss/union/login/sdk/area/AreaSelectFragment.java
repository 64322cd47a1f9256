/*
 * Shows a list of dialing areas as tappable rows and reports the user's choice to a listener. The
 * list is read from the fragment arguments in onCreate, so it has to be built with newInstance.
 * During initViews one inflated row is added per area to the root layout. The caller must call
 * setAreaSelectListener. Tapping a row or cancelling unregisters the fragment through
 * FragmentUtils. A tap also logs a phone_area event and passes the area to the listener, while a
 * cancel passes null.
 */
package com.ss.union.login.sdk.area;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.fragment.BaseLoginFragment;
import com.ss.union.login.sdk.model.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the areas passed in the arguments as tappable rows and hands the choice to the listener
 * set through setAreaSelectListener.
 */
public class AreaSelectFragment extends BaseLoginFragment {
    /**
     * Starts empty and is replaced in onCreate by the list from the arguments, so initViews builds
     * exactly one row per element, in list order.
     */
    private List<AreaInfo> areas = new ArrayList<>();

    /**
     * Null until setAreaSelectListener runs. Both the row click handler and onCancel check it
     * before calling it.
     */
    private AreaSelectListener listener;

    /**
     * Turns the four known dialing codes into a name for the phone_area event; for example "+852"
     * logs "hongkong". Any other code, including null, logs an empty string.
     */
    private void reportArea(String code) {
        String result = "";
        if (TextUtils.equals("+86", code)) {
            result = "china";
        } else if (TextUtils.equals("+886", code)) {
            result = "taiwan";
        } else if (TextUtils.equals("+852", code)) {
            result = "hongkong";
        } else if (TextUtils.equals("+853", code)) {
            result = "macao";
        }
        logEvent("phone_area", result);
    }

    private void loadAreas() {
        // Precondition: the arguments hold an ArrayList under "key_areas", as newInstance stores
        // it. initViews iterates the result, so it must not be null.
        areas = (ArrayList<AreaInfo>) getArguments().getSerializable("key_areas");
    }

    @Override
    protected String getLayoutName() {
        return "lg_tt_ss_login_area_select";
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Container that receives the rows, appended in the same order as areas.
        LinearLayout layout = (LinearLayout) findViewWrapper("lg_ll_area_select_root").get();

        for (int i = 0; i < areas.size(); i++) {
            final AreaInfo area = areas.get(i);
            // Inflates with attachToRoot false so the row gets layout params from the parent but
            // stays detached; addView below attaches it after its texts are set.
            View itemView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getInstance().getLayoutId("lg_tt_ss_area_item"), layout, false);
            TextView country = (TextView) itemView.findViewById(ResourceUtils.getInstance().getResId("id", "lg_area_tv_country"));
            TextView number = (TextView) itemView.findViewById(ResourceUtils.getInstance().getResId("id", "lg_area_tv_number"));
            View divide = itemView.findViewById(ResourceUtils.getInstance().getResId("id", "lg_area_divide_line"));
            country.setText(area.name);
            number.setText(area.code);
            // Only the final row drops its divider, and GONE also frees its space. With four
            // areas, only index 3 hides the line.
            if (i == areas.size() - 1) {
                divide.setVisibility(View.GONE);
            }
            layout.addView(itemView);

            // The handler captures this row's final area, so each row reports its own entry no
            // matter which index the loop reaches later.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is cleared after the first selection, so row clicks deliver at
                    // most one area to it; a later tap before the page is gone finds none.
                    FragmentUtils.unregisterFragment(AreaSelectFragment.this);
                    reportArea(area.code);
                    if (listener != null) {
                        listener.onAreaSelected(area);
                        listener = null;
                    }
                }
            });
        }
    }

    @Override
    protected void onCancel() {
        FragmentUtils.unregisterFragment(this);
        // Cancel reports null so the caller keeps its current area, unless a row already reported
        // its area and cleared the listener.
        if (listener != null) {
            listener.onAreaSelected(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before the view is built, so the areas are loaded before initViews
        // iterates them.
        loadAreas();
    }

    /**
     * Stores the list under the same "key_areas" key that loadAreas reads back in onCreate.
     */
    public static AreaSelectFragment newInstance(ArrayList<AreaInfo> areas) {
        AreaSelectFragment frag = new AreaSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("key_areas", areas);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The listener may be set after the fragment is added, as long as it is in place before the
     * user taps a row or cancels.
     */
    public void setAreaSelectListener(AreaSelectListener listener) {
        this.listener = listener;
    }
}
