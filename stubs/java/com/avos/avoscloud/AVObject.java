/*
 * Stand-in for LeanCloud's AVObject (com.avos.avoscloud), not the real library: an object of a class
 * with named fields. There is no LeanCloud server; a plain object's save only answers its callback
 * (done(null), on the main looper). AVInstallation keeps its fields on the device.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVObject {
	final String className;
	final Map<String, Object> fields = new HashMap<String, Object>();

	public AVObject(String className) {
		this.className = className;
	}

	public void put(String key, Object value) {
		fields.put(key, value);
	}

	public String getString(String key) {
		Object value = fields.get(key);
		return value == null ? null : value.toString();
	}

	public List getList(String key) {
		Object value = fields.get(key);
		return value instanceof List ? (List) value : null;
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	public void saveInBackground(final SaveCallback callback) {
		onSave();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.done(null);
				}
			});
		}
	}

	void onSave() {
	}
}
