// Stand-in for the ad SDK's download library: the global configuration the host registers.
package com.ss.android.downloadlib.config;

import com.ss.android.downloadlib.DownloadMonitor;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;

public class GlobalConfig {
    static PermissionHandler permissionHandler;
    static DownloadEventLogger eventLogger;
    static DownloadUiFactory uiFactory;
    static NetworkExecutor networkExecutor;
    static DownloadActionListener actionListener;
    static DownloadMonitor monitor;
    static DownloadSettingsProvider settings;
    static AppStatusChecker appStatus;
    static BackgroundPolicy backgroundPolicy;
    static String fileProviderAuthority;
    static StorageCleaner storageCleaner;
    static DownloaderBuilder downloader;
    static AdSdkSwitch adSdkSwitch;

    /** The registered permission handler: null until the host has set the library up. */
    public static PermissionHandler getPermissionHandler() {
        return permissionHandler;
    }

    public static DownloadEventLogger eventLogger() {
        return eventLogger;
    }

    public static DownloadUiFactory uiFactory() {
        return uiFactory;
    }

    public static NetworkExecutor networkExecutor() {
        return networkExecutor;
    }

    public static DownloadMonitor monitor() {
        return monitor;
    }

    public GlobalConfig setPermissionHandler(PermissionHandler handler) {
        permissionHandler = handler;
        return this;
    }

    public GlobalConfig setEventLogger(DownloadEventLogger logger) {
        eventLogger = logger;
        return this;
    }

    public GlobalConfig setUiFactory(DownloadUiFactory factory) {
        uiFactory = factory;
        return this;
    }

    public GlobalConfig setNetworkExecutor(NetworkExecutor executor) {
        networkExecutor = executor;
        return this;
    }

    public GlobalConfig setActionListener(DownloadActionListener listener) {
        actionListener = listener;
        return this;
    }

    public GlobalConfig setMonitor(DownloadMonitor m) {
        monitor = m;
        return this;
    }

    public GlobalConfig setSettingsProvider(DownloadSettingsProvider provider) {
        settings = provider;
        return this;
    }

    public GlobalConfig setAppStatusChecker(AppStatusChecker checker) {
        appStatus = checker;
        return this;
    }

    public GlobalConfig setBackgroundPolicy(BackgroundPolicy policy) {
        backgroundPolicy = policy;
        return this;
    }

    public GlobalConfig setFileProviderAuthority(String authority) {
        fileProviderAuthority = authority;
        return this;
    }

    public GlobalConfig setStorageCleaner(StorageCleaner cleaner) {
        storageCleaner = cleaner;
        return this;
    }

    public GlobalConfig setDownloaderBuilder(DownloaderBuilder builder) {
        downloader = builder;
        return this;
    }

    public GlobalConfig setAdSdkSwitch(AdSdkSwitch value) {
        adSdkSwitch = value;
        return this;
    }
}
