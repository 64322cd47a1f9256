/*
 * Shows a splash ad and then opens the game activity AppActivity. onCreate sets a SplashView as
 * the content and chains permission requests. It then asks AdHelper for a splash, with a listener
 * that tracks request, show, click and close events and schedules the game after a show. goToMain
 * is reached from SplashCallback.doNext or from that timer, and its mainStarted flag lets only the
 * first call start the game.
 */
package com.mellenor.snakemerge.advertise;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.talvavia.ad.listener.AdEventListener;
import com.talvavia.ad.widget.SplashView;
import com.talvavia.adbase.PlatformAD;
import com.mellenor.snakemerge.R;
import com.mellenor.snakemerge.bridge.JSBridgeHandler;
import com.mellenor.snakemerge.bridge.handler.ADHandler;
import com.mellenor.snakemerge.lifecycle.BaseActivity;
import com.mellenor.snakemerge.util.LogUtil;
import com.mellenor.snakemerge.util.MainThread;
import com.mellenor.snakemerge.util.PermissionUtil;

import org.cocos2dx.javascript.AppActivity;

public class SplashActivity extends BaseActivity {
    /**
     * In milliseconds. Used both as the splash load time passed to the SDK and as the wait after
     * onShow before the game opens.
     */
    private static final long SPLASH_TIME = 5000;
    private boolean mainStarted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is not the root of its task, the splash is skipped and the game opens
        // at once.
        if (!isTaskRoot()) {
            goToMain();
        } else {
            final SplashView splashView = new SplashView(this);
            this.setContentView(splashView);

            // Each permission request starts in the callback of the one before: phone state, then
            // writing storage, then reading storage.
            PermissionUtil.requestPermission(this, Manifest.permission.READ_PHONE_STATE, new Runnable() {
                @Override
                public void run() {
                    PermissionUtil.requestPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new Runnable() {
                        @Override
                        public void run() {
                            PermissionUtil.requestPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, null);
                        }
                    });
                }
            });

            // The splash load is not held back by the permission requests, because showAppScreen
            // runs it straight away.
            showAppScreen(splashView, new Runnable() {
                @Override
                public void run() {
                    AdHelper.showSplash(splashView, SPLASH_TIME, new AdEventListener() {
                        @Override
                        public void onRequest(PlatformAD.ADType adType, String s) {
                            LogUtil.i("SplashTag","请求 ");
                            // Tracking codes follow the event: 1 request, 2 show, 3 click, 4
                            // close. Each is sent both to the JS bridge and to ADHandler.
                            JSBridgeHandler.trackSplash(1);
                            ADHandler.saveSplashData(1);
                        }

                        @Override
                        public void onShow(PlatformAD.ADType adType, String s) {
                            LogUtil.i("SplashTag","展示 ");
                            JSBridgeHandler.trackSplash(2);
                            ADHandler.saveSplashData(2);
                            // After a show, the game opens SPLASH_TIME later even if the SDK never
                            // calls doNext.
                            MainThread.postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    goToMain();
                                }
                            }, SPLASH_TIME);
                        }

                        @Override
                        public void onClick(PlatformAD.ADType adType, String s) {
                            LogUtil.i("SplashTag","点击 ");
                            JSBridgeHandler.trackSplash(3);
                            ADHandler.saveSplashData(3);
                        }

                        @Override
                        public void onClose(PlatformAD.ADType adType, String s) {
                            LogUtil.i("SplashTag","关闭 ");
                            JSBridgeHandler.trackSplash(4);
                            ADHandler.saveSplashData(4);
                        }
                    }, getSplashCallback());
                }
            });
        }
    }

    public SplashView.SplashCallback getSplashCallback() {
        return new SplashView.SplashCallback() {

            @Override
            public void showSuccess() {

            }

            @Override
            public void doNext() {
                // doNext also arrives when no splash ad is found under the strategy, so the game
                // still opens.
                goToMain();
            }


            @Override
            public void onError(int code) {
                // Errors are only logged; moving on is left to doNext or the post-show timer.
                if (code == 100) {
                    LogUtil.i("Splash", "time_out");
                } else if (code == 103) {
                    LogUtil.i("Splash", "time_out_ad_load");
                } else {
                    LogUtil.i("Splash", "error code = " + code);
                }
            }
        };
    }

    /**
     * Runs launchGame at once on the caller's thread; a null runnable is skipped.
     */
    public void showAppScreen(ViewGroup parent, Runnable launchGame) {
        if (launchGame != null) {
            launchGame.run();
        }
    }

    /**
     * Goes through MainThread.post because it is called from ad SDK callbacks. The splash
     * finishes 500 ms after the game starts, so the fade runs over it.
     */
    protected void goToMain() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // doNext and the 5 s timer after show both come here: the game opens once
                if (mainStarted) {
                    return;
                }
                // Set before startActivity so that a second posted call returns early.
                mainStarted = true;
                Intent intent = new Intent(SplashActivity.this, AppActivity.class);
                startActivity(intent);

                // Has to follow startActivity so the fade applies to that transition.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                MainThread.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.this.finish();
                    }
                }, 500);
            }
        });
    }
}
