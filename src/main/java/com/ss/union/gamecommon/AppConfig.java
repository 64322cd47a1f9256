/*
 * Holds the SDK start-up settings: channel, app name and ID, ad display options, login mode,
 * one-key login setup and async-init flags. Values reach an AppConfig only through its Builder,
 * whose chained setters fill the builder's fields and whose build() checks the required ones
 * before the private constructor copies them across. appID, appName and mChannel reject empty
 * input at the call, and build() checks them again, so a builder whose setters were never called
 * still fails. oneKeyLogin turns carrier keys from OneKeySettings into a OneKeyLoginConfig whose
 * event callback forwards to AppLog.
 */
package com.ss.union.gamecommon;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.account.platform.onekey.OneKeyLoginConfig;
import com.ss.union.gamecommon.util.CommonUtils;

import org.json.JSONObject;

/**
 * Has getters only; every field is set once in the constructor from the Builder, and the non-final
 * ones are not reassigned afterwards.
 */
public final class AppConfig {

  private final String ap_channel;
  private final String ad_appName;
  private boolean ad_paid;
  private int ad_age;
  private String ad_keywords;
  private String ad_data;
  private int ad_titleBarTheme;
  private boolean ad_allowShowNotify;
  private boolean ad_allowShowPageWhenScreenLock;
  private boolean ad_isDebug;
  /**
   * Holds the very array the builder got from directDownloadNetworkType, and the getter returns it
   * uncopied, so a caller that changes its elements changes this config.
   */
  private int[] ad_directDownloadNetworkType;
  private boolean ad_isUseTextureView;
  private boolean ad_isSupportMultiProcess;
  private String ap_abTest_version;
  private boolean ap_enablePlay;
  private final String appID;
  private int login_mode;
  private boolean showToast;
  private OneKeyLoginConfig onekeyLoginConfig;
  private boolean asyncInit = false;

  private AppConfig(Builder builder) {
    ap_channel = builder.ap_channel;
    ad_appName = builder.ad_appName;
    ad_paid = builder.ad_paid;
    ad_age = builder.ad_age;
    ad_keywords = builder.ad_keywords;
    ad_data = builder.ad_data;
    ad_titleBarTheme = builder.ad_titleBarTheme;
    ad_allowShowNotify = builder.ad_allowShowNotify;
    ad_allowShowPageWhenScreenLock = builder.ad_allowShowPageWhenScreenLock;
    ad_isDebug = builder.ad_isDebug;
    ad_directDownloadNetworkType = builder.ad_directDownloadNetworkType;
    ad_isUseTextureView = builder.ad_isUseTextureView;
    // Copies the builder's asyncInit, which only supportMultiProcess sets; the builder's
    // asyncInitAD goes to this class's asyncInit, which isAsyncInit returns.
    ad_isSupportMultiProcess = builder.asyncInit;
    ap_abTest_version = builder.ap_abTest_version;
    ap_enablePlay = builder.ap_enablePlay;
    appID = builder.appID;
    login_mode = builder.login_mode;
    showToast = builder.showFailToast;
    onekeyLoginConfig = builder.onekeyLoginConfig;
    asyncInit = builder.asyncInitAD;

  }

  public int getAd_age() {
    return ad_age;
  }

  public String getAd_appName() {
    return ad_appName;
  }

  public String getAd_data() {
    return ad_data;
  }

  public int[] getAd_directDownloadNetworkType() {
    return ad_directDownloadNetworkType;
  }

  public String getAd_keywords() {
    return ad_keywords;
  }

  public int getAd_titleBarTheme() {
    return ad_titleBarTheme;
  }

  public String getAp_abTest_version() {
    return ap_abTest_version;
  }

  public String getAp_channel() {
    return ap_channel;
  }

  public String getAppID() {
    return appID;
  }

  public int getLogin_mode() {
    return login_mode;
  }

  public OneKeyLoginConfig getOnekeyLoginConfig() {
    return onekeyLoginConfig;
  }

  public boolean isAd_allowShowNotify() {
    return ad_allowShowNotify;
  }

  public boolean isAd_allowShowPageWhenScreenLock() {
    return ad_allowShowPageWhenScreenLock;
  }

  public boolean isAd_isDebug() {
    return ad_isDebug;
  }

  public boolean isAd_isSupportMultiProcess() {
    return ad_isSupportMultiProcess;
  }

  public boolean isAd_isUseTextureView() {
    return ad_isUseTextureView;
  }

  public boolean isAd_paid() {
    return ad_paid;
  }

  public boolean isAp_enablePlay() {
    return ap_enablePlay;
  }

  public boolean isAsyncInit() {
    return asyncInit;
  }

  public boolean isShowToast() {
    return showToast;
  }


  /**
   * Defaults: allowShowNotify, enablePlay and showFailToast start true, the other flags false, the
   * ints 0 and the references null until set.
   */
  public static final class Builder {

    private String ap_channel;
    private String ad_appName;
    private boolean ad_paid = false;
    private int ad_age;
    private String ad_keywords;
    private String ad_data;
    private int ad_titleBarTheme = 0;
    private boolean ad_allowShowNotify = true;
    private boolean ad_isDebug = false;
    private boolean ad_allowShowPageWhenScreenLock = false;
    private int[] ad_directDownloadNetworkType;
    private boolean ad_isUseTextureView = false;
    private boolean asyncInit = false;
    private String ap_abTest_version;
    private boolean ap_enablePlay = true;
    private String appID;
    /**
     * Starts at 0, which build() rejects, so loginMode must be called with -1, 1 or 2 before
     * build(); loginMode(2) passes, while loginMode(0) or no call throws IllegalStateException.
     */
    private int login_mode;
    private boolean showFailToast = true;
    private OneKeyLoginConfig onekeyLoginConfig;
    private boolean asyncInitAD = false;

    public Builder abTestVersion(String abTest_version) {
      ap_abTest_version = abTest_version;
      return this;
    }


    public Builder age(int age) {
      ad_age = age;
      return this;
    }


    public Builder allowShowNotify(boolean allow) {
      ad_allowShowNotify = allow;
      return this;
    }

    public Builder allowShowPageWhenScreenLock(boolean allow) {
      ad_allowShowPageWhenScreenLock = allow;
      return this;
    }


    /**
     * Throws NullPointerException at the call for null or empty input, before build() is reached;
     * a valid call replaces any earlier ID.
     */
    public Builder appID(String s) {
      if (CommonUtils.isEmpty(s)) {
        throw new NullPointerException("appID is null or is empty ");
      }
      appID = s;
      return this;

    }


    public Builder appName(String s) {
      if (CommonUtils.isEmpty(s)) {
        throw new NullPointerException("appName is null or is empty ");
      }

      ad_appName = s;
      return this;
    }

    public Builder asyncInitAD(boolean async) {
      asyncInitAD = async;
      return this;
    }
    /**
     * Checks run in the order appID, channel, appName, login mode, and the first failing one
     * throws IllegalStateException; a builder missing everything fails on appID. No other field is
     * checked, so null keywords, data or network types pass through.
     */
    public AppConfig build() {
      if (CommonUtils.isEmpty(appID)) {
        throw new IllegalStateException("appID == null");
      }
      if (CommonUtils.isEmpty(ap_channel)) {
        throw new IllegalStateException("mChannel == null");
      }
      if (CommonUtils.isEmpty(ad_appName)) {
        throw new IllegalStateException("mAppName == null");
      }
      if (login_mode != -1 && login_mode != 1 && login_mode != 2) {
        throw new IllegalStateException(
            "login_mode must be set to LoginMode.LOGIN_NORMAL or LoginMode.NO_USE_LOGIN or LoginMode.LOGIN_NORMAL");
      }
      return new AppConfig(this);
    }


    public Builder data(String data) {
      ad_data = data;
      return this;
    }

    public Builder debug(boolean isDebug) {
      ad_isDebug = isDebug;
      return this;
    }


    /**
     * Stores the varargs array itself; calling with no arguments stores an empty array, while
     * passing null explicitly leaves the field null.
     */
    public Builder directDownloadNetworkType(int... types) {
      ad_directDownloadNetworkType = types;
      return this;
    }


    public Builder enablePlay(boolean on) {
      ap_enablePlay = on;
      return this;
    }


    public Builder keywords(String keywords) {
      ad_keywords = keywords;
      return this;
    }


    public Builder loginMode(int mode) {
      login_mode = mode;
      return this;
    }


    public Builder mChannel(String s) {
      if (CommonUtils.isEmpty(s)) {
        throw new NullPointerException("channel is null or is empty ");
      }
      ap_channel = s;
      return this;

    }

    /**
     * Builds a new OneKeyLoginConfig on each call, replacing any earlier one; settings must be
     * non-null because its fields are read directly, and any of its null keys are passed on
     * unchanged. Events the login config reports go to AppLog.onEventV3 with the same name and
     * JSON.
     */
    public Builder oneKeyLogin(OneKeySettings settings) {
      onekeyLoginConfig = new OneKeyLoginConfig(new com.bytedance.sdk.account.platform.onekey.OneKeyEventCallback() {
        @Override
        public void onEvent(String s, JSONObject jsonObject) {
          AppLog.onEventV3(s, jsonObject);
        }
      })
          .setMobileKeys(settings.mCMAppId, settings.mCMAppKey)
          .setUnicomKeys(settings.mCUAppId,settings.mCUAppSecret)
          .setTelecomKeys(settings.mCTAppKey,settings.mCTAppSecret);
      return this;
    }


    public Builder paid(boolean paid) {
      ad_paid = paid;
      return this;
    }

    public Builder showFailToast(boolean toast) {
      showFailToast = toast;
      return this;
    }


    /**
     * Stored in the builder's asyncInit, which the constructor copies to ad_isSupportMultiProcess
     * and not to AppConfig.asyncInit.
     */
    public Builder supportMultiProcess(boolean isSupportMultiProcess) {
      asyncInit = isSupportMultiProcess;
      return this;
    }

    public Builder titleBarTheme(int theme) {
      ad_titleBarTheme = theme;
      return this;
    }


    public Builder useTextureView(boolean useTextureView) {
      ad_isUseTextureView = useTextureView;
      return this;
    }
  }
}
