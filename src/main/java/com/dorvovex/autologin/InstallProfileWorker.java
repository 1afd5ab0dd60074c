/*
 * Runs the auto login profile installation in the background as a chain of service calls, each
 * started only when the previous one succeeded: wait for the old profile to disappear and the
 * activity to come to the foreground, join the open SSID, web login, fetch EAP-TTLS credentials,
 * then install and join the EAP-TTLS profile. Each step publishes a pair: the current
 * InstallationProgress and, on failure, the step that failed. onProgressUpdate writes both into
 * the service state and refreshes notifications. installInProgress and a Wi-Fi lock are held for
 * the whole run and released in finally.
 */
package com.dorvovex.autologin;

import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import unnamed.AppUtils;
import unnamed.AsyncWorker;
import unnamed.DialogConstants;
import unnamed.InstallationProgress;
import unnamed.WifiHelper;
import unnamed.WifiProfiles;

/**
 * Installs the auto login WLAN profile in six steps and reports each step's progress to the service.
 */
final class InstallProfileWorker extends AsyncWorker<Void, InstallationProgress[], Boolean> {

	final AutoLoginService service;

	InstallProfileWorker(final AutoLoginService service) {
		this.service = service;
	}

	@Override
	public final Boolean doInBackground(final ProgressPublisher<InstallationProgress[]> publisher) {
		// While set, the service's alarm action leaves profile priorities untouched.
		service.installInProgress = true;
		final WifiManager.WifiLock wifiLock = WifiHelper.createWifiLock(service, "AutoLoginWiFiLock");
		if (wifiLock != null) {
			wifiLock.acquire();
		}
		try {
			publisher.publish(new InstallationProgress[] { InstallationProgress.INSTALLING_1_OF_6, InstallationProgress.UNKNOWN });
			boolean step1Succeeded = false;
			if (WifiHelper.getWifiManager(service) != null) {
				final ForegroundReceiver foregroundReceiver = new ForegroundReceiver(service);
				{
					final IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(DialogConstants.foregroundStateChangedAction);
					// Registered with the app's broadcast permission, so only senders holding it
					// can change the foreground flag.
					service.registerReceiver(foregroundReceiver, intentFilter, DialogConstants.appBroadcastPermission, null);
				}
				WifiConfiguration simProfile;
				// wait until the profile no longer exists
				do {
					AppUtils.sleep(500);
					simProfile = WifiProfiles.findProfile(service);
					new StringBuilder("EAP-TTLS Auto Login profile ").append(simProfile != null ? "exists" : "does not exist");
				} while (simProfile != null);
				// The stored expiry is zeroed before the state is rebuilt, so the next expiration
				// state does not reflect the old profile.
				AppUtils.putLongPreference(service, "autologin.prefs", "expirationDate", 0L);
				service.updateProfileInstallationState();
				service.updateProfileType();
				service.updateProfileExpirationState();
				// Reset first so a stale true cannot end the wait before the activity answers.
				service.activityForeground = false;
				AppUtils.sendAppBroadcast(service, DialogConstants.startForegroundUpdatesAction, null);
				long lastUpdateTime = SystemClock.elapsedRealtime();
				// Waits with no time limit, repeating the request every 6000 ms in case the
				// activity missed it.
				while (!service.activityForeground) {
					AppUtils.sleep(500);
					final long now = SystemClock.elapsedRealtime();
					if (now - lastUpdateTime >= 6000) {
						AppUtils.sendAppBroadcast(service, DialogConstants.startForegroundUpdatesAction, null);
						lastUpdateTime = now;
					}
				}
				AppUtils.sendAppBroadcast(service, DialogConstants.stopForegroundUpdatesAction, null);
				service.unregisterReceiver(foregroundReceiver);
				step1Succeeded = true;
			}

			if (step1Succeeded) {
				publisher.publish(new InstallationProgress[] { InstallationProgress.INSTALLING_2_OF_6, InstallationProgress.UNKNOWN });
				final boolean step2Succeeded = service.connectToOpenPwlan();
				if (step2Succeeded) {
					publisher.publish(new InstallationProgress[] { InstallationProgress.INSTALLING_3_OF_6, InstallationProgress.UNKNOWN });
					final boolean step3Succeeded = service.performWebLogin();
					if (step3Succeeded) {
						publisher.publish(new InstallationProgress[] { InstallationProgress.INSTALLING_4_OF_6, InstallationProgress.UNKNOWN });
						final boolean step4Succeeded = service.fetchEapTtlsCredentials();
						if (step4Succeeded) {
							publisher.publish(new InstallationProgress[] { InstallationProgress.INSTALLING_5_OF_6, InstallationProgress.UNKNOWN });
							final boolean step5Succeeded = service.installEapTtlsProfile();
							if (step5Succeeded) {
								publisher.publish(new InstallationProgress[] { InstallationProgress.INSTALLING_6_OF_6, InstallationProgress.UNKNOWN });
								// INSTALLED follows INSTALLING_6_OF_6 at once, and doInBackground
								// returns true.
								publisher.publish(new InstallationProgress[] { InstallationProgress.INSTALLED, InstallationProgress.UNKNOWN });
								return true;
							} else {
								// A failure publishes the failed step in both slots. The
								// (NOT_INSTALLED, UNKNOWN) update below follows, so
								// failedInstallState keeps the failed step only until that next
								// update.
								publisher.publish(new InstallationProgress[] { InstallationProgress.INSTALLING_5_OF_6, InstallationProgress.INSTALLING_5_OF_6 });
							}
						} else {
							publisher.publish(new InstallationProgress[] { InstallationProgress.INSTALLING_4_OF_6, InstallationProgress.INSTALLING_4_OF_6 });
						}
					} else {
						publisher.publish(new InstallationProgress[] { InstallationProgress.INSTALLING_3_OF_6, InstallationProgress.INSTALLING_3_OF_6 });
					}
				} else {
					publisher.publish(new InstallationProgress[] { InstallationProgress.INSTALLING_2_OF_6, InstallationProgress.INSTALLING_2_OF_6 });
				}
			} else {
				publisher.publish(new InstallationProgress[] { InstallationProgress.INSTALLING_1_OF_6, InstallationProgress.INSTALLING_1_OF_6 });
			}
			publisher.publish(new InstallationProgress[] { InstallationProgress.NOT_INSTALLED, InstallationProgress.UNKNOWN });
			return false;
		} finally {
			if (wifiLock != null) {
				WifiHelper.releaseWifiLock(wifiLock);
			}
			// Cleared on every exit, including exceptions, so the alarm's priority adjustment
			// resumes.
			service.installInProgress = false;
		}
	}

	@Override
	public final void onProgressUpdate(final InstallationProgress[] values) {
		new StringBuilder("ExpensiveOperationProgressUpdate: setting profileInstallationState '").append(values[0]).append("', failedProfileInstallationState '").append(values[1]).append("'");
		// While installState holds an INSTALLING step, updateProfileInstallationState leaves it
		// and wifiConfig alone.
		service.state.installState = values[0];
		service.state.failedInstallState = values[1];
		service.updateNotifications();
	}

	@Override
	public final void onResult(final Boolean result, final Exception error) {
		new StringBuilder("onExpensiveOperationEnded(").append(result != null ? result : "<null>").append(", ").append(error == null ? "<null>" : error).append(")");
		// Only an explicit true clears the connect-problem flag; a false or null result with an
		// error leaves it set.
		if (Boolean.TRUE.equals(result)) {
			service.clearConnectProblemFlag();
		}
		service.updateNotifications();
	}
}
