// Stand-in for the short-video app's open SDK: pictures to share.
package com.bytedance.sdk.open.aweme.media;

import java.util.ArrayList;

public class ImageObject extends MediaObject {
    public ArrayList<String> mImagePaths;

    @Override
    ArrayList<String> paths() {
        return mImagePaths;
    }
}
