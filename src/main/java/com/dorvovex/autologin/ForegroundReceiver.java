/*
 * Registered by InstallProfileWorker during its first step, this receiver copies the boolean
 * foreground extra of the foreground-state broadcast into the service's activityForeground field,
 * which ends the worker's wait; broadcasts without that action or extra change nothing.
 */
package com.dorvovex.autologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.AppUtils;
import unnamed.DialogConstants;

/**
 * Receives the activity's foreground state while the profile is being installed
 */
final class ForegroundReceiver extends BroadcastReceiver {

	final AutoLoginService service;

	ForegroundReceiver(final AutoLoginService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (intent == null) return;
		final String action = intent.getAction();
		if (action == null) return;

		if (DialogConstants.foregroundStateChangedAction.equals(action)) {
			final Bundle bundle = AppUtils.getBroadcastExtras(intent);
			if (bundle != null && bundle.containsKey(DialogConstants.foregroundStateExtra)) {
				service.activityForeground = bundle.getBoolean(DialogConstants.foregroundStateExtra);
				new StringBuilder("Received activity foreground state = ").append(service.activityForeground);
			}
		}
	}
}
