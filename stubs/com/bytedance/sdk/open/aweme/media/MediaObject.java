// Stand-in for the short-video app's open SDK: common type of the shared media (videos or images).
package com.bytedance.sdk.open.aweme.media;

import java.util.ArrayList;

public abstract class MediaObject {
    abstract ArrayList<String> paths();
}
