// Stand-in for the video editing SDK: player info callback (4116 first frame rendered, 4098 playback reached the end).
package com.ss.android.vesdk;

public interface VEInfoListener {
    void onCallback(int what, int ext, float value, String msg);
}
