/*
 * Broadcast receiver whose onReceive and processMessage take no action, so delivered intents are
 * accepted and ignored; its log tag and notification manager fields are never read here.
 */
package cn.ellator.thmovie.film.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MyReceiver extends BroadcastReceiver {
	private static final String PUSH_LOG_TAG = "JPush";
	private NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	private void processMessage(Context context, Bundle bundle) {
	}
}
