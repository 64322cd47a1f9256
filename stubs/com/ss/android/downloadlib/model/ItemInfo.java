// Stand-in for the ad SDK's download library: item information handed back in click callbacks.
package com.ss.android.downloadlib.model;

public class ItemInfo {
}
