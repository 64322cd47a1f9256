// Stand-in for the short-video app's open SDK: videos to share.
package com.bytedance.sdk.open.aweme.media;

import java.util.ArrayList;

public class VideoObject extends MediaObject {
    public ArrayList<String> mVideoPaths;

    @Override
    ArrayList<String> paths() {
        return mVideoPaths;
    }
}
