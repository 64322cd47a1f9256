package com.mellenor.snakemerge;

import android.app.Application;

import com.mellenor.snakemerge.advertise.AdSdk;

public class SMApplication extends Application {
    private static SMApplication instance;

    public static SMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AdSdk.getInstance().initSDK(this);
    }
}
