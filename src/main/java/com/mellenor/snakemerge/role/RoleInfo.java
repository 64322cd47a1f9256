/*
 * Gson maps uid, nick_name and role_level into fields, and parseRoleLevel gives the level as text,
 * e.g. 12 becomes "12".
 */
package com.mellenor.snakemerge.role;

import com.google.gson.annotations.SerializedName;

public class RoleInfo {
    @SerializedName("uid")
    public String uid;//user id

    @SerializedName("nick_name")
    public String nickName;

    @SerializedName("role_level")
    public int roleLevel;

    public String parseRoleLevel() {
        return String.valueOf(roleLevel);
    }

}
