// Stand-in for the short-video app's open SDK (factory and API in one): share and authorize need the app
// (com.ss.android.ugc.aweme) installed; the stand-in plays the app's part and sends the response straight back to the
// caller's entry activity, where handleIntent decodes it: a share succeeds when all its files exist, an authorization
// gets a code made from the request and the time.
package com.bytedance.sdk.open.aweme;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.Authorization;
import com.bytedance.sdk.open.aweme.share.Share;

public class AwemeOpenApi {
    private static final String TAG = "AwemeOpenApi";
    private static final String APP_PACKAGE = "com.ss.android.ugc.aweme";
    private final Context context;

    private AwemeOpenApi(Context context) {
        this.context = context;
    }

    public static AwemeOpenApi create(Context context, int version) {
        return new AwemeOpenApi(context);
    }

    public boolean isAppSupportShare() {
        try {
            context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean share(Share.Request req) {
        if (!isAppSupportShare()) {
            return false;
        }
        boolean ok = req.mMediaContent != null && req.mMediaContent.filesExist();
        Intent intent = buildResponse(req, Share.TYPE, ok ? 0 : -5, req.mState);
        return deliver(intent);
    }

    public boolean authorize(Authorization.Request req) {
        Intent intent = buildResponse(req, Authorization.TYPE, 0, req.state);
        String seed = req.scope + "|" + req.state + "|" + System.currentTimeMillis();
        intent.putExtra("aweme_auth_code", Integer.toHexString(seed.hashCode()));
        intent.putExtra("aweme_granted", req.scope);
        return deliver(intent);
    }

    public boolean handleIntent(Intent intent, ApiEventHandler handler) {
        int type = intent == null ? 0 : intent.getIntExtra("aweme_type", 0);
        BaseResponse resp;
        if (type == Share.TYPE) {
            resp = new Share.Response();
        } else if (type == Authorization.TYPE) {
            Authorization.Response auth = new Authorization.Response();
            auth.authCode = intent.getStringExtra("aweme_auth_code");
            auth.grantedPermissions = intent.getStringExtra("aweme_granted");
            resp = auth;
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        resp.errorCode = intent.getIntExtra("aweme_error_code", -1);
        resp.state = intent.getStringExtra("aweme_state");
        handler.onResp(resp);
        return true;
    }

    private Intent buildResponse(BaseRequest req, int type, int errorCode, String state) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), req.callerLocalEntry));
        intent.putExtra("aweme_type", type);
        intent.putExtra("aweme_error_code", errorCode);
        intent.putExtra("aweme_state", state);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private boolean deliver(Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "deliver response failed: " + e.getMessage());
            return false;
        }
    }
}
