package com.ralbemex.adapters;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds views of a list row once: the views found are cached in a SparseArray kept as the row's
 * tag, so rows using this helper must not use setTag for anything else.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
