package com.ss.android.ugc.effectmanager.effect.model;

/**
 * An effect (MV template) unpacked on disk.
 */
public class Effect {
    private String unzipPath;

    public Effect(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }
}
