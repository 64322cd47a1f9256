/*
 * Connects a WebView page's JavaScript to native code. The page calls reportLocalEvent with a URI,
 * and allowed URIs are posted to a main-looper handler. For dispatch_message, handleBridgeUrl asks
 * the page to fetch its queue; a setresult URI carrying a Base64 JSON array is parsed into
 * JsMessage objects, each posted back through the same handler. processJsMsg runs on the main
 * thread and answers calls by loading a callback into the page. The WebView, Context and Fragment
 * are held through weak references, so each use checks them, and replies need setWebView to have
 * been called.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.util.ClipboardHelper;
import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.util.DelayHandler;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.gamecommon.AppInfo;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.fragment.AnnounceFragment;
import com.ss.union.login.sdk.model.AnnounceInfo;

import lib.core.base.module.web.jsbridge.AppInfoProvider;
import lib.core.base.module.web.jsbridge.download.AppDownloader;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsBridgeHandler implements DelayHandler.HandlerCallback {
    /**
     * The two message codes handleMsg switches on: one for a bridge URI and one for a parsed queue
     * message.
     */
    private static final int MSG_BRIDGE_URL = 10;
    private static final int MSG_JBRIDGE_CALL = 11;
    private static final String logTag = "a";
    /**
     * Hosts accepted under the bridge scheme. Only the keys matter, because isAllowedUri uses
     * containsKey and every value is true.
     */
    private static Map<String, Boolean> allowedHosts = new ConcurrentHashMap<String, Boolean>();

    static {
        allowedHosts.put("log_event", true);
        allowedHosts.put("open", true);
        allowedHosts.put("download_app", true);
        allowedHosts.put("disable_swipe", true);
        allowedHosts.put("view_image_list", true);
        allowedHosts.put("close_current_page", true);
        allowedHosts.put("private", true);
        allowedHosts.put("dispatch_message", true);
    }

    /**
     * Optional and weakly held; handleCallMethod reads it only for getAnnounceID.
     */
    WeakReference<Fragment> fragmentRef;
    private AppInfoProvider appInfoProvider;
    private WeakReference<WebView> webViewRef;
    private WeakReference<Context> contextRef;
    /**
     * Bound to the main looper and calling back into handleMsg, so queued work runs on the UI
     * thread whichever thread posted it.
     */
    protected Handler handler;

    public JsBridgeHandler(AppInfoProvider provider, Context context) {
        appInfoProvider = provider;
        contextRef = new WeakReference<Context>(context);
        handler = new DelayHandler(Looper.getMainLooper(), this);
    }

    /**
     * Wraps the object in a javascript: URL that calls the page's bridge handler. Nothing is sent
     * if the WebView was never set or has been collected.
     */
    private void sendToJs(JSONObject jsObject) {
        if (jsObject == null) {
            return;
        }
        WebView webView = getWebView();
        if (webView != null) {
            String jsUrl = "javascript:" + "ToutiaoJSBridge._handleMessageFromToutiao(" + jsObject.toString() + ")";
            webView.loadUrl(jsUrl);
            if (LogUtils.isDebugEnabled()) {
                LogUtils.d(logTag, "js_msg " + jsUrl);
            }
        }
    }

    /**
     * JavaScript interface methods run off the main thread, so this one only checks and posts the
     * URI. It returns true when the URI is accepted; for example, an allowed host returns true and
     * an unknown host returns false.
     */
    @JavascriptInterface
    public boolean reportLocalEvent(final String jsonStr) {
        LogUtils.log(logTag, "reportLocalEvent: " + jsonStr);
        boolean result = false;
        // Without an app-info provider, every report is refused, so fillAppInfo later always has a
        // provider on this path.
        if (appInfoProvider == null || CommonUtils.isEmpty(jsonStr)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(jsonStr);
            if (isAllowedUri(uri)) {
                result = true;
                Message message = handler.obtainMessage(JsBridgeHandler.MSG_BRIDGE_URL);
                message.obj = uri;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public void setWebView(WebView webView) {
        webViewRef = new WeakReference<WebView>(webView);
    }

    /**
     * Only the private and dispatch_message hosts do anything here. Other allowed hosts, such as
     * open or log_event, pass isAllowedUri but are not acted on in this class.
     */
    public void handleUri(Uri uri) {
        try {
            String host = uri.getHost();
            if ("private".equals(host) || "dispatch_message".equals(host)) {
                handleBridgeUrl(uri.toString());
            }
        } catch (Exception e) {
            LogUtils.e(logTag, "handleUri exception: " + e);
        }
    }

    /**
     * Dispatches on msg.what. Failures are caught per message, so one bad message does not stop
     * the handler.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case JsBridgeHandler.MSG_JBRIDGE_CALL:
                if (msg.obj instanceof JsMessage) {
                    try {
                        processJsMsg((JsMessage) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case JsBridgeHandler.MSG_BRIDGE_URL:
                Uri uri = null;
                try {
                    if (msg.obj instanceof Uri) {
                        uri = (Uri) msg.obj;
                    }
                    if (uri != null) {
                        handleUri(uri);
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passing null clears the reference, and getAnnounceID then gets no reply.
     */
    public void setFragment(Fragment fragment) {
        if (fragment != null) {
            fragmentRef = new WeakReference<>(fragment);
        } else {
            fragmentRef = null;
        }
    }

    /**
     * The scheme must match exactly. A URI with no host makes ConcurrentHashMap.containsKey(null)
     * throw, which is caught and yields false.
     */
    public boolean isAllowedUri(Uri uri) {
        boolean ret = false;
        try {
            if (uri != null && "bytedance".equals(uri.getScheme())) {
                String host = uri.getHost();
                if (allowedHosts.containsKey(host)) {
                    ret = true;
                }
            }
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Writes app, SDK and device fields into the call's own params object, so the page gets its
     * params back with these added. It always returns true; a failure throws up to handleMsg
     * instead.
     */
    private boolean fillAppInfo(JSONObject jo) throws Exception {
        AppInfo info = appInfoProvider.getAppInfo();
        jo.put("appName", info.getChannel());
        jo.put("appVersion", info.getVersion());

        //SDK信息
        jo.put("sdk_version", GameSdkManager.getInstance().getSdkVersion());
        jo.put("sdk_version_name","1.6.2");
        jo.put("sdk_type","lg_sdk");

        //did
        jo.put("deviceId", AppLog.getDid());
        // The same device ID goes under two keys.
        jo.put("bd_did", AppLog.getDid());

        //抖音分享sdk参数
        jo.put("clientkey_douyin", GameSdkManager.getInstance().getAppId());

        Log.e(logTag, "getAppInfo: " + jo.toString());
        return true;
    }

    /**
     * Returns null both before setWebView and after the WebView has been collected.
     */
    private WebView getWebView() {
        WeakReference<WebView> ref = webViewRef;
        if (ref != null) {
            return ref.get();
        }
        return null;
    }

    /**
     * Expects two URL shapes: the exact dispatch URL, and a setresult URL whose scene and queue
     * are split at the first '&' after the prefix.
     */
    public void handleBridgeUrl(final String targetUrl) {
        try {
            if (targetUrl != null && targetUrl.startsWith("bytedance://")) {
                // Exact match only, so the trailing slash is required.
                if (targetUrl.equals("bytedance://dispatch_message/")) {
                    WebView webView = getWebView();
                    if (webView != null) {
                        Log.e(logTag, "checkBridgeSchema: " + targetUrl);
                        webView.loadUrl("javascript:ToutiaoJSBridge._fetchQueue();void(0);");
                    }
                } else if (targetUrl.startsWith("bytedance://private/setresult/")) {
                    // 30为前缀bytedance://private/setresult/的长度
                    int sepIdx = targetUrl.indexOf('&', 30);
                    // Worked example: with a setresult URL followed by "SCENE_FETCHQUEUE&abc", the
                    // '&' sits at index 46, the scene is substring(30, 46) and the queue is "abc".
                    // A missing '&' gives -1 and nothing happens.
                    if (sepIdx > 0) {
                        String scene = targetUrl.substring(30, sepIdx);
                        String queue = targetUrl.substring(sepIdx + 1);
                        if (scene.equals("SCENE_FETCHQUEUE") && queue.length() > 0) {
                            handleMsgQueue(queue);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decodes the Base64 payload into a JSON array and posts each valid entry as its own handler
     * message.
     */
    private void handleMsgQueue(final String msgQuery) {
        try {
            byte[] queueData = Base64.decode(msgQuery, Base64.NO_WRAP);
            String jsonStr = new String(queueData);
            if (LogUtils.isDebugEnabled()) {
                LogUtils.log(logTag, jsonStr);
            }
            JSONArray msgList = new JSONArray(jsonStr);
            int len = msgList.length();
            for (int i = 0; i < len; ++i) {
                JSONObject jsonMsg = msgList.getJSONObject(i);
                JsMessage msg = new JsMessage();
                // getString throws when __msg_type is missing. That ends the loop, so entries
                // already posted still run and later ones are dropped.
                msg.msgType = jsonMsg.getString("__msg_type");
                msg.callbackId = jsonMsg.optString("__callback_id", null);
                msg.funcName = jsonMsg.optString("func");
                msg.params = jsonMsg.optJSONObject("params");
                // Entries without a type or function name are skipped, and the loop moves on to
                // the next one.
                if (CommonUtils.isEmpty(msg.msgType) || CommonUtils.isEmpty(msg.funcName)) {
                    continue;
                }
                Message m = handler.obtainMessage(JsBridgeHandler.MSG_JBRIDGE_CALL);
                m.obj = msg;
                handler.sendMessage(m);
            }
        } catch (Exception ex) {
            if (LogUtils.isDebugEnabled()) {
                LogUtils.e(logTag, "failed to parse jsbridge msg queue " + msgQuery);
            } else {
                LogUtils.e(logTag, "failed to parse jsbridge msg queue");
            }
        }
    }

    /**
     * Only messages of type "call" are handled; other types are ignored.
     */
    private void processJsMsg(JsMessage msg) throws Exception {
        Log.e(logTag, "processJsMsg: " + msg.funcName);
        if ("call".equals(msg.msgType)) {
            // A call without params still gets a result object to answer with.
            JSONObject resultObj = msg.params != null ? msg.params : new JSONObject();
            boolean succ = handleCallMethod(msg, resultObj);
            // Without a callback id, nothing further happens: no reply is sent and none of the
            // side actions below run.
            if (!CommonUtils.isEmpty(msg.callbackId)) {
                if (succ) {
                    sendCallback(msg.callbackId, resultObj);
                }

                // These side actions run whether or not handleCallMethod succeeded. For these
                // function names, succ is false, so the page gets no callback but the action still
                // runs.
                if ("log_event".equals(msg.funcName)) {
                    String label = resultObj.optString("label");
                    String event_type_value = "";
                    try {
                        event_type_value = resultObj.optString("event_type_value");
                    } catch (Exception ignored) {
                    }
                    AdEventLogger.onEvent("Light_GAME", "Light_GAME", label, event_type_value);
                } else if ("copyToClipboard".equals(msg.funcName)) {
                    copyToClipboard(msg.params);
                } else if ("download_app".equals(msg.funcName)) {
                    String app_name = msg.params.optString("app_name");
                    String url = msg.params.optString("download_url");
                    AppDownloader.download(url, app_name, contextRef.get(), true);
                } else if ("toast".equals(msg.funcName)) {
                    // JSONObject.get throws when "text" is absent, and handleMsg's catch then ends
                    // processing.
                    String text = (String) resultObj.get("text");
                    ToastUtils.show(contextRef.get(), text);
                }
            }
        }
    }

    /**
     * Acts only when a "content" key exists, and shows a toast before copying.
     */
    private void copyToClipboard(JSONObject clipData) {
        if (clipData.has("content")) {
            ToastUtils.show(contextRef.get(), ResourceUtils.getInstance().getIdentifier("string", "game_record_clipboard"));
            ClipboardHelper.copyText(contextRef.get(), "copyToClipboard", clipData.optString("content"));
        }
    }

    /**
     * The reply carries the callback type, the callback id and the params, and is dropped silently
     * if building it fails.
     */
    private void sendCallback(final String callbackId, final JSONObject resultObj) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("__msg_type", "callback");
            jo.put("__callback_id", callbackId);
            if (resultObj != null) {
                jo.put("__params", resultObj);
            }
            sendToJs(jo);
        } catch (Exception ex) {
        }
    }

    /**
     * Only getAnnounceID and appInfo produce a reply. result is the same object sendCallback later
     * sends, so fields put here reach the page.
     */
    private boolean handleCallMethod(final JsMessage msg, JSONObject result) throws Exception {
        boolean ret = false;
        String funcName = msg.funcName;
        JSONObject jo = msg.params;
        if ("getAnnounceID".equals(funcName)) {
            // The fragment must still be alive and be an AnnounceFragment with announce info;
            // otherwise there is no reply.
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get() instanceof AnnounceFragment) {
                AnnounceInfo info = ((AnnounceFragment) fragmentRef.get()).getAnnounceInfo();
                if (info != null) {
                    result.put("announce_id", info.id);
                    ret = true;
                }
            }
        } else if ("appInfo".equals(funcName)) {
            ret = fillAppInfo(result);
        }
        return ret;
    }

    /**
     * One queued page request, holding the type, optional callback id, function name and params.
     */
    protected static class JsMessage {
        public String msgType;
        String callbackId;
        String funcName;
        public JSONObject params;
    }
}
