/*
 * Static entry points that answer a caller with a plain string (the "1"/"0" flags, JSON text or
 * fixed values) or answer later by pushing an event through JSBridge.callCocosEvent. The ad
 * methods post their work to the main thread, show video or interstitial ads through AdHelper, and
 * record each funnel step with trackVideoAd or trackInterstitial. Their asynchronous replies start
 * from getPostMode, which copies the request's pid into the reply. The remaining methods forward
 * to the trackers, the channel manager, the age verifier, the reminder alarms and the app-store
 * task.
 */
package com.mellenor.snakemerge.bridge;

import android.content.Context;
import android.os.Vibrator;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvavia.ad.listener.ShowCallback;
import com.mellenor.snakemerge.SMApplication;
import com.mellenor.snakemerge.sdk.ChannelManager;
import com.mellenor.snakemerge.sdk.EventTracker;
import com.mellenor.snakemerge.sdk.TalkingDataTracker;
import com.mellenor.snakemerge.advertise.AdHelper;
import com.mellenor.snakemerge.advertise.AdSdk;
import com.mellenor.snakemerge.advertise.interstitial.InterstitialConfig;
import com.mellenor.snakemerge.bridge.handler.ADHandler;
import com.mellenor.snakemerge.bridge.handler.EvaluateAsyncTask;
import com.mellenor.snakemerge.bridge.handler.NotificationHandler;
import com.mellenor.snakemerge.role.RoleInfo;
import com.mellenor.snakemerge.util.AppUtils;
import com.mellenor.snakemerge.util.LogUtil;
import com.mellenor.snakemerge.util.MainThread;
import com.mellenor.snakemerge.util.ToastUtils;
import com.mellenor.snakemerge.util.device.DeviceInfo;
import com.mellenor.snakemerge.verify.AdultVerifier;

import cz.msebera.android.httpclient.util.TextUtils;

import org.cocos2dx.javascript.AppActivity;

public class JSBridgeHandler {
    /**
     * String flags handed back to the caller: "1" means yes and "0" means no.
     */
    private static final String True = "1";
    private static final String False = "0";

    public static void loadVideoAd(final JsonObject object){
    }

    /**
     * Returns "" at once, and the config is parsed and the SDK set up later on the main thread. A
     * missing "ad_config" key or a parse failure leaves config null, and initAD is still called
     * with that null.
     */
    public static String initADConfig(final JsonObject object) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                InterstitialConfig config = null;
                try {
                    if (object.has("ad_config")) {
                        config = new Gson().fromJson(object.getAsJsonObject("ad_config"), InterstitialConfig.class);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                final AdSdk sdk = AdSdk.getInstance();
                sdk.initAD(AppActivity.getActivity(), config);
            }
        });
        return "";
    }

    /**
     * Records funnel step 1 (preload) before asking AdHelper whether a video is ready. A missing
     * "scene_id" makes JsonObject.get return null, so the call throws before anything is tracked.
     */
    public static String isVideoAdReady(JsonObject object) {
        String scene_id = object.get("scene_id").getAsString();
        trackVideoAd(scene_id, 1);
        return AdHelper.checkVideo(AppActivity.getActivity()) ? True : False;
    }

    /**
     * The start callback tracks step 4 and sends command 1 with a fixed pid of 3, while success
     * tracks step 5 and sends the request's pid. Failure only shows the message as a toast and
     * sends nothing back to the caller.
     */
    public static void showVideoAd(final JsonObject object) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                final String scene_id = object.get("scene_id").getAsString();
                AdHelper.showVideo(AppActivity.getActivity(), new ShowCallback() {
                    @Override
                    public void onStartShow(String tag) {
                        // checkVideo is called again at show start only when
                        // ADHandler.needLoadVideoWhenShow says so, and its result is ignored.
                        if (ADHandler.needLoadVideoWhenShow()) {
                            AdHelper.checkVideo(AppActivity.getActivity());
                        }
                        trackVideoAd(scene_id, 4);
                        JSBridge.callCocosEvent(DataBuilder.builder()
                                .setCommand(1)
                                .add("pid", 3)
                                .add("scene_id", scene_id)
                                .build());
                    }

                    @Override
                    public void onSuccess(String tag) {
                        trackVideoAd(scene_id, 5);
                        // Here the pid comes from the request through getPostMode and defaults to
                        // 0, unlike the fixed 3 sent at start.
                        JSBridge.callCocosEvent(getPostMode(object)
                                .add("scene_id", scene_id)
                                .build());
                    }

                    @Override
                    public void onFail(String tag, String msg) {
                        ToastUtils.show(msg);
                    }
                });
            }
        });
    }

    /**
     * Funnel step 2: the reward button was shown for this scene.
     */
    public static void showVideoBt(JsonObject object) {
        String scene_id = object.get("scene_id").getAsString();
        trackVideoAd(scene_id, 2);
    }

    /**
     * Funnel step 3: the reward button was clicked.
     */
    public static void videoBtClick(JsonObject object) {
        String scene_id = object.get("scene_id").getAsString();
        trackVideoAd(scene_id, 3);
    }

    /**
     * Step 1 is tracked with an empty tag, so the event key gets no tag suffix.
     */
    public static String isInterstitialReady(JsonObject object) {
        String scene_id = object.get("scene_id").getAsString();
        trackInterstitial(scene_id, 1, "");
        return AdHelper.checkInterstitial(AppActivity.getActivity()) ? True : False;
    }

    /**
     * Both callbacks send the same payload shape, where is_start tells start from end and
     * is_native is true when the source tag contains "native". Example: tag "native_feed" for
     * scene "12" at start gives is_start true and is_native true, and tracks
     * interstitial_ads_12_4_native_feed.
     */
    public static void showInterstitial(final JsonObject object) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                final String scene_id = object.get("scene_id").getAsString();
                AdHelper.showInterstitial(AppActivity.getActivity(), new ShowCallback() {
                    @Override
                    public void onStartShow(String tag) {
                        trackInterstitial(scene_id, 4, tag);
                        JSBridge.callCocosEvent(getPostMode(object)
                                .add("scene_id", scene_id)
                                .add("is_start", true)
                                .add("is_native", !TextUtils.isEmpty(tag) && tag.contains(
                                        "native"))
                                .build());
                    }

                    @Override
                    public void onSuccess(String tag) {
                        trackInterstitial(scene_id, 5, tag);
                        JSBridge.callCocosEvent(getPostMode(object)
                                .add("scene_id", scene_id)
                                .add("is_start", false)
                                .add("is_native", !TextUtils.isEmpty(tag) && tag.contains(
                                        "native"))
                                .build());
                    }

                    @Override
                    public void onFail(String tag, String msg) {
                        ToastUtils.show(msg);
                    }
                });
            }
        });
    }

    /**
     * Errors here, such as a missing uid, are caught and only printed.
     */
    public static void onLogin(JsonObject object) {
        try {
            String uid = object.get("uid").getAsString();
            TalkingDataTracker.onLogin(uid);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The event name joins three request fields with underscores, e.g. prefix "shop", scene "2"
     * and type "click" give "shop_2_click". There is no try block, so a missing field throws to
     * the caller.
     */
    public static void trackUMNormal(JsonObject object) {
        String scene_id = object.get("scene_id").getAsString();
        String track_type = object.get("track_type").getAsString();
        String track_prefix = object.get("track_prefix").getAsString();
        EventTracker.track(track_prefix + "_" + scene_id + "_" + track_type);
    }

    public static String getDeviceId() {
        return DeviceInfo.getDid();
    }

    public static String getTDID() {
        return TalkingDataTracker.getTDID();
    }

    /**
     * A fixed string, not read from the package information.
     */
    public static String getVersionName() {
        return "1.0.1";
    }

    /**
     * The task is started from the main thread, where AsyncTask.execute is meant to be called.
     */
    public static void goAppStore() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                new EvaluateAsyncTask(SMApplication.getInstance()).execute();
            }
        });
    }

    // long 长震动   short 短震动
    public static void doVibrate(boolean isShort) {
        try {
            Vibrator vibrator = (Vibrator) SMApplication.getInstance().getSystemService(
                    Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // The single-argument vibrate(long) call is used. Any exception, such as a missing
                // vibrate permission, is only printed.
                long milliseconds = isShort ? 20 : 300;
                vibrator.vibrate(milliseconds);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 角色信息传递上报
     */
    public static void uploadUserInfo(JsonObject object) {
        try {
            // Gson reads uid, nick_name and role_level from the whole request object, and fields
            // it lacks keep their Java defaults. The report is sent only when Gson returns an
            // object.
            RoleInfo mRoleInfo = new Gson().fromJson(object, RoleInfo.class);
            if (mRoleInfo != null) {
                ChannelManager.getChannelImpl().reportRoleInfo(mRoleInfo);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The argument is ignored and the market name is fixed.
     */
    public static String getMarket(JsonObject object) {
        return "ohayoo";
    }

    public static String isDebug() {
        return False;
    }

    /**
     * Both ad kinds are reported as enabled, returned as the JSON text DataBuilder builds.
     */
    public static String getAdSwitch() {
        return DataBuilder.builder()
                .add("video", true)
                .add("interstitial", true)
                .build();
    }

    public static String isThirdVerify() {
        return False;
    }

    public static String isVerifyOpen() {
        return True;
    }

    /**
     * One reply builder is made up front and shared by both callbacks. Success sends code 200 with
     * age and is_adult, and failure sends code 0 with msg. Unlike the ad methods, this call is not
     * posted to the main thread.
     */
    public static void showThirdVerify(JsonObject object) {
        final DataBuilder postMode = getPostMode(object);
        ChannelManager.getVerifyApi().showVerify(AppActivity.getContext(), new AdultVerifier.VerifyListener() {
            @Override
            public void onVerifySuccess(int adultStatus, int age) {
                JSBridge.callCocosEvent(postMode.add("code", 200)
                        .add("age", age)
                        .add("is_adult", adultStatus).build());
            }

            @Override
            public void onFail(String msg) {
                JSBridge.callCocosEvent(postMode.add("code", 0)
                        .add("msg", msg).build());
            }
        });
    }

    /**
     * Same reply shape as showThirdVerify, but the verifier's updateVerifyInfo is called instead.
     */
    public static void updateThirdVerify(JsonObject object) {
        final DataBuilder postMode = getPostMode(object);
        ChannelManager.getVerifyApi().updateVerifyInfo(AppActivity.getContext(), new AdultVerifier.VerifyListener() {
            @Override
            public void onVerifySuccess(int adultStatus, int age) {
                JSBridge.callCocosEvent(postMode.add("code", 200)
                        .add("age", age)
                        .add("is_adult", adultStatus).build());
            }

            @Override
            public void onFail(String msg) {
                JSBridge.callCocosEvent(postMode.add("code", 0)
                        .add("msg", msg).build());
            }
        });
    }

    /**
     * 跳转休闲专区
     */
    public static void jumpLeisureSubject(final JsonObject object) {
        // The whole request object is passed on to the channel implementation on the main thread.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                ChannelManager.getChannelImpl().doJumpLeisureSubject(object);
            }
        });
    }

    public static String getVersionCode() {
        return "1";
    }

    /**
     * 下载完成，安装游戏
     */
    public static void installApk(final JsonObject object) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file location is a plain join of path and file_name, so path must end
                    // with a separator, e.g. "/sdcard/dl/" plus "game.apk".
                    final String path = object.get("path").getAsString();
                    final String fileName = object.get("file_name").getAsString();
                    AppUtils.installApk(AppActivity.getContext(), path + fileName);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * TalkingData自定义事件，类型由前端传入
     */
    public static void talkingDataEvent(int type) {
        // Types outside 1 to 6 match no case and are ignored.
        switch (type) {
            case 1:
                TalkingDataTracker.onEvent1();
                break;
            case 2:
                TalkingDataTracker.onEvent2();
                break;
            case 3:
                TalkingDataTracker.onEvent3();
                break;
            case 4:
                TalkingDataTracker.onEvent4();
                break;
            case 5:
                TalkingDataTracker.onEvent5();
                break;
            case 6:
                TalkingDataTracker.onEvent6();
                break;
        }
    }

    public static void notification(JsonObject object) {
        // Schedules the two-hour reminder with this title. A missing "title" makes the call throw.
        String title = object.get("title").getAsString();
        NotificationHandler.notifyAlarm2HourLater(title);
    }

    /**
     * 统计 视频广告
     * @param sceneId 场景id
     * @param type 1-预加载 2-显示按钮 3-点击按钮 4-开始播放 5-播放结束
     */
    public static void trackVideoAd(String sceneId, int type) {
        LogUtil.i("VideoTag", "sceneId = " + sceneId + "  type = " + type);
        // Out-of-range types are folded to 0, so every key stays within reward_ads_<scene>_0 to
        // _5.
        type = (type < 1 || type > 5) ? 0 : type;
        // Example: scene "7" with type 4 tracks reward_ads_7_4 first and then reward_ads_0_4.
        String eventKey = String.format("reward_ads_%s_%d", sceneId, type);
        EventTracker.track(eventKey);
        // 再上报一次不区分场景的事件
        sceneId = "0";
        eventKey = String.format("reward_ads_%s_%d", sceneId, type);
        EventTracker.track(eventKey);
    }

    /**
     * 统计 插屏广告
     * @param sceneId    场景id
     * @param type      1-预加载 4-开始播放 5-播放结束
     * @param sourceTag 广告来源标记
     */
    public static void trackInterstitial(String sceneId, int type, String sourceTag) {
        LogUtil.i("InterstitialTag", "sceneId = " + sceneId + "  type = " + type + " tag = " + sourceTag);
        // Unlike trackVideoAd, the type is not range-checked and no scene-free copy is sent.
        // Example: scene "3", type 5 and tag "feed" give interstitial_ads_3_5_feed.
        String eventKey = String.format("interstitial_ads_%s_%d", sceneId, type);
        if (!TextUtils.isEmpty(sourceTag)) {
            eventKey += "_" + sourceTag;
        }
        EventTracker.track(eventKey);
    }

    /**
     * 统计 闪屏
     * @param type 事件类型
     */
    public static void trackSplash(int type) {
        LogUtil.i("SplashTag", "type = " + type);
        // Example: type 2 gives splash_ads_2.
        String eventKey = String.format("splash_ads_%d", type);
        EventTracker.track(eventKey);
    }

    /**
     * Returns the stored splash type list as JSON text and clears it, so a second call gets an
     * empty string until new types are saved.
     */
    public static String getSplashTrack() {
        return ADHandler.getSplashTrack();
    }

    /**
     * Starts a reply holding command 1 and the request's pid. The pid is 0 when the field is
     * absent or not a number, because getAsInt throws on a non-numeric value and the exception is
     * caught.
     */
    private static DataBuilder getPostMode(JsonObject object) {
        int pid = 0;
        try {
            if (object.has("pid")) {
                pid = object.get("pid").getAsInt();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return DataBuilder.builder()
                .setCommand(1)
                .add("pid", pid);
    }

}
