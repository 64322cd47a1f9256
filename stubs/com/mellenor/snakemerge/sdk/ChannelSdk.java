/*
 * Stand-in for the publishing channel's SDK calls that the in-tree game SDK has no counterpart
 * for: role reports and the jump to the channel's casual-games zone. It logs and records them.
 */
package com.mellenor.snakemerge.sdk;

import android.util.Log;

import com.google.gson.JsonObject;
import com.mellenor.snakemerge.role.RoleInfo;

import java.util.ArrayList;
import java.util.List;

public class ChannelSdk {
    /** Every call recorded so far, in order. */
    public final List<String> calls = new ArrayList<>();

    public void reportRoleInfo(RoleInfo roleInfo) {
        String call = "role uid=" + roleInfo.uid + " name=" + roleInfo.nickName + " level=" + roleInfo.parseRoleLevel();
        calls.add(call);
        Log.i("ChannelSdk", call);
    }

    public void doJumpLeisureSubject(JsonObject params) {
        String call = "jumpLeisureSubject " + params;
        calls.add(call);
        Log.i("ChannelSdk", call);
    }
}
