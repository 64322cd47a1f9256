/*
 * Returns a device id kept in PreferenceStore: the first call generates one from a random UUID and
 * stores it, and later calls read the stored value.
 */
package com.mellenor.snakemerge.util.device;

import android.text.TextUtils;

import com.mellenor.snakemerge.util.PreferenceStore;

import java.util.UUID;

/**
 * 设备 id：首次生成后保存在本地，之后不变
 */
public class DeviceInfo {
    private static final String KEY_DID = "device_id";

    public static String getDid() {
        String did = PreferenceStore.getInstance().getString(KEY_DID, "");
        if (TextUtils.isEmpty(did)) {
            // A UUID without dashes, 32 hexadecimal characters.
            did = UUID.randomUUID().toString().replace("-", "");
            // Stored with a blocking commit so the id is on disk before it is returned.
            PreferenceStore.getInstance().setStringSync(KEY_DID, did);
        }
        return did;
    }
}
