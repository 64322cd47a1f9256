/*
 * Collects a real name and an ID number, submits them for account or device real-name
 * verification, and then routes the user onward based on the result and the anti-addiction
 * settings. onCreate reads the bundle options and the logged-in user. onViewCreated wires text
 * watchers that keep submit enabled only while both fields hold acceptable input. A submit click
 * is posted to the shared DelayHandler and handled in handleMsg, whose replies lead to
 * onAuthResult or onSubmitFail. realNameType, taken from the arguments, selects the prompt text
 * and most of the exit routes, while closing or a 40001 failure goes through finishWithResult.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.account.core.AccountManager;
import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.util.DelayHandler;
import com.ss.union.gamecommon.util.FragmentBackHelper;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.listener.RealNameAuthListener;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.realname.BaseAntiAddiction;
import com.ss.union.sdk.realname.AntiAddictionController;
import com.ss.union.sdk.realname.service.AntiAddictionNotifier;
import com.ss.union.sdk.realname.bean.AccountRealNameAuthData;
import com.ss.union.sdk.realname.request.AntiAddictionInfo;
import com.ss.union.sdk.realname.bean.DeviceRealNameAuthData;
import com.ss.union.sdk.realname.bean.RealNameAuthData;
import com.ss.union.sdk.realname.model.AntiAddictionResult;
import com.ss.union.sdk.realname.report.AntiAddictionReporter;
import com.ss.union.sdk.views.LGFormattedEditText;

/**
 * The user field fixes which path is used: when it is null, verification is device-based in the
 * submit, in the exit routing and in the anti-addiction checks.
 */
public class RealNameAuthFragment extends BasePageFragment implements FragmentBackHelper.BackPressHandler {
    private static final String TAG = "RealNameAuthFragment";

    /**
     * Bundle from getArguments, kept so finishWithResult, onAuthResult and canClose can read the
     * login result and flags passed in; it is null when the fragment was created without one.
     */
    private Bundle arguments;

    /**
     * Both flags start true, so submit stays disabled until the watchers have seen a non-empty
     * name and a card number that passed isIdCardValid.
     */
    boolean nameEmpty = true;
    boolean cardInvalid = true;

    /**
     * Set only for non-guest logins; null selects device verification and the device branches of
     * the exit routing.
     */
    private User user;
    /**
     * When true, both finishWithResult and onAuthResult write an Activity.RESULT_OK intent that
     * carries the original login outcome back to the calling activity.
     */
    private boolean fromLogin;

    @Override
    protected void resendCode(String phone, int type) {
        // do nothing
    }

    @Override
    protected ViewGroup getBottomPanel() {
        return rootLayout;
    }

    @Override
    protected void openIndexedPage() {
        super.openIndexedPage();
    }

    /**
     * Reads the current user from AccountManager rather than from the user field, so the query
     * source follows the live login state. A logged-in user sends token and open id with source
     * ACCOUNT; otherwise the query uses source DEVICE.
     */
    protected void requestAntiAddictionInfo() {
        LogUtils.debug(TAG, "getAntiAddictionInfo()");
        AntiAddictionInfo info = new AntiAddictionInfo();
        User loginUser = AccountManager.getInstance().getUser();
        if (loginUser != null && loginUser.mIsLogin) {
            info.token = loginUser.token;
            info.openId = loginUser.open_id;
            info.infoSource = AntiAddictionInfo.InfoSource.ACCOUNT;
        } else {
            info.infoSource = AntiAddictionInfo.InfoSource.DEVICE;
        }
        new AntiAddictionNotifier(getActivity()).requestInfo(handler, info);
    }

    @Override
    protected void onThemeChanged() {

    }

    /**
     * View references, filled in onCreateView and used from onViewCreated on; before that they are
     * null.
     */
    LinearLayout rootLayout;
    ImageView closeButton;
    ImageView nameClearButton;
    ImageView cardClearButton;
    EditText nameEdit;
    LGFormattedEditText cardEdit;
    TextView cardErrorText;
    TextView nameErrorText;
    TextView nextText;
    ProgressBar loadingBar;
    FrameLayout submitLayout;
    TextView msgText;
    /**
     * Selects the prompt in updateMsgText and the exit route in finishWithResult and onAuthResult;
     * 108, 103 and 104–107 each have their own paths there.
     */
    private int realNameType;
    /**
     * Device-side verification state. It is taken from the controller for guest logins and
     * replaced by updateDeviceRealNameInfo after a device submit; the device branch of
     * handleAntiAddiInfo reads its realNameValid and isAdult.
     */
    private AntiAddictionResult realNameInfo;

    /**
     * Without a bundle, fromLogin stays false and realNameType stays 0, which matches no prompt in
     * updateMsgText; a bundle that lacks the key gives 100. Any exception while reading is printed
     * and swallowed, so the user lookup and handler creation below still run. A guest login leaves
     * user null, which makes the whole flow device-based.
     */
    private void initData() {
        try {
            arguments = getArguments();
            if (arguments != null) {
                fromLogin = arguments.getBoolean("from_login");
                realNameType = arguments.getInt("real_name_type", 100);
            }
            // prefs is filled from GameSdkManager only when it has not been set already.
            if (prefs == null) {
                prefs = GameSdkManager.getInstance().getSharedPreferences();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AccountManager.getInstance().isGuestLogin()) {
            // 使用游客登录
            realNameInfo = AntiAddictionController.getInstance().getAppLogRealNameInfo();
        } else {
            user = AccountManager.getInstance().getUser();
        }
        // Created here so that submit clicks and the queries from requestAntiAddictionInfo have a target.
        handler = new DelayHandler(this);
    }

    private DelayHandler handler;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean handleBackPress() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getInstance().getId("layout", "lg_real_name_authentication"), container, false);
        rootLayout = rootView.findViewById(ResourceUtils.getInstance().getId("id", "lg_rl_ll"));
        closeButton = rootView.findViewById(ResourceUtils.getInstance().getId("id", "lg_rl_close"));
        nameClearButton = rootView.findViewById(ResourceUtils.getInstance().getId("id", "lg_name_del_iv"));
        cardClearButton = rootView.findViewById(ResourceUtils.getInstance().getId("id", "lg_card_del_iv"));
        nameEdit = rootView.findViewById(ResourceUtils.getInstance().getId("id", "lg_rl_name_et"));
        cardEdit = rootView.findViewById(ResourceUtils.getInstance().getId("id", "lg_rl_card_et"));
        cardErrorText = rootView.findViewById(ResourceUtils.getInstance().getId("id", "lg_card_error_tv"));
        nameErrorText = rootView.findViewById(ResourceUtils.getInstance().getId("id", "lg_name_error_tv"));
        nextText = rootView.findViewById(ResourceUtils.getInstance().getId("id", "lg_rl_next"));
        loadingBar = rootView.findViewById(ResourceUtils.getInstance().getId("id", "lg_rl_loading"));
        submitLayout = rootView.findViewById(ResourceUtils.getInstance().getId("id", "lg_submit_fl"));
        msgText = rootView.findViewById(ResourceUtils.getInstance().getId("id", "real_name_msg_tv"));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEdit != null) {
                    // Setting empty text fires the name watcher, which hides this button, marks
                    // the name empty and disables submit.
                    nameEdit.setText("");
                }
            }
        });
        cardClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardEdit != null) {
                    // Fires the card watcher; the clear button is hidden only on its null branch,
                    // but submit still disables because updateSubmitState sees the empty field.
                    cardEdit.setText("");
                }
            }
        });
        updateSubmitState();
        cardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus only clears the error look; the number stays as last checked.
                    boolean invalid = cardInvalid;
                    showCardError(2, null);
                    cardInvalid = invalid;
                }
            }
        });
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // getRealText gives the card number without the field's formatting. Only lengths 15 or
            // 18 that match isIdCardValid clear cardInvalid. Lengths 1–14, 16 and 17 mark it invalid
            // without showing an error, and over 18 shows the length error.
            @Override
            public void afterTextChanged(Editable s) {
                Log.e(TAG, "afterTextChanged: ");
                String id = cardEdit.getRealText();
                if (id != null) {
                    int length = id.length();
                    // A zero-length number skips this block, so cardInvalid and the clear button
                    // keep their previous state.
                    if (length > 0) {
                        cardInvalid = true;
                        if (length >= 15) {
                            if (length == 15 || length == 18) {
                                boolean valid = isIdCardValid(id);
                                if (!valid) {
                                    showCardError(1, "填写格式不正确");
                                } else {
                                    showCardError(2, null);
                                }
                            } else if (length > 18) {
                                showCardError(1, "身份证长度不能超过18位！");
                            }
                        }
                        // The clear button appears on the first character typed and stays while
                        // the number is non-empty.
                        if (cardClearButton != null && cardClearButton.getVisibility() == View.GONE) {
                            cardClearButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {

                    // Reached only when getRealText returns null; it resets the error look and
                    // clears the flag.
                    showCardError(2, null);
                    if (cardClearButton != null && cardClearButton.getVisibility() == View.VISIBLE) {
                        cardClearButton.setVisibility(View.GONE);
                    }
                }
                updateSubmitState();
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty name counts as empty, so a name made only of spaces enables
                // submit.
                if (s != null && s.length() > 0) {
                    if (nameClearButton != null && nameClearButton.getVisibility() == View.GONE) {
                        nameClearButton.setVisibility(View.VISIBLE);
                    }
                    nameEmpty = false;
                } else {
                    if (nameClearButton != null && nameClearButton.getVisibility() == View.VISIBLE) {
                        nameClearButton.setVisibility(View.GONE);
                    }
                    nameEmpty = true;
                }
                updateSubmitState();
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1004 is the cancel code; getErrorMessage turns it into the cancel message for
                // the 108 listener.
                finishWithResult(-1004);
                AntiAddictionReporter.reportClose(realNameType);
            }
        });
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is posted rather than handled inline; case 3 in handleMsg does the
                // work on the handler's turn.
                handler.sendEmptyMessage(3);
            }
        });
        if (canClose()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        updateMsgText();

        AntiAddictionReporter.reportShow(realNameType);
    }

    /**
     * Messages can arrive after the fragment has detached, so nothing is done without an activity.
     * What 3 starts always ends in 10 or 11. For 10 and 11, obj is either submit data
     * (RealNameAuthData subclasses) or an AntiAddictionInfo from requestAntiAddictionInfo's query.
     */
    @Override
    public void handleMsg(Message msg) {

        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 3:
                // sent when the submit button is clicked
                loadingBar.setVisibility(View.VISIBLE);
                nextText.setVisibility(View.GONE);
                hideKeyboard(getActivity());
                String name = nameEdit.getText().toString();
                String cardId = cardEdit.getRealText();
                // isDeviceAuth depends only on user being null, so a guest login always submits
                // device data.
                if (isDeviceAuth()) {
                    deviceRealNameAuth(cardId, name);
                } else {
                    accountRealNameAuth(cardId, name);
                }
                // Reported as soon as the request is sent, before any reply.
                AntiAddictionReporter.reportSubmit(realNameType);
                break;
            case 10:
                // Submit replies and anti-addiction replies share what 10, so the type of obj
                // decides the branch.
                if (msg.obj instanceof RealNameAuthData) {
                    loadingBar.setVisibility(View.GONE);
                    nextText.setVisibility(View.VISIBLE);
                    RealNameAuthData info = (RealNameAuthData) msg.obj;
                    if (msg.obj instanceof DeviceRealNameAuthData) {
                        updateDeviceRealNameInfo(info.isIdentifyValidated, info.isAdult);
                    } else if (msg.obj instanceof AccountRealNameAuthData) {
                        // user is non-null here because account data is only sent when
                        // isDeviceAuth was false. The flags are saved before onAuthResult, which
                        // may save them again.
                        user.is_identify_validated = info.isIdentifyValidated;
                        user.is_adult = info.isAdult;
                        AccountManager.getInstance().saveUser(user, true);
                    }
                    onAuthResult(info.isIdentifyValidated, info.isAdult);
                } else if (msg.obj instanceof AntiAddictionInfo) {
                    applyRealNameInfo((AntiAddictionInfo) msg.obj);
                }
                break;
            case 11:
                // Only the two concrete submit types are matched here; onSubmitFail restores the
                // button and shows the error.
                if (msg.obj instanceof DeviceRealNameAuthData || msg.obj instanceof AccountRealNameAuthData) {
                    RealNameAuthData info = (RealNameAuthData) msg.obj;
                    onSubmitFail(info.errorCode, info.errorMsg);
                } else if (msg.obj instanceof AntiAddictionInfo) {
                    // A failed query still routes: applyDeviceInfo falls back to the controller's
                    // stored record for everything but serverTime.
                    applyDeviceInfo((AntiAddictionInfo) msg.obj);
                }
                break;
            default:
                break;
        }


    }

    /**
     * Ends the page without a successful verification. With fromLogin, the caller first gets
     * RESULT_OK with the original result code, error code and user from the arguments. Type 108
     * reports onFail to the external listener; 103 opens MobileActivity page 205 without
     * finishing. Other types route by device or account and by whether that anti-addiction mode is
     * enabled, and some routes return early so the opened page or dialog takes over without
     * finishing the activity.
     */
    private void finishWithResult(int errorCode) {
        final Activity activity = getActivity();
        if (activity != null) {
            Intent data = new Intent();
            if (fromLogin) {
                if (arguments != null) {
                    data.putExtra("result_code", arguments.getString("result_code", "login"));
                    data.putExtra("error_code", arguments.getInt("error_code", 0));
                    data.putExtra("user", (Parcelable) arguments.getParcelable("user"));
                }
                activity.setResult(Activity.RESULT_OK, data);
            }
            if (realNameType == 108) {
                RealNameAuthListener realNameAuthListener = AntiAddictionController.getInstance().getRealNameAuthListener();
                if (null != realNameAuthListener) {
                    realNameAuthListener.onFail(new LGException(errorCode, getErrorMessage(errorCode)));
                }
                // Cleared after the callback, so this page notifies a listener at most once.
                AntiAddictionController.getInstance().setRealNameAuthListener(null);
                finishActivity(activity);
            } else if (realNameType == 103) {
                // putExtra replaces the error_code written above when fromLogin was true.
                data.putExtra("error_code", 50000);
                activity.setResult(Activity.RESULT_OK, data);

                MobileActivity.start(getActivity(), 205);
            } else {
                if (user == null) {
                    LogUtils.debug(TAG, "realname fragment -> handleDeviceAntiAddi()");
                    if (SdkConfigStore.getInstance().isDeviceAntiAddictionEnabled()) {
                        LogUtils.debug(TAG, "handleDeviceAntiAddi()");
                        // Reports an unverified, non-adult device result to the controller before
                        // the activity finishes below.
                        AntiAddictionController.getInstance().onRealNameResult(false, false);
                    } else {
                        if (realNameType == 105
                                || realNameType == 107) {
                            // Type 107 passes true as the first flag; return skips finishActivity,
                            // so the activity stays open behind the dialog.
                            AntiAddictionController.getInstance().getAntiAddictionHelper().openRealNameDialog(getActivity(), realNameType == 107, false);
                            return;
                        }
                    }

                } else {
                    LogUtils.debug(TAG, "realname fragment -> handleAccountAntiAddi()");
                    if (SdkConfigStore.getInstance().isAccountAntiAddictionEnabled()) {
                        AntiAddictionController.getInstance().handleAccountAntiAddiction();
                    } else {
                        if (realNameType == 104) {
                            MobileActivity.start(getActivity(), 206);
                            return;
                        } else if (realNameType == 105) {
                            com.ss.union.sdk.realname.model.AntiAddictionInfo antiInfo = AntiAddictionController.getInstance().getAntiAddictionRecord();
                            // Page 203 or 204 is chosen by the stored record's limited flag.
                            MobileActivity.start(getActivity(), antiInfo.limited ? 203 : 204);
                            return;
                        } else if (realNameType == 107) {
                            MobileActivity.start(getActivity(), 202);
                            return;
                        } else if (realNameType == 106) {
                            MobileActivity.start(getActivity(), 201);
                            return;
                        }
                    }

                }
                // Reached by every route in this branch that did not return early.
                finishActivity(activity);
            }
        }
    }

    private void finishActivity(Activity activity) {
        activity.finish();
    }

    private boolean isDeviceAuth() {
        return user == null;
    }

    /**
     * && binds tighter than ||, so a true can_not_closed argument alone makes the page closable,
     * and so does the close setting from SdkConfigStore. Which setting is read, guest or account,
     * depends on whether the current login is a guest.
     */
    private boolean canClose() {
        // 判断是不是游客登录
        boolean canClose;
        if (AccountManager.getInstance().isGuestLogin()) {
            // 使用游客登录
            canClose = SdkConfigStore.getInstance().isGuestCloseEnabled();
        } else {
            canClose = SdkConfigStore.getInstance().isAccountCloseEnabled();
        }
        return arguments != null && arguments.getBoolean("can_not_closed")
                || canClose;

    }

    /**
     * Picks the prompt string for realNameType; any other value, including 0 when no arguments
     * were given, leaves the layout's own text.
     */
    private void updateMsgText() {
        if (realNameType == 102) {
            msgText.setText(ResourceUtils.getInstance().getId("string", "lg_tt_ss_real_name_msg_visitor"));
        } else if (realNameType == 100
                || realNameType == 101) {
            msgText.setText(ResourceUtils.getInstance().getId("string", "lg_tt_ss_real_name_after_login"));
        } else if (realNameType == 103) {
            msgText.setText(ResourceUtils.getInstance().getId("string", "lg_tt_ss_real_name_msg_create_visitor_fail"));
        } else if (realNameType == 104) {
            msgText.setText(ResourceUtils.getInstance().getId("string", "lg_tt_ss_real_name_msg_visitor_anti_addi"));
        } else if (realNameType == 105 || realNameType == 106
                || realNameType == 107) {
            msgText.setText(ResourceUtils.getInstance().getId("string", "lg_tt_ss_real_name_msg_teenager_anti_add"));
        } else if (realNameType == 108) {
            msgText.setText(ResourceUtils.getInstance().getId("string", "lg_tt_ss_real_name_msg_outer"));
        }
    }

    /**
     * Submit is enabled only when both fields have text and both flags are clear. The emptiness
     * check reads the formatted card text, while cardInvalid reflects the unformatted number.
     * nextText is toggled only together with an existing submitLayout.
     */
    private void updateSubmitState() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())
                || TextUtils.isEmpty(cardEdit.getText().toString())
                || nameEmpty
                || cardInvalid) {
            if (submitLayout != null) {
                submitLayout.setEnabled(false);
                nextText.setEnabled(false);
            }
        } else {
            if (submitLayout != null) {
                submitLayout.setEnabled(true);
                nextText.setEnabled(true);
            }
        }
    }

    /**
     * State 1 marks an error: it shows errorMsg only when it is non-empty, sets the error
     * background and sets cardInvalid. State 2 hides the message, restores the normal background
     * and clears cardInvalid. Any other state, or a missing view, changes nothing, including the
     * flag.
     */
    private void showCardError(int state, String errorMsg) {
        if (cardEdit != null && cardErrorText != null) {
            if (state == 1) {
                if (!CommonUtils.isEmpty(errorMsg)) {
                    cardErrorText.setVisibility(View.VISIBLE);
                    cardErrorText.setText(errorMsg);
                }
                cardEdit.setBackgroundResource(ResourceUtils.getInstance().getId("drawable", "lg_rl_input_error"));
                cardInvalid = true;
            } else if (state == 2) {
                if (cardErrorText.getVisibility() == View.VISIBLE) {
                    cardErrorText.setVisibility(View.GONE);
                }
                cardEdit.setBackgroundResource(ResourceUtils.getInstance().getId("drawable", "selector_real_name_input"));
                cardInvalid = false;
            }
        }
    }

    /**
     * Uppercases first, so a trailing lowercase x passes. The pattern accepts exactly 15 digits,
     * or 17 digits followed by a digit or X. For example, seventeen nines followed by x becomes …X
     * and returns true, while 16 digits, or a letter anywhere else, returns false. id must not be
     * null.
     */
    public static boolean isIdCardValid(String id) {
        id = id.toUpperCase();
        if (!id.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)")) {
            return false;//正则表达式判断基本信息
        }

        return true;
    }

    /**
     * A null bundle leaves the fragment without arguments, so the defaults described in
     * initData apply.
     */
    public static RealNameAuthFragment newInstance(Bundle result) {
        RealNameAuthFragment fragment = new RealNameAuthFragment();
        if (result != null) {
            fragment.setArguments(result);
        }

        return fragment;
    }

    /**
     * The parameter is used only to look up the input service; the window token always comes from
     * getActivity(), so this must run while the fragment is attached, as handleMsg ensures.
     */
    public void hideKeyboard(Context activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow()
                    .getDecorView().getWindowToken(), 0);
        }
    }


    /**
     * Requires user to be non-null; handleMsg calls this only when isDeviceAuth is false and
     * expects the reply as an AccountRealNameAuthData.
     */
    private void accountRealNameAuth(String idNumber, String name) {
        LogUtils.debug(TAG, "accountRealNameAuth()");
        AccountRealNameAuthData info = new AccountRealNameAuthData();
        info.openId = user.open_id;
        info.token = user.token;
        info.idNumber = idNumber;
        info.realName = name;
        new AntiAddictionNotifier(getContext()).submitRealNameAuth(handler, info);
    }

    /**
     * Carries no token or open id, unlike the account request; handleMsg expects the reply as a
     * DeviceRealNameAuthData.
     */
    private void deviceRealNameAuth(String idNumber, String name) {
        LogUtils.debug(TAG, "deviceRealNameAuth()");
        DeviceRealNameAuthData info = new DeviceRealNameAuthData();
        info.idNumber = idNumber;
        info.realName = name;
        new AntiAddictionNotifier(getContext()).submitRealNameAuth(handler, info);
    }

    /**
     * Reports the failure, restores the button label and makes the error text visible. 40001
     * leaves through finishWithResult, where getErrorMessage gives it the already-verified
     * message. 40002, 40003 and 41000 show the server's message; any other code shows whatever
     * text the error view last held.
     */
    private void onSubmitFail(int code, String msg) {
        AntiAddictionReporter.reportSubmitResult(false, realNameType, code);
        loadingBar.setVisibility(View.GONE);
        cardErrorText.setVisibility(View.VISIBLE);
        nextText.setVisibility(View.VISIBLE);
        if (code == 40001) {
            finishWithResult(code);
        } else if (code == 40002 ||
                code == 40003 || code == 41000) {
            cardErrorText.setText(msg);
        }
        Log.d("RealNameAuthFragment", "submit fail: error_code =" + code);
    }

    /**
     * Handles a successful submit for either path. The caller's result intent is written first,
     * then a verified adult stops anti-addiction. Type 108 reports onSuccess and finishes. Other
     * types finish only for a verified adult; otherwise they save the flags and query
     * anti-addiction info so that handleAntiAddiInfo can pick the next page.
     */
    private void onAuthResult(boolean identifyValidated, boolean isAdult) {
        AntiAddictionReporter.reportSubmitResult(true, realNameType, 0);
        Activity activity = getActivity();
        if (activity != null) {
            Intent data = new Intent();
            if (fromLogin) {
                if (arguments != null) {
                    int errorCode = arguments.getInt("error_code", 0);
                    data.putExtra("result_code", arguments.getString("result_code", "login"));
                    data.putExtra("error_code", errorCode);
                    // error_msg falls back to the success text when the arguments lack it.
                    data.putExtra("error_msg", arguments.getString("error_msg", "成功"));
                }
                // A guest is verified through the device (user is null); the login waits for its own user.
                User loginUser = user != null ? user : arguments == null ? null : (User) arguments.getParcelable("user");
                if (loginUser != null) {
                    loginUser.is_identify_validated = identifyValidated;
                    loginUser.is_adult = isAdult;
                    data.putExtra("user", loginUser);
                }
                activity.setResult(Activity.RESULT_OK, data);
            }

            if (identifyValidated && isAdult) {
                AntiAddictionController.getInstance().stopAntiAddiction();
            }
            if (realNameType == 108) {
                RealNameAuthListener realNameAuthListener = AntiAddictionController.getInstance().getRealNameAuthListener();
                if (null != realNameAuthListener) {
                    realNameAuthListener.onSuccess(identifyValidated, isAdult);
                }
                AntiAddictionController.getInstance().setRealNameAuthListener(null);
                finishActivity(activity);
            } else {
                if (identifyValidated && isAdult) {
                    finishActivity(activity);
                } else {
                    // For account users the flags are saved again here, and a user whose
                    // login_type equals the guest value also gets the device record updated.
                    if (user != null) {
                        user.is_identify_validated = identifyValidated;
                        user.is_adult = isAdult;
                        AccountManager.getInstance().saveUser(user, true);
                        if (LoginTypes.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
                            updateDeviceRealNameInfo(identifyValidated, isAdult);
                        }
                        LogUtils.debug(TAG, "realname fragment -> handleAccountAntiAddi()");
                    }
                    // The reply comes back through the handler as message 10 or 11 and continues
                    // in handleAntiAddiInfo.
                    requestAntiAddictionInfo();
                }
            }
        }
    }

    /**
     * Replaces realNameInfo so the device branch of handleAntiAddiInfo reads the values just
     * returned, keyed by the AppLog device id.
     */
    private void updateDeviceRealNameInfo(boolean isValidated, boolean isAdult) {
        realNameInfo = new AntiAddictionResult();
        realNameInfo.did = AppLog.getDid();
        realNameInfo.realNameValid = isValidated;
        realNameInfo.isAdult = isAdult;
        LogUtils.debug(TAG, "updateDeviceRealNameInfo() " + realNameInfo.toJson().toString());
        AntiAddictionController.getInstance().saveRealNameInfo(realNameInfo);
    }

    /**
     * Routes the flow after a query by requestAntiAddictionInfo. When the feature is off, anti-addiction stops
     * and the activity finishes. Otherwise it routes on the time left before the 22:00 cutoff.
     */
    private void handleAntiAddiInfo(boolean isSupport, long remainSeconds, long accumulativeTime, boolean limited) {
        if (!isSupport) {
            LogUtils.debug(TAG, "handleAntiAddiInfo() antiEnable：" + isSupport);
            AntiAddictionController.getInstance().stopAntiAddiction();
            finishActivity(getActivity());
        } else {
            // seconds to milliseconds
            long remainTime = BaseAntiAddiction.remainTimeTill22Point2(1000L * remainSeconds);
            // Example: on the device path with accumulativeTime 0, a nonzero remainTime and
            // isAdult false, page 203 opens when limited and 204 otherwise; if isAdult is true no
            // branch returns and the activity just finishes below. When remainTime is 0, page 201
            // or 202 is chosen by whether verification succeeded.
            if (accumulativeTime == 0 || remainTime == 0) {
                if (user == null) {
                    if (remainTime == 0) {
                        MobileActivity.start(getActivity(), realNameInfo.realNameValid ? 201 : 202);
                        return;
                    } else if (!realNameInfo.isAdult) {
                        MobileActivity.start(getActivity(), limited ? 203 : 204);
                        return;
                    }
                } else {
                    if (remainTime == 0) {
                        MobileActivity.start(getActivity(), user.is_identify_validated ? 201 : 202);
                        return;
                    } else if (!user.is_adult) {
                        MobileActivity.start(getActivity(), limited ? 203 : 204);
                        return;
                    }
                }
            } else if (user == null) {
                AntiAddictionController.getInstance().onRealNameResult(realNameInfo.realNameValid, realNameInfo.isAdult);
            } else {
                AntiAddictionController.getInstance().handleAccountAntiAddiction();
            }
            finishActivity(getActivity());
        }
    }

    /**
     * Used when the query failed. Only serverTime comes from the reply; the enable flag, remaining
     * time and limited flag come from the controller's stored record. The local realNameInfo is
     * that record type and hides the field of the same name.
     */
    private void applyDeviceInfo(AntiAddictionInfo info) {
        com.ss.union.sdk.realname.model.AntiAddictionInfo realNameInfo = AntiAddictionController.getInstance().getAntiAddictionRecord();
        handleAntiAddiInfo(realNameInfo.isAntiEnable(), info.serverTime, realNameInfo.remainingTime, realNameInfo.limited);
    }

    /**
     * Used when the query succeeded: every value comes from the reply.
     */
    private void applyRealNameInfo(AntiAddictionInfo info) {
        handleAntiAddiInfo(info.isAntiEnable(), info.serverTime, info.remainingTime, info.limited);
    }

    /**
     * Maps a result code to a user-facing Chinese message, for example -1004 to the cancel text
     * and 40001 to the already-verified text. Any unlisted code, including 41000, gets the generic
     * server-error text.
     */
    public static String getErrorMessage(int errorCode) {
        String errorMsg;
        switch (errorCode) {
            case -1004:
                errorMsg = "取消实名认证";
                break;
            case 4:
                errorMsg = "参数错误";
                break;
            case 40000:
                errorMsg = "不能对游客账号进行实名";
                break;
            case 40001:
                errorMsg = "该账号已经完成实名认证";
                break;
            case 40002:
                errorMsg = "身份证号不合法";
                break;
            case 40003:
                errorMsg = "实名认证失败";
                break;
            case 10002:
                errorMsg = "自动登录token不合法";
                break;
            default:
                errorMsg = "服务器出错,请稍后重试";
                break;
        }
        return errorMsg;
    }

}
