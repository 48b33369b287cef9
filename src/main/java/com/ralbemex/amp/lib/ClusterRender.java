package com.ralbemex.amp.lib;

import android.graphics.drawable.Drawable;

/**
 * Maps a cluster's item count to the drawable shown for it.
 */
public interface ClusterRender {
	/**
	 * Returns the drawable for a cluster with the given number of items.
	 * @param clusterNum
	 * @return
	 */
	Drawable getDrawable(int clusterNum);
}
