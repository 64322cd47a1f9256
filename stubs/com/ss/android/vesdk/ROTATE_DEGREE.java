// Stand-in for the video editing SDK: rotation applied to an input clip.
package com.ss.android.vesdk;

public enum ROTATE_DEGREE {
    ROTATE_NONE
}
