/*
 * Turns push broadcasts carrying this app's action into a notification that can be tapped. It
 * reads a JSON payload from the intent extras and, by its numeric type, builds an intent for a web
 * page (type 0) or a shop detail screen (type 1). Any other type posts nothing. A payload missing
 * a field ends in the caught JSONException, which also posts nothing.
 */
package com.jaldedor.credit;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class LeanCloudReceiver extends BroadcastReceiver {
	private final static String ACTION = "com.ralbemex.credit.push_service";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION.equals(action)) {
			try {
				JSONObject json = new JSONObject(intent.getExtras().getString(
						"com.avos.avoscloud.Data"));
				String title = json.getString("alert");
				JSONObject dataObj = json.getJSONObject("data");
				int type = dataObj.getInt("type");
				String value = dataObj.getString("value");

				Intent sIntent = null;
				if (type == 0) {// 打开网页
					sIntent = new Intent(context.getApplicationContext(),
							WebActivity.class);
					sIntent.putExtra("WEBPAGE_TITLE", title);
					sIntent.putExtra("WEBPAGE_URL", value);
					// The activity is launched from a receiver rather than from an activity, which
					// requires a new task.
					sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else if (type == 1) {
					sIntent = new Intent(context.getApplicationContext(),
							ShopDetailActivity.class);
					sIntent.putExtra("SHOP_ID", value);
					sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				if (sIntent != null) {
					// Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one pending
					// intent and overwrite its extras, so only the latest target is kept.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context.getApplicationContext(), 0, sIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context.getApplicationContext())
							.setSmallIcon(R.drawable.logo)
							.setContentTitle(context.getString(R.string.app_name))
							.setContentText(title).setAutoCancel(true)
							.setContentIntent(pendingIntent);
					// Because the id is fixed, each new push replaces the previous notification
					// instead of stacking beside it.
					int notificationId = 100984;
					NotificationManager manager = (NotificationManager) context
							.getApplicationContext().getSystemService(
									Context.NOTIFICATION_SERVICE);
					manager.notify(notificationId, builder.build());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
