/*
 * Chainable holder for three pairs of carrier login keys; each setter fills one pair of public
 * fields and returns this, and AppConfig.Builder.oneKeyLogin reads the fields directly.
 */
package com.ss.union.gamecommon;

public class OneKeySettings {

  public String mCMAppId;
  public String mCMAppKey;
  public String mCUAppId;
  public String mCUAppSecret;
  public String mCTAppKey;
  public String mCTAppSecret;

  public OneKeySettings setCMSetting(String appId, String appKey) {
    mCMAppId=appId;
    mCMAppKey=appKey;
    return this;
  }
  public OneKeySettings setCTSetting(String appKey, String appSecret) {
    mCTAppKey=appKey;
    mCTAppSecret=appSecret;
    return this;
  }
  public OneKeySettings setCUSetting(String appId, String appSecret) {
    mCUAppId=appId;
    mCUAppSecret=appSecret;
    return this;
  }

}
