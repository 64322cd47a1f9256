/*
 * Carries the signed-in account and moves it three ways: parseUser reads the server's JSON, toJson
 * writes the same keys back, and the Parcelable methods pass it between components. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them. The JSON keys
 * must match between parseUser and toJson, with mIsLogin stored under is_login.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account as the server describes it.
 */
public class User implements Parcelable {
    public String open_id;
    public String token;
    public String login_type;
    public String mobile;
    public boolean is_identify_validated;
    public boolean is_adult;
    public boolean mIsLogin;

    public User() {
    }

    protected User(Parcel in) {
        open_id = in.readString();
        token = in.readString();
        login_type = in.readString();
        mobile = in.readString();
        // Each flag travels as one byte, 1 for true and 0 for false.
        is_identify_validated = in.readByte() != 0;
        is_adult = in.readByte() != 0;
        mIsLogin = in.readByte() != 0;
    }

    /**
     * Returns null when there is no data.
     */
    public static User parseUser(JSONObject data) {
        if (data == null) {
            return null;
        }
        User user = new User();
        user.open_id = data.optString("open_id");
        user.token = data.optString("token");
        user.login_type = data.optString("login_type");
        user.mobile = data.optString("mobile");
        user.is_identify_validated = data.optBoolean("is_identify_validated");
        user.is_adult = data.optBoolean("is_adult");
        // is_login defaults to true when absent, while the other two flags default to false and
        // missing strings become empty.
        user.mIsLogin = data.optBoolean("is_login", true);
        return user;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("open_id", open_id);
            json.put("token", token);
            json.put("login_type", login_type);
            json.put("mobile", mobile);
            json.put("is_identify_validated", is_identify_validated);
            json.put("is_adult", is_adult);
            json.put("is_login", mIsLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(open_id);
        dest.writeString(token);
        dest.writeString(login_type);
        dest.writeString(mobile);
        dest.writeByte((byte) (is_identify_validated ? 1 : 0));
        dest.writeByte((byte) (is_adult ? 1 : 0));
        dest.writeByte((byte) (mIsLogin ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public String toString() {
        // Gives the same JSON text as toJson, token included.
        return toJson().toString();
    }
}
