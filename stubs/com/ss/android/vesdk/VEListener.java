// Stand-in for the video editing SDK: compile and render listeners.
package com.ss.android.vesdk;

public class VEListener {

    public interface CompileListener {
        void onCompileError(int ret, int ext, float progress, String msg);

        void onCompileDone();

        void onCompileProgress(float progress);
    }

    public interface RenderListener {
        void onRendered();
    }
}
