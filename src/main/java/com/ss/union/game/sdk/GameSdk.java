/*
 * Static entry points that a game calls into the SDK. Most methods check their arguments and then
 * hand the work to a singleton: GameSdkManager, MvEditorManager, the ad and anti-addiction
 * providers, or the floating-view manager. init has to run first, because the account, payment and
 * sharing calls go through GameSdkManager.getInstance(), and getSDKVersion throws while that
 * instance is null. Most argument faults are thrown as exceptions, but compileShareMV reports each
 * failed check through its listener as an error number. generateSign builds and signs a
 * payment-order JSON string locally, without contacting any manager.
 */
package com.ss.union.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.gamecommon.floatUtil.FloatViewManager;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.callback.LGBindCallback;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.callback.LGPayCallback;
import com.ss.union.login.sdk.callback.LGQueryPaySupportCallback;
import com.ss.union.login.sdk.callback.LGSwitchAccountCallback;
import com.ss.union.sdk.ad.AdLoader;
import com.ss.union.sdk.ad.adapter.ToutiaoAdProvider;
import com.ss.union.sdk.realname.RealNameApi;
import com.ss.union.sdk.realname.AntiAddictionController;
import com.ss.union.sdk.video.NetworkUtils;
import com.ss.union.sdk.videoshare.callback.ResultListener;
import com.ss.union.sdk.videoshare.callback.SaveAlbumListener;
import com.ss.union.sdk.videoshare.callback.ShareListener;
import com.ss.union.sdk.videoshare.callback.VideoEditListener;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.ShareEditConfig;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.error.MvShareErrors;
import com.ss.union.sdk.videoshare.error.ScreenRecordErrors;

import lib.core.base.module.startup.StartupInitializer;
import app.videoedit.MvEditorManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏sdk入口类
 */
public class GameSdk {
    /**
     * True only on the thread that owns the main looper, which is the UI thread, so view work can
     * run directly there instead of being posted.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 创建浮动到应用层顶端的组件
     *
     * @param activity   当前游戏的activity
     * @param floatWidth  设定浮动组件宽度大小
     * @param floatHeight 设定浮动组件高度大小
     */
    public static void create(final Activity activity, final int floatWidth, final int floatHeight) {
        // The null check happens before any thread switch, so a bad argument fails in the caller's
        // stack rather than inside a posted Runnable.
        if (activity == null) {
            throw new IllegalArgumentException("activity can't pass null object");
        }
        // The floating view must be built on the UI thread. From a worker thread the same call is
        // posted through runOnUiThread, so create can return before the view exists.
        if (isMainThread()) {
            FloatViewManager.create(
                    activity,
                    floatWidth,
                    floatHeight
            );
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatViewManager.create(
                            activity,
                            floatWidth,
                            floatHeight
                    );
                }
            });
        }
    }

    /**
     * 销毁浮动组件
     */
    public static void destroy() {
        // Runs on the calling thread; unlike create, it does not hop to the UI thread.
        FloatViewManager.destroy();
    }

    /**
     * 初始化SDK
     *
     * @param context 传入全局context
     * @param config  设置SDK应用配置
     */
    public static void init(Context context, AppConfig config) {
        // Both arguments are required, and a null fails with NullPointerException rather than the
        // IllegalArgumentException used elsewhere in this class.
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (config == null) {
            throw new NullPointerException("config is null");
        }
        // The startup module is set up before the manager receives the context and config, and
        // this order is kept.
        StartupInitializer.init(context);
        GameSdkManager.init(context, config);
    }

    /**
     * Hands out the shared ad-provider singleton typed as AdLoader, so callers depend only on the
     * interface.
     */
    public static AdLoader getAdManager() {
        return ToutiaoAdProvider.getInstance();
    }

    /**
     * 实名认证SDK。AntiAddictionController.getInstance()获得RealNameApi实例对象
     *
     * @return RealNameApi接口实例
     */
    public static RealNameApi getRealNameManager() {
        // The anti-addiction controller singleton itself serves as the RealNameApi implementation.
        return AntiAddictionController.getInstance();
    }

    /**
     * 获取SDK版本号及广告SDK版本号
     *
     * @return
     */
    public static String getSDKVersion() {
        // Guards against calls made before init, since the version comes from the manager
        // instance.
        if (GameSdkManager.getInstance() == null) {
            throw new IllegalStateException("ensure init method is invoked");
        }
        // Joins the two versions with " - ". For example, a manager version "a" and an ad SDK
        // version "b" give "a - b".
        return GameSdkManager.getInstance().getSdkVersion() + " - " + TTAdSdk.getAdManager().getSDKVersion();
    }

    public static void requestPermissionIfNecessary(Context context) {
        // Delegates to the ad SDK's own permission request for the given context.
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
    }
    public static void visitorBindAccount(Activity activity, LGBindCallback bindCallback){
        // Unlike loginNormal, nothing is checked here; both arguments reach the manager unchanged.
        GameSdkManager.getInstance().visitorBindAccount(activity, bindCallback);
    }


    public static void loginNormal(Activity activity, LGLoginCallback loginCallback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity should not be null.");
        }
        if (loginCallback == null) {
            throw new IllegalArgumentException("You must pass a non-empty LGLoginCallback object.");
        }
        // Both arguments are verified non-null above, so the manager can call back without
        // checking.
        GameSdkManager.getInstance().login(activity, loginCallback);
    }
    public static void switchAccount(Activity activity, LGSwitchAccountCallback switchAccountCallback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity should not be null.");
        }
        if (switchAccountCallback == null) {
            throw new IllegalArgumentException("You must pass a non-empty LGSwitchAccountCallback object.");
        }
        GameSdkManager.getInstance().switchAccount(activity, switchAccountCallback);
    }
    public static void queryPaySupport(Context context, long total_amount, LGQueryPaySupportCallback paySupportCallback) {
        if (context == null) {
            throw new IllegalArgumentException("activity == null.");
        }
        // The amount must be strictly positive, so 0 throws and 1 passes.
        if (total_amount <= 0) {
            throw new IllegalArgumentException("total_amount  must be greater than 0 .");
        }
        if (paySupportCallback == null) {
            throw new IllegalArgumentException("callback == null.");
        }

        // The manager's requestPaymentOrder serves the query, and the answer arrives through the
        // callback.
        GameSdkManager.getInstance().requestPaymentOrder(context, total_amount, paySupportCallback);
    }

    public static void tryPay(Activity activity, String out_order_payload, LGPayCallback payCallback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity == null.");
        }
        // TextUtils.isEmpty rejects both null and "", so an empty payload never reaches order
        // creation.
        if (TextUtils.isEmpty(out_order_payload)) {
            throw new IllegalArgumentException("out_order_payload == null or empty string.");
        }
        if (payCallback == null) {
            throw new IllegalArgumentException("payCallback == null.");
        }
        GameSdkManager.getInstance().createOrder(activity, out_order_payload, payCallback);
    }

    public static boolean isVisitor() {
        // Returns the manager's session-validity flag exactly as the manager reports it.
        return GameSdkManager.getInstance().isUserSessionValid();
    }

    public static ArrayList<String> getPaths(){
        // Returns a new empty list on every call.
        return new ArrayList<>();
    }

    /**
     * Checks run in this order: missing paths (-203), old platform or disabled feature (-4003), no
     * network (-4002), no storage-write permission (-1005), recording locked (-4001), then fewer
     * than two paths (-203). Each failure calls listener.onFail once, and only full success
     * reaches the manager.
     */
    public static void compileShareMV(Activity activity, ArrayList<String> videoPaths, SaveAlbumListener listener){
        if ((videoPaths == null) || videoPaths.isEmpty()) {
            MvShareErrors error = new MvShareErrors();
            error.setErrno(-203);
            // The empty-input error takes its message from a string resource found by name through
            // ResourceUtils.
            error.setErrMsg(activity.getString(ResourceUtils.getInstance().getIdentifier("string","lg_error_null_args")));
            listener.onFail(error);
            return;
        }

        // The list is converted once up front, and the array length decides the two-path minimum
        // further down.
        final String[] paths = videoPaths.toArray(new String[0]);

        // Needs API level 21 or higher and the video-share flag in SdkConfigStore. If either is
        // missing, the code falls through to -4003.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SdkConfigStore.getInstance().isVideoShareEnabled()) {
            if (!NetworkUtils.isConnected(activity)) {
                MvShareErrors error = new MvShareErrors();
                error.setErrno(-4002);
                listener.onFail(error);
                return;
            }
            // Write access to external storage is checked before touching the editor.
            boolean permissionFlag = ForegroundChecker.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionFlag) {
                boolean isRecordLock = MvEditorManager.getInstance().isRecordLocked();
                if (!isRecordLock) {
                    // At least two clips are required. A one-element list passes the empty check
                    // above but still fails here with -203.
                    if (paths.length >= 2) {
                        GameSdkManager.getInstance().shareDouyinVideos(activity, paths, listener);
                    } else {
                        MvShareErrors error = new MvShareErrors();
                        error.setErrno(-203);
                        error.setErrMsg("videoPaths[] size not enough!");
                        listener.onFail(error);
                    }
                } else {
                    MvShareErrors error = new MvShareErrors();
                    error.setErrno(-4001);
                    listener.onFail(error);
                }
            } else {
                MvShareErrors error = new MvShareErrors();
                error.setErrno(-1005);
                listener.onFail(error);
            }
        } else {
            //系统版本低于安卓5.0或未开启该功能，不支持
            MvShareErrors error = new MvShareErrors();
            error.setErrno(-4003);
            listener.onFail(error);
        }
    }

    public static void aiEditorVideoShare(ShareEditConfig aiVideoEditorShareDTO, VideoEditListener videoEditListener){
        // Checks run in this order: config object, listener, input path, activity, then the app
        // ID. The first failure throws IllegalStateException.
        if (aiVideoEditorShareDTO == null) {
            throw new IllegalStateException("aiVideoEditorShareDTO can't be null, please init it");
        }
        if (videoEditListener == null) {
            throw new IllegalStateException("aiVideoEditorShareCallback can't be null, please init it");
        }
        if (TextUtils.isEmpty(aiVideoEditorShareDTO.inputVideoPath)) {
            throw new IllegalStateException("shareDTO.inputVideoPath can't be empty");
        }
        if (aiVideoEditorShareDTO.activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }
        // The app ID must already be in the manager's config, so init with a populated config has
        // to come first.
        if (TextUtils.isEmpty(GameSdkManager.getInstance().getAppId())) {
            throw new IllegalStateException("LGConfig.appID is incorrect, please use {LGConfig.Builder()} to init it");
        }
        MvEditorManager.getInstance().aiEditorVideoShare(aiVideoEditorShareDTO, videoEditListener);
    }

    public static void highQualityVideoShare(Activity activity, ResultListener resultListener){
        if(resultListener == null){
            throw new IllegalStateException("LGHighQualityVideoShareCallback can't be null, please init");
        }
        if(activity == null){
            throw new IllegalStateException("shareDTO.activity can't be null");
        }
        // After the null checks, the activity and listener go straight to the manager's
        // high-quality share.
        GameSdkManager.getInstance().highQualityShare(activity,resultListener);
    }

    /**
     * 录屏操作接口
     *
     * @param activity
     * @param operate  具体开始、暂停、恢复、停止录屏操作
     * @param listener 录屏回调监听
     */
    public static void screenRecordOperate(Activity activity, LGScreenRecordOperate operate, ShareListener listener) {
        // Nothing is validated here; the activity, operation and listener go to MvEditorManager as
        // given.
        MvEditorManager.getInstance().screenRecordOperate(activity, operate, listener);
    }

    /**
     * 抖音分享视频
     *
     * @param saveAlbumListener 分享结果回调
     */
    public static void douYinShare(SaveAlbumListener saveAlbumListener, LGDouYinShareDTO shareDTO) {
        if (shareDTO == null) {
            throw new IllegalStateException("shareDTO can't be null, please init");
        }
        // The DTO is checked before the listener, and its embedded activity is checked last.
        if (saveAlbumListener == null) {
            throw new IllegalStateException("douYinShareCallback can't be null, please init");
        }
        if (shareDTO.activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }

        MvEditorManager.getInstance().shareToDouYin(saveAlbumListener, shareDTO);
    }

    /**
     * 检测抖音是否支持
     *
     * @param context 上下文
     * @return true：支持 false:不支持抖音.
     */
    public static boolean checkSupDouYinShare(Context context) {
        // Asks the editor manager statically; no instance or prior init call is involved.
        return MvEditorManager.isDouYinSupported(context);
    }

    /**
     * 检测录屏是否支持
     *
     * @return
     */
    public static ScreenRecordErrors checkSupScreenRecord() {
        // Returns the editor manager's recording status object rather than a boolean.
        return MvEditorManager.getRecordStatus();
    }

    /**
     * 抖音快速分享
     *
     * @param activity
     * @param shareDTO
     * @param listener 分享状态回调
     */
    public static void quickShareToDouYin(Activity activity, LGDouYinShareDTO shareDTO ,SaveAlbumListener listener){
        if(activity == null){
            throw new IllegalStateException("shareDTO.activity can't be null");
        }
        if(shareDTO == null){
            throw new IllegalStateException("shareDTO can't be null, please init");
        }
        if(listener == null){
            throw new IllegalStateException("douYinShareCallback can't be null, please init");
        }
        // Unlike douYinShare, the activity is passed separately and the work goes through
        // GameSdkManager.
        GameSdkManager.getInstance().shareDouyin(activity,shareDTO,listener);
    }

    /**
     * Builds the order JSON field by field, adding the signature last, and returns it as a string.
     * It returns null on a JSONException.
     */
    public static String generateSign(@NonNull String open_id, @NonNull String order_no, @NonNull String subject,
                                      String total_amount, @NonNull String notify_url, @NonNull String product_id, String body, long trade_time,
                                      int valid_time, String custom_callback_info, String sign_type, String clientSecret) {
        JSONObject object = new JSONObject();
        try {
            // Empty required strings are skipped instead of rejected, so they are absent from the
            // JSON.
            if (!TextUtils.isEmpty(open_id)) {
                object.put("open_id", open_id);
            }
            if (!TextUtils.isEmpty(order_no)) {
                object.put("order_no", order_no);
            }
            if (!TextUtils.isEmpty(subject)) {
                object.put("subject", subject);
            }
            if (!TextUtils.isEmpty(total_amount)) {
                // The amount is parsed into a long, so the JSON holds a number. For example, "100"
                // becomes 100.
                object.put("total_amount", Long.parseLong(total_amount));
            }
            if (!TextUtils.isEmpty(notify_url)) {
                object.put("notify_url", notify_url);
            }
            if (!TextUtils.isEmpty(product_id)) {
                object.put("product_id", product_id);
            }
            // body is always present, with "" standing in when none is given.
            if (!TextUtils.isEmpty(body)) {
                object.put("body", body);
            } else {
                object.put("body", "");
            }
            // A trade_time of zero or less is replaced by the current time in milliseconds.
            object.put("trade_time", trade_time > 0 ? trade_time : System.currentTimeMillis());
            // A valid_time of zero or less falls back to 600, which is 10 * 60.
            object.put("valid_time", valid_time > 0 ? valid_time : 10 * 60);
            if (!TextUtils.isEmpty(custom_callback_info)) {
                object.put("custom_callback_info", custom_callback_info);
            } else {
                object.put("custom_callback_info", "");
            }
            if (!TextUtils.isEmpty(sign_type)) {
                object.put("sign_type", sign_type);
            } else {
                // When no sign_type is given, "MD5" is written, and that value is part of the
                // signed content.
                object.put("sign_type", "MD5");
            }
            // The signature is computed after every other field is in place, so it covers all of
            // them but not itself. Without a client secret, no sign field is added.
            if (!TextUtils.isEmpty(clientSecret)) {
                String sign = ForegroundChecker.generateSign(object, clientSecret);
                object.put("sign", sign);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON failure turns into a null return, so callers must handle null.
            return null;
        }
        return object.toString();
    }
}
