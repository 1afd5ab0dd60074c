/*
 * Forwards every broadcast this receiver gets to AutoLoginService as a start command, so the
 * service handles all of these events in one place. The service intent carries the broadcast's
 * extras, when it has any, plus the broadcast's action under receiverActionExtra.
 */
package com.dorvovex.autologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.AppUtils;
import unnamed.DialogConstants;

/**
 * Receives the watchdog alarm, the app's own actions and the system's Wi-Fi and connectivity
 * changes, and hands each to AutoLoginService: the broadcast's extras plus its action under
 * receiverActionExtra.
 */
public class AutoLoginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Without an action there is nothing to put under receiverActionExtra, so such broadcasts
		// are dropped before any service start.
		if (context == null || intent == null || intent.getAction() == null) return;

		final Intent serviceIntent = new Intent(context, AutoLoginService.class);
		final Bundle extras = AppUtils.getBroadcastExtras(intent);
		if (extras != null) {
			serviceIntent.putExtras(extras);
		}
		// Added after the copied extras, so a broadcast extra with the same key is overwritten by
		// the real action.
		serviceIntent.putExtra(DialogConstants.receiverActionExtra, intent.getAction());
		context.startService(serviceIntent);
	}
}
