/*
 * Abstract phone-number page of the login flow: the user picks a dialing area, types a number and
 * submits it, while the guest, douyin and toutiao entries are left to subclasses. Submitting joins
 * the area text and the digits as "area-number" and passes that to the presenter created in
 * onCreate. The presenter then drives this page through the PhoneLoginView callbacks: loading,
 * pushing the next fragment, errors and resend. The area button opens AreaSelectFragment over the
 * content view; it first records whether the keyboard was up so onHiddenChanged can reopen it.
 * Event names are chosen from actionType, and handleMsg turns login results into success or
 * failure events.
 */
package com.ss.union.login.sdk.phone;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.fragment.BaseLoginFragment;
import com.ss.union.login.sdk.model.AreaInfo;
import com.ss.union.login.sdk.data.TokenLoginResult;
import com.ss.union.login.sdk.model.LoginResult;
import com.ss.union.login.sdk.data.LoginTypes.LoginType;
import com.ss.union.login.sdk.result.BindResult;
import com.ss.union.login.sdk.result.OauthLoginResult;

import app.log.GameLog;
import com.ss.union.login.sdk.area.AreaSelectFragment;
import com.ss.union.login.sdk.area.AreaSelectListener;
import com.ss.union.sdk.views.KeyboardUtils;
import com.ss.union.sdk.views.LGFormattedEditText;

import java.util.ArrayList;

public abstract class PhoneLoginFragment extends BaseLoginFragment implements AreaSelectListener, PhoneLoginView {

    /**
     * Created in onCreate and replaceable through setPresenter; submitPhone sends every number
     * through it.
     */
    protected PhonePresenter presenter;

    protected TextView tvPhoneArea;
    protected LGFormattedEditText phoneInput;
    protected View nextButton;
    protected View selectAreaView;
    protected View clearButton;
    protected View visitorView;
    protected View dyView;
    protected View toutiaoView;
    /**
     * Set when the area selector opens and cleared in onHiddenChanged, so the keyboard is reopened
     * at most once per selector visit.
     */
    private boolean wasSoftKeyboardShowing;
    private int scrollOffset = 0;
    private boolean layoutReady = true;

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Chooses the return-button event for the current scene; for example action_type_bind logs
     * "guest_binding_click_return_button". A null or unknown actionType logs an empty name.
     */
    private void logReturnClick() {
        String reportAction = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            reportAction = "login_box_click_return_button";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            reportAction = "guest_binding_click_return_button";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            reportAction = "scene_switch_account_click_return_button";
        }

        logEvent("return_button", reportAction);
    }

    /**
     * Uses the same scene mapping as the guest, douyin and toutiao loggers below, which differ
     * only in the last argument that names the chosen method.
     */
    private void logPhoneLoginClick() {
        String reportPage = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            reportPage = "login_box_login";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            reportPage = "guest_binding_login";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            reportPage = "scene_switch_account_login";
        }

        logEvent("login_other_account", reportPage, "phone");
    }

    private void logGuestLoginClick() {
        String reportPage = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            reportPage = "login_box_login";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            reportPage = "guest_binding_login";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            reportPage = "scene_switch_account_login";
        }

        logEvent("login_other_account", reportPage, "guest");
    }

    private void logDouyinLoginClick() {
        String reportPage = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            reportPage = "login_box_login";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            reportPage = "guest_binding_login";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            reportPage = "scene_switch_account_login";
        }

        logEvent("login_other_account", reportPage, "douyin");
    }

    private void logToutiaoLoginClick() {
        String reportPage = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            reportPage = "login_box_login";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            reportPage = "guest_binding_login";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            reportPage = "scene_switch_account_login";
        }

        logEvent("login_other_account", reportPage, "toutiao");
    }

    /**
     * Same scene mapping with close-window names; a null or unknown actionType logs an empty name.
     */
    private void logCloseClick() {
        String reportPage = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            reportPage = "login_box_close_window";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            reportPage = "guest_binding_close_window";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            reportPage = "scene_switch_account_close_window";
        }

        logEvent("click_close_button", reportPage);
    }

    private void logNextStep() {
        logEvent("phone_click_button", "next_step");
    }

    /**
     * Four fixed entries in display order. Labels come from string resources, and the codes are
     * the same four that AreaSelectFragment maps in its phone_area event.
     */
    private ArrayList<AreaInfo> buildAreaList() {
        ArrayList<AreaInfo> areas = new ArrayList<>();
        areas.add(new AreaInfo(getStringRes("lg_login_area_china"), "+86"));
        areas.add(new AreaInfo(getStringRes("lg_login_area_taiwan"), "+886"));
        areas.add(new AreaInfo(getStringRes("lg_login_area_hongkong"), "+852"));
        areas.add(new AreaInfo(getStringRes("lg_login_area_aomen"), "+853"));
        return areas;
    }

    /**
     * Registers this page before adding the selector over android.R.id.content; onAreaSelected
     * calls restoreFragment on it afterwards. The listener is attached after addFragment and only
     * has to be set before a row is tapped.
     */
    private void showAreaSelector() {
        FragmentUtils.registerFragment(this);
        AreaSelectFragment selectFragment = AreaSelectFragment.newInstance(buildAreaList());
        FragmentUtils.addFragment(getFragmentManager(), selectFragment, android.R.id.content);
        selectFragment.setAreaSelectListener(this);
    }

    @Override
    public void onAreaSelected(AreaInfo area) {
        // A null area means the selector was cancelled, so the current code stays. The text set
        // here becomes the prefix that submitPhone sends.
        if (area != null) {
            tvPhoneArea.setText(area.code);
        }
        // Runs for both a selection and a cancel, so the page is restored either way.
        FragmentUtils.restoreFragment(this);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        if (v == selectAreaView) {
            // The keyboard state is read before hideKeyboard; reading it afterwards would always
            // report it hidden.
            wasSoftKeyboardShowing = KeyboardUtils.isSoftShowing(getActivity());
            KeyboardUtils.hideKeyboard(v.getContext());
            showAreaSelector();
        } else if (v == visitorView) {
            logGuestLoginClick();
            onGuestLogin();
        } else if (v == dyView) {
            logDouyinLoginClick();
            onDouyinAuth();
        } else if (v == toutiaoView) {
            logToutiaoLoginClick();
            onToutiaoAuth();
        } else if (v == nextButton) {
            // In the normal flow the button is enabled only while the input holds text, as set in
            // afterTextChanged and initPhoneInput.
            submitPhone();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvPhoneArea = (TextView) findViewById("lg_tv_phone_area");
        selectAreaView = findViewWrapper("lg_btn_input_phone_select").setClickListener(this).get();
        visitorView = findViewWrapper("lg_login_visitor_view").setClickListener(this).get();
        dyView = findViewWrapper("lg_login_dy_view").setClickListener(this).get();
        toutiaoView = findViewWrapper("lg_login_toutiao_view").setClickListener(this).get();
        nextButton = findViewWrapper("lg_btn_next").setClickListener(this).get();
        phoneInput = (LGFormattedEditText) findViewWrapper("lg_et_input_phone").setClickListener(this).get();
        clearButton = findViewWrapper("lg_slice_iv").setClickListener(this).get();
        // Must come after the lookups above, because initPhoneInput reads phoneInput, clearButton
        // and nextButton.
        initPhoneInput();
    }

    @Override
    protected String getLayoutName() {
        return "lg_tt_ss_login_otherway";
    }

    @Override
    protected void adjustForScene() {
        super.adjustForScene();
        // Only the bind and switch scenes replace the heading text; the login scene keeps the text
        // from the layout.
        if (TextUtils.equals(actionType, "action_type_bind")) {
            findViewWrapper("lg_tv_login_other_way").setTextByName("lg_bind_otherway");
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            findViewWrapper("lg_tv_login_other_way").setTextByName("lg_switch_otherway");
        }
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Every message reaches handleLoginResult after the base handling, and handleLoginResult
        // acts only on what 10 and 11.
        handleLoginResult(msg);
    }

    /**
     * Subclass hooks. onViewClick logs the matching click event just before calling each one.
     */
    abstract protected void onGuestLogin();

    abstract protected void onToutiaoAuth();

    abstract protected void onDouyinAuth();

    @Override
    protected void onCloseRequested() {
        // Only logs the close event for the current scene.
        logCloseClick();
    }

    @Override
    protected void onReturnClick() {
        super.onReturnClick();
        logReturnClick();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate with the actionType value at that point, and with this page
        // as its view, so presenter callbacks come back to the methods below.
        presenter = new PhoneLoginPresenter(getContext(), this, actionType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (phoneInput != null) {
            // Removes the layout listener that initPhoneInput registered, so onGlobalLayout stops
            // firing once the view is destroyed.
            phoneInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    // in landscape, lift the panel while the soft keyboard is shown
    @Override
    public void onGlobalLayout() {
        // Does nothing when detached, in portrait, or while hidden, so only a visible landscape
        // page scrolls.
        if (getActivity() == null || isPortrait() || isHidden()) {
            return;
        }

        final Rect rect = new Rect();
        View decorView = getActivity().getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);

        final boolean softKeyboardIsShowing = KeyboardUtils.isSoftShowing(getActivity());
        if (softKeyboardIsShowing) {
            // Lifts the panel only while its scrollY is below half the 85 dp value, so repeated
            // layout passes do not stack up. If dpToPx returns 255, the first pass at scrollY 0
            // (below 127) scrolls to 255, and later passes at 255 leave it alone.
            if (bottomPanel.getScrollY() < com.ss.union.gamecommon.util.ForegroundChecker.dpToPx(getActivity(), 85.0F) / 2) {
                bottomPanel.scrollBy(0, com.ss.union.gamecommon.util.ForegroundChecker.dpToPx(getActivity(), 85.0F));
            }
        } else {
            // With the keyboard gone, the panel returns to the top.
            bottomPanel.scrollTo(0, 0);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag is cleared before the keyboard is shown, so later hide and show cycles do not
        // reopen it unless the selector records it again.
        if (!hidden && wasSoftKeyboardShowing) {
            wasSoftKeyboardShowing = false;
            KeyboardUtils.showKeyboard(phoneInput);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Puts the cursor after any restored text, so further typing appends to the number.
        phoneInput.setSelection(phoneInput.getText().length());
    }

    protected void submitPhone() {
        // Spaces are stripped so only digits are sent; for example "123 4567 8901" becomes
        // "12345678901".
        String mobile = phoneInput.getText().toString().replace(" ", "");
        logNextStep();
        logPhoneLoginClick();
        // Sends "area-number", for example "+86-12345678901". The presenter splits on "-" to get
        // the area and the number back.
        presenter.sendCode(tvPhoneArea.getText() + "-" + mobile);
    }

    protected void initPhoneInput() {
        // Registers this fragment's onGlobalLayout for landscape scrolling; onDestroyView removes
        // it.
        phoneInput.getViewTreeObserver().addOnGlobalLayoutListener(this);
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key submits just as the next button does. Returning false leaves the
                // event unconsumed, so the IME still runs its default action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPhone();
                }
                return false;
            }
        });
        // Asks the IME for a numeric keyboard.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button and the next button both follow whether the field is empty:
                // both are shown or enabled with any text, and hidden or disabled when it is
                // empty.
                boolean hasText = s.length() > 0;
                if (hasText) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }

                if (hasText) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        SpannableString ss = new SpannableString(getStringRes("lg_error_mobile_empty"));
        // The hint is drawn at 16 dp (the true flag means dip units) in the default typeface, and
        // both spans cover the whole string.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
        ss.setSpan(new TypefaceSpan("default"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneInput.setHint(new SpannedString(ss));

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneInput != null) {
                    // Clearing the text also fires afterTextChanged, which disables the next
                    // button.
                    phoneInput.setText("");
                }

                if (clearButton != null) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Sets the starting state for text that is already in the field, using the same rule as
        // the text watcher.
        if (!TextUtils.isEmpty(phoneInput.getPhone())) {
            clearButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void setPresenter(PhonePresenter presenter) {
        // Replaces the presenter built in onCreate.
        this.presenter = presenter;
    }

    @Override
    public void hideLoading() {
        this.dismissLoading();
    }

    @Override
    public void pushFragment(Fragment fragment) {
        super.pushFragment(fragment);
    }

    @Override
    public void resendCode(String mobile, int code) {
        if (phoneInput != null) {
            // Submits whatever number the field holds now, through submitPhone, so the click
            // events are logged again before the captcha pass is recorded.
            submitPhone();
            GameLog.logSmsCaptchaVerified();
        }
    }

    @Override
    public void showSendCodeError(int retCode, String retMsg) {
        // The toast text comes from getErrorMessage, which is given both the code and the server
        // message.
        ToastUtils.show(getContext(), getErrorMessage(retCode, retMsg));
    }

    /**
     * what 10 logs a success event and 11 a failure event; a null obj logs nothing. Third-party
     * and other results use their loginType, a LoginResult counts as guest, and a TokenLoginResult only
     * counts when its type is guest.
     */
    protected void handleLoginResult(Message msg) {
        Object obj = msg.obj;
        if (obj == null) {
            return;
        }
        // Branches are tried in order, so an object that matches more than one type is logged by
        // the first match. For example, what 10 with an OauthLoginResult of LOGIN_TYPE_DY logs
        // "other_douyin".
        switch (msg.what) {
            case 10:
                if (obj instanceof OauthLoginResult) {
                    logEvent("login_other_account_success", getLoginTypeName(((OauthLoginResult) obj).loginType));
                } else if (obj instanceof BindResult) {
                    logEvent("login_other_account_success", getLoginTypeName(((BindResult) obj).loginType));
                } else if (obj instanceof LoginResult) {
                    logEvent("login_other_account_success", "other_guest");
                } else if (obj instanceof TokenLoginResult) {
                    if (TextUtils.equals(LoginType.LOGIN_TYPE_GUEST.getValue(), ((TokenLoginResult) obj).loginType)) {
                        logEvent("login_other_account_success", "other_guest");
                    }
                }
                break;
            case 11:
                if (obj instanceof OauthLoginResult) {
                    // Failure events add an empty string and 6 to the same type name a success
                    // would log.
                    logEvent("login_other_account_fail", getLoginTypeName(((OauthLoginResult) obj).loginType), "", 6);
                    return;
                }
                if (obj instanceof BindResult) {
                    logEvent("login_other_account_fail", getLoginTypeName(((BindResult) obj).loginType), "", 6);
                    return;
                }
                if (obj instanceof LoginResult) {
                    logEvent("login_other_account_fail", "other_guest", "", 6);
                } else if (obj instanceof TokenLoginResult) {
                    if (TextUtils.equals(LoginType.LOGIN_TYPE_GUEST.getValue(), ((TokenLoginResult) obj).loginType)) {
                        logEvent("login_other_account_fail", "other_guest", "", 6);
                    }
                }
                break;
        }
    }

    @Override
    public void showLoadingDialog() {
        this.showLoading();
    }

    @Override
    public void showFragment(Fragment fragment) {
        super.showFragment(fragment);
    }

    /**
     * Cloud phone and phone both map to "other_phone". Any other type, including null, gives an
     * empty string.
     */
    final protected String getLoginTypeName(LoginType type) {
        if (type == LoginType.LOGIN_TYPE_DY) {
            return "other_douyin";
        } else if (type == LoginType.LOGIN_TYPE_GUEST) {
            return "other_guest";
        } else if (type == LoginType.LOGIN_TYPE_TT) {
            return "other_toutiao";
        } else if (type == LoginType.LOGIN_TYPE_CLOUD_PHONE || type == LoginType.LOGIN_TYPE_PHONE) {
            return "other_phone";
        } else {
            return "";
        }
    }
}
