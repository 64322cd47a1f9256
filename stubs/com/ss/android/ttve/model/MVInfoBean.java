// Stand-in for the video editing SDK: size and frame rate of the MV that VEEditor.initMV set up.
package com.ss.android.ttve.model;

public class MVInfoBean {
    public int width;
    public int height;
    public int fps;
}
