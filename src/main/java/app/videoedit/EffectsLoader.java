/*
 * Builds the list of MV template effects from the effect directory and reports it synchronously on
 * the caller's thread. Each subdirectory there becomes one Effect. If there are none, the built-in
 * templates named in AiVideoEditor.defaultEffects are unzipped from assets into that directory and
 * used instead. The callback gets onFail only when both sources give nothing.
 */
package app.videoedit;

import android.content.Context;

import com.ss.android.ugc.effectmanager.effect.model.Effect;

import com.ss.union.gamecommon.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.log.GameLog;

/**
 * 读取本地缓存的 MV 模板：特效目录（初始化时下载解压的特效包）下每个子目录为一个已解压的模板，没有时用内置特效
 */
public class EffectsLoader {

    public interface Callback {
        void onEffectsLoaded(List<Effect> effects, boolean loadFromCache);

        void onFail(int code, String message);
    }

    private final Context context;
    private final File cacheDir;

    private EffectsLoader(Context context, File cacheDir) {
        this.context = context;
        this.cacheDir = cacheDir;
    }

    public static EffectsLoader create(Context context) {
        return new EffectsLoader(context, new File(AiVideoEditor.getEffectDir(context)));
    }

    public void loadCachedEffects(Callback callback) {
        List<Effect> effects = new ArrayList<>();
        // listFiles() returns null when the directory is missing or cannot be read, and that case
        // is handled like an empty directory.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    effects.add(new Effect(file.getAbsolutePath()));
                }
            }
        }
        if (effects.isEmpty()) {//特效包中没有模板时使用内置特效
            for (String effect : AiVideoEditor.defaultEffects) {
                File dir = new File(cacheDir, effect);
                try {
                    // Each built-in template is read from assets as "<name>.zip"; one that fails
                    // is logged and skipped so the others still load.
                    FileUtils.unzip(context.getAssets().open(effect + ".zip"), dir.getAbsolutePath(), null);
                    effects.add(new Effect(dir.getAbsolutePath()));
                } catch (Exception e) {
                    GameLog.info("EffectsLoader", "unzip " + effect + " fail:" + e.getMessage());
                }
            }
        }
        if (effects.isEmpty()) {
            callback.onFail(-1, "no cached effect in " + cacheDir);
        } else {
            // Always reports loadFromCache as true, including when the built-in templates were
            // used.
            callback.onEffectsLoaded(effects, true);
        }
    }
}
