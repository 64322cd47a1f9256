// Stand-in for the ad network SDK: a developer-made dislike dialog, only passed through.
package com.bytedance.sdk.openadsdk;

public abstract class TTDislikeDialogAbstract {
}
