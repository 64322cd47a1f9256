// Stand-in for the ad SDK's download library: asked to free storage space.
package com.ss.android.downloadlib.config;

public interface StorageCleaner {
    void clearStorageSpace();
}
