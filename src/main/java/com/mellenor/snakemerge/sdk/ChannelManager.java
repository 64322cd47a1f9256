/*
 * Supplies the channel implementation and a verifier that runs the game SDK's real-name
 * authentication for both showing and updating verification. The SDK reports only whether identity
 * was validated and whether the user is adult, so that pair is mapped onto the verifier's adult
 * categories and the age is always reported as unknown.
 */
package com.mellenor.snakemerge.sdk;

import android.app.Activity;
import android.content.Context;

import com.mellenor.snakemerge.verify.AdultVerifier;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.listener.RealNameAuthListener;

/**
 * ohayoo 渠道：渠道接口和实名认证（走游戏 SDK 的实名认证）
 */
public class ChannelManager {
    private static final ChannelSdk channelImpl = new ChannelSdk();

    /**
     * showVerify and updateVerifyInfo run exactly the same flow; there is no separate update path.
     */
    private static final AdultVerifier verifyApi = new AdultVerifier() {
        @Override
        public void showVerify(Context context, VerifyListener listener) {
            realNameAuth(context, listener);
        }

        @Override
        public void updateVerifyInfo(Context context, VerifyListener listener) {
            realNameAuth(context, listener);
        }
    };

    public static ChannelSdk getChannelImpl() {
        return channelImpl;
    }

    public static AdultVerifier getVerifyApi() {
        return verifyApi;
    }

    /**
     * SDK 只给出是否通过认证、是否成年，不给年龄
     */
    private static void realNameAuth(Context context, final AdultVerifier.VerifyListener listener) {
        // The context is cast to Activity, so callers must pass an Activity or this throws
        // ClassCastException.
        GameSdk.getRealNameManager().realNameAuth((Activity) context, new RealNameAuthListener() {
            @Override
            public void onSuccess(boolean validated, boolean adult) {
                // Not validated gives NoneAdult whatever adult says; validated and adult gives
                // OverAdult; validated but not adult gives UnderAdult.
                int adultType = !validated ? AdultVerifier.NoneAdult
                        : adult ? AdultVerifier.OverAdult : AdultVerifier.UnderAdult;
                listener.onVerifySuccess(adultType, AdultVerifier.NoneAge);
            }

            @Override
            public void onFail(LGException exception) {
                // The failure text is the SDK exception's error message.
                listener.onFail(exception.getError_msg());
            }
        });
    }
}
