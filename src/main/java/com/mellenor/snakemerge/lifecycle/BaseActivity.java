package com.mellenor.snakemerge.lifecycle;

import android.app.Activity;

/**
 * 应用自己页面的基类。生命周期只由游戏页 AppActivity 转给 LifeCycleManager，
 * 闪屏页的 finish 不会销毁广告
 */
public class BaseActivity extends Activity {
}
