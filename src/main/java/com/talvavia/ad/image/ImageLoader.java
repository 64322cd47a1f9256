/*
 * Image loading contract: preLoad prepares URLs ahead of time, and load shows one URL in an
 * ImageView.
 */
package com.talvavia.ad.image;

import android.widget.ImageView;

public interface ImageLoader {
	
	/** 预加载 */
	void preLoad(String... urls);
	
	void load(ImageView imageView, String url);
}
