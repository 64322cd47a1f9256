// Stand-in for the ad SDK's download library: the global configuration the host registers.
package com.ss.android.downloadlib.a;

import d.c.a.b.a.b.*;

public class a_2 {
    static g permissionHandler;
    static e eventLogger;
    static i uiFactory;
    static f networkExecutor;
    static b_2 actionListener;
    static com.ss.android.downloadlib.a_2 monitor;
    static h settings;
    static d.c.a.b.a.b.a_2 appStatus;
    static c_2 backgroundPolicy;
    static String fileProviderAuthority;
    static d_2 storageCleaner;
    static com.ss.android.socialbase.downloader.downloader.f downloader;
    static j adSdkSwitch;

    /** The registered permission handler: null until the host has set the library up. */
    public static g h() {
        return permissionHandler;
    }

    public static e eventLogger() {
        return eventLogger;
    }

    public static i uiFactory() {
        return uiFactory;
    }

    public static f networkExecutor() {
        return networkExecutor;
    }

    public static com.ss.android.downloadlib.a_2 monitor() {
        return monitor;
    }

    public a_2 a(g handler) {
        permissionHandler = handler;
        return this;
    }

    public a_2 a(e logger) {
        eventLogger = logger;
        return this;
    }

    public a_2 a(i factory) {
        uiFactory = factory;
        return this;
    }

    public a_2 a(f executor) {
        networkExecutor = executor;
        return this;
    }

    public a_2 a(b_2 listener) {
        actionListener = listener;
        return this;
    }

    public a_2 a(com.ss.android.downloadlib.a_2 m) {
        monitor = m;
        return this;
    }

    public a_2 a(h provider) {
        settings = provider;
        return this;
    }

    public a_2 a(d.c.a.b.a.b.a_2 checker) {
        appStatus = checker;
        return this;
    }

    public a_2 a(c_2 policy) {
        backgroundPolicy = policy;
        return this;
    }

    public a_2 a(String authority) {
        fileProviderAuthority = authority;
        return this;
    }

    public a_2 a(d_2 cleaner) {
        storageCleaner = cleaner;
        return this;
    }

    public a_2 a(com.ss.android.socialbase.downloader.downloader.f builder) {
        downloader = builder;
        return this;
    }

    public a_2 a(j value) {
        adSdkSwitch = value;
        return this;
    }
}
