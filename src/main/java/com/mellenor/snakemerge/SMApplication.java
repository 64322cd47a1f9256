package com.mellenor.snakemerge;

import android.app.Application;

import com.mellenor.snakemerge.advertise.AdSdk;
import com.ss.union.server.SdkServer;

public class SMApplication extends Application {
    private static SMApplication instance;

    public static SMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The SDK's server is a stand-in on this machine: it starts first and points the SDK's base URL at itself.
        SdkServer.start();
        AdSdk.getInstance().initSDK(this);
    }
}
