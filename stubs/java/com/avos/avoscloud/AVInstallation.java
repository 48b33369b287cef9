/*
 * Stand-in for LeanCloud's AVInstallation (com.avos.avoscloud), not the real library: this device's
 * installation. Its id (a random UUID made on first use) and, on save, its fields (the app puts
 * "banks", a list of bank ids, and "city", a city code) are kept on the device in the
 * SharedPreferences file "avoscloud_installation" (keys "installationId" and "fields", a JSON
 * object). Without AVOSCloud.initialize there is no context and the installation lives in memory.
 */
package com.avos.avoscloud;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVInstallation extends AVObject {
	private static final String PREFS = "avoscloud_installation";
	private static AVInstallation sCurrent;

	private String installationId;

	private AVInstallation() {
		super("_Installation");
	}

	public static synchronized AVInstallation getCurrentInstallation() {
		if (sCurrent == null) {
			sCurrent = new AVInstallation();
			SharedPreferences prefs = prefs();
			String id = prefs == null ? null : prefs.getString("installationId", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				if (prefs != null) {
					prefs.edit().putString("installationId", id).apply();
				}
			}
			sCurrent.installationId = id;
			String saved = prefs == null ? null : prefs.getString("fields", null);
			if (saved != null) {
				try {
					JSONObject json = new JSONObject(saved);
					for (Iterator<String> it = json.keys(); it.hasNext();) {
						String key = it.next();
						Object value = json.get(key);
						if (value instanceof JSONArray) {
							JSONArray arr = (JSONArray) value;
							List<Object> list = new ArrayList<Object>();
							for (int i = 0; i < arr.length(); i++) {
								list.add(arr.get(i));
							}
							value = list;
						}
						sCurrent.fields.put(key, value);
					}
				} catch (JSONException e) {
					// Unreadable saved fields are dropped; the next save writes them anew.
				}
			}
		}
		return sCurrent;
	}

	static synchronized void forget() {
		sCurrent = null;
	}

	public String getInstallationId() {
		return installationId;
	}

	@Override
	void onSave() {
		SharedPreferences prefs = prefs();
		if (prefs == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> e : fields.entrySet()) {
				Object value = e.getValue();
				json.put(e.getKey(), value instanceof Collection ? new JSONArray((Collection) value) : value);
			}
		} catch (JSONException e) {
			return;
		}
		prefs.edit().putString("fields", json.toString()).apply();
	}

	private static SharedPreferences prefs() {
		return AVOSCloud.applicationContext == null ? null
				: AVOSCloud.applicationContext.getSharedPreferences(PREFS, 0);
	}
}
