// Stand-in for the TT OAuth open SDK (factory and API in one): authorizing needs the TT app; the
// stand-in plays the app's part and sends the response straight back to the caller's entry
// activity, where handleIntent decodes it. Without a client key the authorization fails (-2);
// otherwise the code is made from the key, the request and the time.
package com.bytedance.sdk.account.open.tt.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.account.bdopen.api.BDApiEventHandler;
import com.bytedance.sdk.account.bdopen.api.SendAuth;
import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig;

public class TTOpenApi {
    private static final String TAG = "TTOpenApi";
    private static BDOpenConfig config;
    private final Context context;

    private TTOpenApi(Context context) {
        this.context = context;
    }

    public static void init(BDOpenConfig openConfig) {
        config = openConfig;
    }

    public static TTOpenApi create(Context context) {
        return new TTOpenApi(context);
    }

    public boolean authorize(SendAuth.Request req) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), req.callerLocalEntry));
        intent.putExtra("tt_state", req.state);
        if (config == null || TextUtils.isEmpty(config.clientKey)) {
            intent.putExtra("tt_error_code", -2);
            intent.putExtra("tt_error_msg", "client key is empty");
        } else {
            String seed = config.clientKey + "|" + req.scope + "|" + req.state + "|" + System.currentTimeMillis();
            intent.putExtra("tt_error_code", 0);
            intent.putExtra("tt_auth_code", Integer.toHexString(seed.hashCode()));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "deliver response failed: " + e.getMessage());
            return false;
        }
    }

    public boolean handleIntent(Intent intent, BDApiEventHandler handler) {
        if (intent == null || !intent.hasExtra("tt_error_code")) {
            handler.onErrorIntent(intent);
            return false;
        }
        SendAuth.Response resp = new SendAuth.Response();
        resp.errorCode = intent.getIntExtra("tt_error_code", -1);
        resp.errorMsg = intent.getStringExtra("tt_error_msg");
        resp.authCode = intent.getStringExtra("tt_auth_code");
        resp.state = intent.getStringExtra("tt_state");
        handler.onResp(resp);
        return true;
    }
}
