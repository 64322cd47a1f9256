/*
 * Receives the short-video app's authorization. onCreate hands the intent to AwemeOpenApi with
 * this activity as handler. onResp stores the granted scopes in shared preferences before calling
 * OauthManager's stored callback. Every response path ends by clearing the callbacks.
 */
package com.ss.union.sdk.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.ApiEventHandler;
import com.bytedance.sdk.open.aweme.AwemeOpenApi;
import com.bytedance.sdk.open.aweme.BaseRequest;
import com.bytedance.sdk.open.aweme.BaseResponse;
import com.bytedance.sdk.open.aweme.authorize.Authorization;
import com.ss.union.game.sdk.GameSdkManager;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.GameLog;
import app.login.OauthManager;

/**
 * Entry screen the short-video app returns to after authorizing: saves the granted scopes (read by
 * hasRequiredScopes before sharing), hands the auth code (or the error) to the callback
 * OauthManager stored, then closes.
 */
public class TikTokLoginEntryActivity extends Activity implements ApiEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AwemeOpenApi.create(this, 1).handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Incoming requests are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseRequest req) {
    }

    @Override
    public void onResp(BaseResponse resp) {
        GameLog.info("LightGameLog", "douyin auth onResp errorCode:" + resp.errorCode);
        OauthManager.OauthCallback callback = OauthManager.getInstance().getTiktokCallback();
        // Success needs both error code 0 and an Authorization.Response; a code of 0 on any other
        // response type still goes to onFail, with code 0.
        if (resp.errorCode == 0 && resp instanceof Authorization.Response) {
            Authorization.Response auth = (Authorization.Response) resp;
            // Scopes are saved before the callback runs, and even when no callback is stored.
            saveScopes(auth.grantedPermissions);
            if (callback != null) {
                callback.onSuccess(auth.authCode);
            }
        } else if (callback != null) {
            callback.onFail(resp.errorCode, resp.errorMsg);
        }
        OauthManager.getInstance().clearCallbacks();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        OauthManager.OauthCallback callback = OauthManager.getInstance().getTiktokCallback();
        if (callback != null) {
            // An intent the SDK cannot read fails with code -1.
            callback.onFail(-1, "授权失败");
        }
        OauthManager.getInstance().clearCallbacks();
    }

    /**
     * Splits the comma-separated grant into trimmed entries, e.g. "a, b" gives ["a","b"]. A null
     * grant gives an empty array, while an empty string gives one empty entry. The result, wrapped
     * as {"third_party_scope":[...]}, replaces the stored value. apply writes to disk
     * asynchronously, and any exception is only logged.
     */
    private void saveScopes(String granted) {
        try {
            JSONArray scopes = new JSONArray();
            if (granted != null) {
                for (String scope : granted.split(",")) {
                    scopes.put(scope.trim());
                }
            }
            JSONObject scopeInfo = new JSONObject();
            scopeInfo.put("third_party_scope", scopes);
            GameSdkManager.getInstance().getSharedPreferences().edit()
                    .putString("third_party_scope", scopeInfo.toString()).apply();
        } catch (Exception e) {
            GameLog.info("LightGameLog", "save scope fail:" + e);
        }
    }
}
