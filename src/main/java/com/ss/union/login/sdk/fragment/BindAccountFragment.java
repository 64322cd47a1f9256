/*
 * Shows a bind-account page that links the signed-in user to another login in one of three ways:
 * two OAuth authorizations through OauthManager, or an SMS flow that opens MobileLoginFragment in
 * bind mode. onCreateView inflates the layout by resource name and gives each bind option two tap
 * targets, the icon and its caption, which call the same method. onActivityCreated must run before
 * any OAuth success arrives, because the success callbacks pass accountHelper, created there, into
 * loginPresenter.bindAccount. The close button and the back press both end the page through
 * finishWithBindFail with code -1004 and the cancel-binding message.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.DelayHandler;
import com.ss.union.gamecommon.util.FragmentBackHelper;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.LoginConstants;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.data.LoginTypes;

import app.account.core.AccountManager;
import app.login.OauthManager;

public class BindAccountFragment extends BasePageFragment implements FragmentBackHelper.BackPressHandler {

    private Activity activity;
    private ImageView closeButton;
    private ImageView ttBindButton;
    private ImageView dyBindButton;
    private ImageView smsBindButton;
    private TextView ttBindText;
    private TextView dyBindText;
    private TextView smsBindText;
    private TextView userAgreementText;
    private TextView userServiceText;
    /**
     * Created only in onActivityCreated, with this fragment passed in; it stays null if
     * getActivity() returned null there, and each OAuth success hands it to
     * loginPresenter.bindAccount.
     */
    protected DelayHandler accountHelper;

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no activity the method stops early, so accountHelper stays null and the window_show
        // event is not logged; later OAuth calls would then receive a null activity.
        activity = getActivity();
        if (activity == null) {
            return;
        }
        accountHelper = new DelayHandler(this);
        logEvent("window_show", "bind_account");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name at runtime through ResourceUtils, so renaming
        // a resource in XML breaks these lookups with no compile error; if an id is not in this
        // layout, findViewById yields null and setClickListeners throws.
        View v = inflater.inflate(ResourceUtils.getInstance().getResId("layout", "lg_tt_ss_bind_account_layout"), container, false);
        closeButton = (ImageView)v.findViewById(ResourceUtils.getInstance().getResId("id", "btn_close"));
        ttBindButton = (ImageView)v.findViewById(ResourceUtils.getInstance().getResId("id", "tt_bind_btn"));
        dyBindButton = (ImageView)v.findViewById(ResourceUtils.getInstance().getResId("id", "dy_bind_btn"));
        smsBindButton = (ImageView)v.findViewById(ResourceUtils.getInstance().getResId("id", "sms_bind_btn"));
        ttBindText = (TextView)v.findViewById(ResourceUtils.getInstance().getResId("id", "tt_bind_tv"));
        dyBindText = (TextView)v.findViewById(ResourceUtils.getInstance().getResId("id", "dy_bind_tv"));
        smsBindText = (TextView)v.findViewById(ResourceUtils.getInstance().getResId("id", "sms_bind_tv"));
        userAgreementText = (TextView)v.findViewById(ResourceUtils.getInstance().getResId("id", "btn_user_agreement"));
        userServiceText = (TextView)v.findViewById(ResourceUtils.getInstance().getResId("id", "btn_user_service"));
        // Only the two legal texts are underlined, so they read as links.
        underlineText(userAgreementText);
        underlineText(userServiceText);
        setClickListeners();
        return v;
    }

    private void underlineText(TextView tv) {
        TextPaint tp = tv.getPaint();
        // Paint.setFlags replaces every flag with the underline flag alone, clearing
        // anti-aliasing, which is why anti-aliasing is turned back on right after.
        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tp.setAntiAlias(true);
    }

    /**
     * Must run after all views are found in onCreateView, since every listener is set on a field
     * filled there; icon and caption of each bind option share one bind method.
     */
    private void setClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });
        ttBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindTt();
            }
        });
        dyBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDy();
            }
        });
        smsBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindSms();
            }
        });
        ttBindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindTt();
            }
        });
        dyBindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDy();
            }
        });
        smsBindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindSms();
            }
        });
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click before opening the agreement page, whose title comes from a
                // string resource looked up by name.
                AdEventLogger.onEvent("Light_GAME", "click_button", "user_agreement", 0, 3L);
                openWebPage(LoginConstants.USER_AGREEMENT_URL, getString(ResourceUtils.getInstance().getResId("string", "tt_ss_user_agreement")), 7);
            }
        });
        userServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEventLogger.onEvent("Light_GAME", "click_button", "phone_privacy", 0, 3L);
                openWebPage(LoginConstants.USER_SERVICE_TERM_URL, getString(ResourceUtils.getInstance().getResId("string", "tt_ss_user_service_term")), 7);
            }
        });
    }

    /**
     * Logs the click, then starts OAuth with the activity stored in onActivityCreated; on success
     * the returned token is bound to the current AccountManager user id through loginPresenter
     * with accountHelper, and on failure the error is shown and bind_fail is logged with
     * LOGIN_TYPE_TT and tag 1L.
     */
    private void bindTt() {
        logEvent("click_bind", "TOUTIAO_AUTH");
        OauthManager.getInstance().authorizeToutiao(activity, new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String token) {
                loginPresenter.bindAccount(accountHelper, LoginTypes.LoginType.LOGIN_TYPE_TT, AccountManager.getInstance().getUserId(), token);
            }

            @Override
            public void onFail(int errorCode, String message) {
                showError(errorCode, message);
                logEvent("bind_fail", errorCode, LoginTypes.LoginType.LOGIN_TYPE_TT, 1L);
            }
        });
    }

    /**
     * Same flow as bindTt, with the other provider's authorize call, LOGIN_TYPE_DY and tag 2L in
     * the failure event.
     */
    private void bindDy() {
        logEvent("click_bind", "DOUYIN_AUTH");
        OauthManager.getInstance().authorizeDouyin(activity, new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String token) {
                loginPresenter.bindAccount(accountHelper, LoginTypes.LoginType.LOGIN_TYPE_DY, AccountManager.getInstance().getUserId(), token);
            }

            @Override
            public void onFail(int errorCode, String message) {
                showError(errorCode, message);
                logEvent("bind_fail", errorCode, LoginTypes.LoginType.LOGIN_TYPE_DY, 2L);
            }
        });
    }

    /**
     * No OAuth step happens here; the page switches to MobileLoginFragment with index 1 and
     * action_type set to action_type_bind, and the binding is left to that fragment.
     */
    private void bindSms() {
        logAccount("smsBind()");
        logEvent("click_bind", "APP_CLOUD_MOBILE");
        showFragment(FragmentBuilder.create(MobileLoginFragment.class).put("index", 1).put("action_type", "action_type_bind").build());
    }

    @Override
    public boolean handleBackPress() {
        closeWindow();
        return true;
    }

    /**
     * Logs the close click, then ends the page with finishWithBindFail, code -1004, the
     * cancel-binding message and a null third argument.
     */
    private void closeWindow() {
        logEvent("click_button", "close_bind_account_window");
        finishWithBindFail(-1004, "取消绑定", null);
    }

    /**
     * Fixes the event category to Light_GAME; the four-argument logEvent calls in the OAuth
     * failure paths use a separate overload.
     */
    private void logEvent(String event, String subEvent) {
        AdEventLogger.onEvent("Light_GAME", event, subEvent);
    }

}
