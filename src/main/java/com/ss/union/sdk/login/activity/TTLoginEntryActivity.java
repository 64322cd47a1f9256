/*
 * Receives the TT app's authorization result. onCreate passes the launch intent to TTOpenApi with
 * this activity as handler. The handler methods forward to OauthManager's stored TT callback and
 * then clear the callbacks.
 */
package com.ss.union.sdk.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.account.bdopen.api.BDApiEventHandler;
import com.bytedance.sdk.account.bdopen.api.SendAuth;
import com.bytedance.sdk.account.open.tt.api.TTOpenApi;

import app.log.GameLog;
import app.login.OauthManager;

/**
 * Entry screen the TT app returns to after authorizing: hands the auth code (or the error) to the
 * callback OauthManager stored, then closes.
 */
public class TTLoginEntryActivity extends Activity implements BDApiEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity sets no content view and finishes right after handing over the intent.
        TTOpenApi.create(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(SendAuth.Response resp) {
        GameLog.info("LightGameLog", "tt auth onResp errorCode:" + resp.errorCode);
        OauthManager.OauthCallback callback = OauthManager.getInstance().getTtCallback();
        if (callback != null) {
            // Error code 0 carries the auth code to onSuccess; any other code goes to onFail with
            // the SDK's code and message.
            if (resp.errorCode == 0) {
                callback.onSuccess(resp.authCode);
            } else {
                callback.onFail(resp.errorCode, resp.errorMsg);
            }
        }
        // The callbacks are cleared on this path even when no callback was stored.
        OauthManager.getInstance().clearCallbacks();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        OauthManager.OauthCallback callback = OauthManager.getInstance().getTtCallback();
        if (callback != null) {
            // An intent the SDK cannot read fails with code -1.
            callback.onFail(-1, "授权失败");
        }
        OauthManager.getInstance().clearCallbacks();
    }
}
