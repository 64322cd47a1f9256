/*
 * Stand-in for the Cocos2d-x engine's script/Java bridge. evalString prints every script string
 * the app sends to the script side; callStaticMethod lets a run make the script side's calls into
 * the app's Java statics, by class name, method name and String arguments, as the engine would.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    /** Every string evaluated so far, in order. */
    public static final List<String> evaluated = new ArrayList<>();

    public static int evalString(String script) {
        evaluated.add(script);
        Log.i("Cocos2dxJsBridge", "evalString: " + script);
        System.out.println("[script] " + script);
        return 1;
    }

    public static String callStaticMethod(String className, String methodName, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = String.class;
        }
        Method method = Class.forName(className.replace('/', '.')).getMethod(methodName, types);
        Object result = method.invoke(null, (Object[]) args);
        return result == null ? null : result.toString();
    }
}
