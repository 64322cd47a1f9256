/*
 * Routes script calls to static methods of JSBridgeHandler by name and converts the single text
 * argument into the parameter type found by reflection. callCocosEvent goes the other way: it runs
 * a script call with an event string on the engine's GL thread. Every failure ends in a log line
 * and, for call, an empty string.
 */
package com.mellenor.snakemerge.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellenor.snakemerge.util.LogUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 脚本与 Java 之间的通道。脚本只能传字符串，call 按方法名调用 JSBridgeHandler，
 * 参数为 JSON 文本（或数字、布尔）；callCocosEvent 在引擎线程把事件交给脚本
 */
public class JSBridge {

    public static String call(String method, String params) {
        // getMethods lists public methods including inherited ones; the first static method with
        // this name, at most one parameter and a supported parameter type wins.
        for (Method m : JSBridgeHandler.class.getMethods()) {
            if (!m.getName().equals(method) || !Modifier.isStatic(m.getModifiers())
                    || m.getParameterTypes().length > 1) {
                continue;
            }
            try {
                Object result;
                Class<?>[] types = m.getParameterTypes();
                if (types.length == 0) {
                    result = m.invoke(null);
                } else if (types[0] == JsonObject.class) {
                    // An empty or null argument is parsed as "{}", so a JsonObject handler still
                    // gets an object.
                    String json = TextUtils.isEmpty(params) ? "{}" : params;
                    result = m.invoke(null, JsonParser.parseString(json).getAsJsonObject());
                } else if (types[0] == int.class) {
                    // Text that is not an integer throws here; the catch below logs it and returns
                    // "".
                    result = m.invoke(null, Integer.parseInt(params));
                } else if (types[0] == boolean.class) {
                    // "1" counts as true, as does "true" in any letter case; anything else is
                    // false.
                    result = m.invoke(null, "1".equals(params) || Boolean.parseBoolean(params));
                } else {
                    // An unsupported parameter type skips to the next method with the same name
                    // rather than failing.
                    continue;
                }
                // The script only receives strings, so a void or null result comes back as "" and
                // anything else through toString.
                return result == null ? "" : result.toString();
            } catch (Throwable e) {
                LogUtil.i("JSBridge", "call " + method + " error: " + e);
                return "";
            }
        }
        LogUtil.i("JSBridge", "no method " + method);
        return "";
    }

    public static void callCocosEvent(final String data) {
        LogUtil.i("JSBridge", "callCocosEvent " + data);
        Activity activity = AppActivity.getActivity();
        // Without a current game activity the event is dropped after logging.
        if (activity == null) {
            return;
        }
        ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The data is pasted as the argument expression, so it must be valid script text,
                // such as the JSON DataBuilder.build produces.
                Cocos2dxJavascriptJavaBridge.evalString("JSBridge.onNativeEvent(" + data + ")");
            }
        });
    }
}
