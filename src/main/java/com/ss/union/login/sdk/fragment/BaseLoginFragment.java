/*
 * Base page for the login flow. onCreateView inflates a shared container, puts the subclass layout
 * from getLayoutName inside it, wires the close, back, user-agreement and privacy views, then
 * calls the initViews and adjustForScene hooks. Taps reach onClick, which drops any tap within 500
 * ms of the one before it, and then onViewClick routes the tap. The actionType read in onCreate
 * picks the code sent with agreement and privacy click events. Failures leave through
 * finishWithError, which sets the activity result and finishes it, or through notifyLoginFail,
 * which passes the result to GameSdkManager and keeps the activity open.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.FragmentBackHelper;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.LoginConstants;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.sdk.base.view.BaseContainerLayout;
import com.ss.union.sdk.views.KeyboardUtils;

import lib.core.base.component.view.wrapper.ViewWrapper;

public abstract class BaseLoginFragment extends BasePageFragment implements View.OnClickListener, FragmentBackHelper.BackPressHandler {
    protected Context context;
    protected View rootLayout;
    protected TextView userAgreementView;
    protected TextView privacyPolicyView;
    protected View backButton;
    protected View closeButton;
    /** The page's own layout inside the container; bottomPanel is what lifts above the keyboard. */
    protected View contentLayout;
    protected View bottomPanel;

    /**
     * Starts at construction time, so onClick also drops a tap that comes within 500 ms of the
     * fragment being created.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Where rootLayout sat before the last hide. It is null until onHiddenChanged first hides the
     * page.
     */
    ViewPlaceholder placeholder;

    protected abstract String getLayoutName();

    protected abstract void onCancel();

    protected void onCloseRequested() {
    }

    protected void initViews() {
    }

    /**
     * Runs after initViews, once the views are looked up: per-scene texts.
     */
    protected void adjustForScene() {
    }

    /**
     * Snapshot of a detached view's parent, layout params and child index, so onHiddenChanged can
     * put the view back in the same slot.
     */
    private static class ViewPlaceholder {
        public View view;
        public ViewGroup parent;
        public ViewGroup.LayoutParams layoutParams;
        public int index;

        /**
         * Scans the children by identity. A view that is not found under parent yields 0, the same
         * as the first slot.
         */
        public static int indexOfChild(ViewGroup parent, View view) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) == view) {
                    return i;
                }
            }
            return 0;
        }
    }

    private void logUserAgreementClick() {
        AdEventLogger.onEvent("Light_GAME", "new_click_button", "user_agreement",0, getActionTypeCode());
    }

    private void logPrivacyClick() {
        AdEventLogger.onEvent("Light_GAME","new_click_button", "phone_privacy",0, getActionTypeCode());
    }

    /**
     * Maps actionType to the event code: login gives 1, switch gives 2 and bind gives 3. Any other
     * value, null included, falls back to 1.
     */
    private int getActionTypeCode() {
        int actionCode = 1;
        if (TextUtils.equals(actionType, "action_type_login")) {
            actionCode = 1;
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            actionCode = 2;
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            actionCode = 3;
        }
        return actionCode;
    }

    /**
     * Packs url, title and index under the keys extra_url, extra_title and index as WebFragment
     * arguments, then pushes that fragment through pushFragment.
     */
    @Override
    protected void openWebPage(String url, String title, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_url", url);
        bundle.putString("extra_title", title);
        bundle.putInt("index", index);
        Fragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        this.pushFragment(fragment);
    }

    /**
     * Reached only through the debounce in onClick. Views are matched by identity against the four
     * common views, and any other view is ignored here. Close hides the keyboard, runs the
     * onCloseRequested hook and then onCancel, in that order.
     */
    public void onViewClick(View view) {
        if (view == closeButton) {
            KeyboardUtils.hideKeyboard(getContext());
            onCloseRequested();
            onCancel();
        } else if (view == userAgreementView) {
            logUserAgreementClick();
            openWebPage(LoginConstants.USER_AGREEMENT_URL, getStringRes("tt_ss_user_agreement"), 0);
        } else if (view == privacyPolicyView) {
            logPrivacyClick();
            openWebPage(LoginConstants.USER_SERVICE_TERM_URL, getStringRes("tt_ss_user_service_term"), 0);
        } else if (view == backButton) {
            KeyboardUtils.hideKeyboard(getContext());
            onReturnClick();
        }
    }

    protected ViewWrapper findViewWrapper(String id) {
        return findWrappedView(rootLayout, id);
    }

    protected <T extends View> T findViewById(String id) {
        return findView(rootLayout, id);
    }

    protected String getStringRes(String key) {
        return ResourceUtils.getInstance().getString(key);
    }

    protected void initCommonViews() {

        // Each lookup sets this fragment as the click listener, so these taps go through onClick.
        // The two legal texts are also underlined.
        closeButton = findViewWrapper("lg_btn_close").setClickListener(this).get();
        backButton = findViewWrapper("lg_btn_back").setClickListener(this).get();
        userAgreementView = (TextView) findViewWrapper("lg_tv_login_user_agreement").setClickListener(this).underline().get();
        privacyPolicyView = (TextView) findViewWrapper("lg_tv_login_privacy_policy").setClickListener(this).underline().get();
        // The back button shows only when this fragment's tag names an entry on the back stack.
        backButton.setVisibility(isInBackStack() ? View.VISIBLE : View.GONE);
    }

    protected final void cancelLogin(String errorMsg) {
        finishWithError(errorMsg, "login");
    }

    protected final void cancelSwitch(String errorMsg) {
        finishWithError(errorMsg, "switch_account");
    }

    /**
     * Walks the back stack and compares each entry name with getTag. TextUtils.equals treats two
     * nulls as equal, so an untagged fragment matches an unnamed entry. Needs an attached
     * activity.
     */
    protected boolean isInBackStack() {
        boolean inStack = false;
        String name = getTag();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            if (TextUtils.equals(name, manager.getBackStackEntryAt(i).getName())) {
                inStack = true;
                break;
            }
        }
        return inStack;
    }

    /**
     * Pops one entry when the back stack has any. With an empty stack the tap does nothing.
     */
    protected void onReturnClick() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View view) {
        // Example: an accepted tap at 0 ms, then taps at 300 and 600 ms. Each gap is 300 ms, and
        // lastClickTime moves on every tap, dropped ones included, so both later taps are dropped.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            onViewClick(view);
        }
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation. With none, args is null and the next line throws.
        Bundle args = getArguments();
        // Missing action_type (the plain start of a page) means a login.
        actionType = args.getString("action_type", "action_type_login");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the returned view is what the fragment places into
        // container.
        BaseContainerLayout baseContainerLayout = (BaseContainerLayout) inflater.inflate(ResourceUtils.getInstance().getLayoutId("lg_tt_ss_base_layout"), container, false);
        contentLayout = baseContainerLayout.setContentLayout(getLayoutName());
        // bottomPanel starts as the whole content layout, and subclasses may point it at a smaller
        // view.
        bottomPanel = contentLayout;
        this.rootLayout = baseContainerLayout;
        // initCommonViews runs before initViews, so subclasses can rely on the common views
        // there.
        initCommonViews();
        initViews();
        adjustForScene();
        return baseContainerLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding detaches rootLayout from its parent and records its slot. Showing again re-adds
        // it at that index. A show with no earlier hide leaves the view as it is.
        if (hidden) {
            ViewPlaceholder placeholder = new ViewPlaceholder();
            placeholder.view = rootLayout;
            placeholder.layoutParams = rootLayout.getLayoutParams();
            placeholder.parent = (ViewGroup) rootLayout.getParent();
            placeholder.index = ViewPlaceholder.indexOfChild(placeholder.parent, rootLayout);
            placeholder.parent.removeView(rootLayout);
            this.placeholder = placeholder;
        } else if (this.placeholder != null) {
            this.placeholder.parent.addView(placeholder.view, placeholder.index);
        }
    }

    /**
     * Ends the activity with RESULT_OK even on failure. Callers read the failure from error_code
     * -1004, error_msg, and result_code login or switch_account. Does nothing if the activity is
     * gone or already finishing.
     */
    private void finishWithError(String errorMsg, String resultCode) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("result_code", resultCode);
        data.putExtra("error_code", -1004);
        data.putExtra("error_msg", errorMsg);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Unlike finishWithError, this leaves the activity open and hands the result to
     * GameSdkManager.
     */
    protected void notifyLoginFail(int errorCode, String errorMsg, String resultCode) {
        // Same guard as finishWithError, but here the caller supplies the error code.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("result_code", resultCode);
        data.putExtra("error_code", errorCode);
        data.putExtra("error_msg", errorMsg);
        GameSdkManager.getInstance().onActivityResult(data);
    }

    protected void logEvent(String tag, String label) {
        AdEventLogger.onEvent("Light_GAME", tag, label);
    }

    protected void logEvent(String tag, String label, String value) {
        AdEventLogger.onEvent("Light_GAME", tag, label, value);
    }

    protected void logEvent(String tag, String label, String value, int extValue) {
        AdEventLogger.onEvent("Light_GAME", tag, label, value, extValue);
    }


    /**
     * Returns true for every subclass that does not override it.
     */
    @Override
    public boolean handleBackPress() {
        return true;
    }

}
