/*
 * Keeps one State snapshot of the device's Wi-Fi connection, its security, hotspot range, SIM, the
 * auto login profile (installation, EAP type, priority, expiry) and two companion packages,
 * rebuilds it at the end of every start command, broadcasts it, and keeps up to three status bar
 * notifications in step with it. Start commands carry their action in an extra. The alarm action
 * raises the auto login profile's priority, supplicant changes count failed authentications on the
 * auto login SSID, the install action starts InstallProfileWorker on a WorkerTask, and a browser
 * result stores the code that performWebLogin polls. The worker calls connectToOpenPwlan,
 * performWebLogin, fetchEapTtlsCredentials and installEapTtlsProfile in that order; the last one
 * reads the credentials and expiry that fetchEapTtlsCredentials leaves in fields. The
 * connect-problem flag outlives a removed task through two preferences and a restart alarm that
 * onCreate honours for 10 s.
 */
package com.dorvovex.autologin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorvovex.autologin.models.State;

import java.net.HttpURLConnection;
import java.util.BitSet;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.AppConfig;
import unnamed.AppInstallationState;
import unnamed.AppRegistrationResponse;
import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import unnamed.AuthenticationType;
import unnamed.AutoLoginStatus;
import unnamed.CertificateValidity;
import unnamed.DeserializationException;
import unnamed.DialogConstants;
import unnamed.EapProfileType;
import unnamed.EncryptionType;
import unnamed.HotspotRange;
import unnamed.InstallationProgress;
import unnamed.LoginCredentials;
import unnamed.NetworkPriority;
import unnamed.PasswordStrength;
import unnamed.ProfileStatus;
import unnamed.RequestException;
import unnamed.SecurityType;
import unnamed.SimCardType;
import unnamed.StringDecoder;
import unnamed.SubscriberIdProvider;
import unnamed.WifiAdapterState;
import unnamed.WifiHelper;
import unnamed.WifiProfiles;
import unnamed.WlanConnectionState;
import unnamed.WorkerTask;

/**
 * Started service only: onBind returns null, and every onStartCommand path returns START_STICKY so
 * the system recreates it. Its package-private members are driven from InstallProfileWorker and
 * ForegroundReceiver.
 */
public class AutoLoginService extends Service {

	static final String LOG_TAG = "AutoLoginService";


	/**
	 * Shared snapshot. InstallProfileWorker writes installState and failedInstallState into it.
	 * onStartCommand writes webLoginResultCode, which performWebLogin reads in its loop. The whole
	 * object is sent as a parcelable in every state broadcast from updateNotifications.
	 */
	State state = new State();
	/**
	 * Baseline language for configuration broadcasts; a locale differing from it makes the
	 * receiver drop the cached notification states so both notifications are rebuilt with strings
	 * of the new language.
	 */
	private Locale locale;
	private BroadcastReceiver configChangeReceiver;

	/**
	 * Expiry in milliseconds from the last successful credentials response, 0 when none;
	 * installEapTtlsProfile persists it under the "expirationDate" preference.
	 */
	private long expirationDate = 0;
	/**
	 * Set while the auto login SSID is in CONNECTING or AUTHENTICATING; only while it is set do
	 * SCANNING or DISCONNECTED events count toward failureCount.
	 */
	private boolean waitingForAuthentication;
	/**
	 * Number of drops seen while waiting for authentication; reaching 2 resets it and posts the
	 * connect-problem notification, and OBTAINING_IPADDR resets it to 0.
	 */
	private int failureCount;
	/**
	 * Filled by fetchEapTtlsCredentials only on HTTP 200 and nulled otherwise;
	 * installEapTtlsProfile builds its profile from these, so the fetch has to succeed first.
	 */
	private String eapUsername;
	private String eapPassword;
	/**
	 * Normalized SSID of the open (unencrypted) hotspot network, read from a string resource in
	 * onCreate.
	 */
	private String openSsid;
	/**
	 * SSID of the auto login profile, supplied by AppConfig in onCreate; onStartCommand and
	 * updateSignalStrength call equals on it, so it has to be set before any start command.
	 */
	private String autoLoginSsid;

	/**
	 * Values from the last posted security notification; updateNotifications returns early when
	 * all of them still match. Null means nothing is posted, which forces the next call to
	 * rebuild.
	 */
	private WlanConnectionState lastWifiConnectionState = null;
	private PasswordStrength lastSecurityStrength = null;
	private HotspotRange lastRangeState = null;
	private ProfileStatus lastProfileState = null;
	private String lastSsid = null;
	/**
	 * Certificate validity of the last posted expiration notification; null lets the next
	 * updateNotifications call post again.
	 */
	private CertificateValidity lastExpirationState = null;
	/**
	 * True for the whole run of InstallProfileWorker.doInBackground; while it is set the alarm
	 * action leaves profile priorities alone.
	 */
	boolean installInProgress;
	/**
	 * Written by ForegroundReceiver and polled by InstallProfileWorker, which clears it before
	 * asking the activity for foreground updates.
	 */
	boolean activityForeground;

	@Override
	public void onCreate() {
		openSsid = AppUtils.normalizeSsid(getApplicationContext().getString(R.string.ssid_dorvovex));
		autoLoginSsid = AppConfig.getAutoLoginSsid(getApplicationContext());
		new StringBuilder("Init ssidAcme ").append(openSsid).append(" ssidAcmeAutoLogin ").append(autoLoginSsid);

		// onTaskRemoved stores the connect-problem flag with an elapsedRealtime stamp and
		// schedules a restart 3 s later, so only an age of 0 to 10000 ms means this onCreate
		// follows that restart. Example: stamp 50000, now 53200, age 3200, the flag is restored.
		// After a reboot elapsedRealtime starts again from zero, so an older stamp gives a
		// negative age and is ignored.
		final long connectProblemTimestamp = AppUtils.getLongPreference(this, "autologin.prefs", "connectProblemTimestamp");
		final long age = SystemClock.elapsedRealtime() - connectProblemTimestamp;
		new StringBuilder("\"Connect error detected\" flag was last saved ").append(age).append(" ms ago");
		if (age >= 0 && age <= 10 * 1000) {
			final int connectProblemDetected = AppUtils.getIntPreference(this, "autologin.prefs", "connectProblemDetected");
			new StringBuilder("Loaded \"connect error detected\" flag value ").append(connectProblemDetected).append(" from shared preferences");
			// 0 clears the flag and its notification and 1 posts the notification again; any other
			// value leaves both alone.
			switch (connectProblemDetected) {
				case 0:
					clearConnectProblemFlag();
					break;
				case 1:
					showConnectProblemNotification();
					break;
			}
		}
		// Both keys are removed whatever the age, so a later start cannot restore the flag a
		// second time.
		AppUtils.removePreference(this, "autologin.prefs", "connectProblemTimestamp");
		AppUtils.removePreference(this, "autologin.prefs", "connectProblemDetected");

		this.locale = getResources().getConfiguration().locale;
		if (locale == null) {
			locale = Locale.getDefault();
		}

		// Registered dynamically and unregistered in onDestroy; it handles only configuration
		// changes and screen-on.
		this.configChangeReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(final Context context, final Intent intent) {
				if (context == null || intent == null) return;

				final String action = intent.getAction();
				if (action == null) return;

				if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
					final Locale locale = getResources().getConfiguration().locale;
					// Clearing lastExpirationState and lastWifiConnectionState makes the equality
					// checks in updateNotifications fail, so both notifications are rebuilt with
					// the new language's strings. The connect-problem notification is posted again
					// only if its flag is still set.
					if (locale != null && locale != AutoLoginService.this.locale) {
						AutoLoginService.this.locale = locale;
						lastExpirationState = null;
						lastWifiConnectionState = null;
						if (state != null && state.connectProblemDetected) {
							showConnectProblemNotification();
						}
						updateNotifications();
					}
				} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
					// On screen-on the refresh runs 500 ms later through a Handler on the thread
					// that received the broadcast.
					new Handler().postDelayed(new Runnable() {
						@Override
						public final void run() {
							updateNotifications();
						}
					}, 500);
				}
			}
		};
		final IntentFilter configChangeFilter = new IntentFilter();
		configChangeFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		configChangeFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(configChangeReceiver, configChangeFilter);

		super.onCreate();

		// scheduleWatchdog does nothing when its alarm already exists, so calling it on every
		// create is harmless.
		scheduleWatchdog(this);
	}

	@Override
	public void onDestroy() {
		if (configChangeReceiver != null) {
			unregisterReceiver(configChangeReceiver);
			configChangeReceiver = null;
		}
		// 53261 is the security notification id from updateNotifications; it is removed when the
		// service stops.
		cancelNotification(53261);

		super.onDestroy();

		// Scheduling again on destroy keeps the watchdog alarm in place after the service is gone.
		scheduleWatchdog(this);
	}

	@Override
	public void onTaskRemoved(final Intent rootIntent) {
		cancelNotification(53261);
		// Flag and stamp are read back by onCreate, which uses them only if no more than 10 s have
		// passed.
		AppUtils.putIntPreference(this, "autologin.prefs", "connectProblemDetected", state.connectProblemDetected ? 1 : 0);
		AppUtils.putLongPreference(this, "autologin.prefs", "connectProblemTimestamp", SystemClock.elapsedRealtime());
		final Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
		restartServiceIntent.setPackage(getPackageName());
		// Request code 1 with FLAG_ONE_SHOT; the alarm uses ELAPSED_REALTIME, which fires 3000 ms
		// from now without waking the device.
		final PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
		final AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
		if (alarmService != null) {
			alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3000, restartServicePendingIntent);
		}
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);

		// After a sticky restart the system passes a null intent; these early returns skip the
		// state refresh below, and so does a missing action extra.
		if (intent == null) return START_STICKY;

		final Bundle extras = intent.getExtras();
		if (extras == null) return START_STICKY;

		// The action is taken from an extra, not from intent.getAction(), so one start intent can
		// also carry the broadcast's own extras such as the supplicant state or "networkInfo".
		final String action = extras.getString(DialogConstants.receiverActionExtra);
		if (action == null) return START_STICKY;

		if (DialogConstants.alarmAction.equals(action)) {
			// Priority protection defaults to on; it is skipped during an installation, when no
			// WifiManager, configured list or auto login profile is available.
			if (AppUtils.getBooleanPreference(this, "autologin.prefs", "protectProfilePriority", true)) {
				new StringBuilder("Adjusting priority of ").append(autoLoginSsid).append(" profile if necessary");
				if (!installInProgress) {
					final WifiManager wifiManager = WifiHelper.getWifiManager(this);
					if (wifiManager != null) {
						final List<WifiConfiguration> wifiConfigurations = WifiHelper.getConfiguredNetworks(this);
						if (wifiConfigurations != null) {
							final WifiConfiguration config = WifiProfiles.findProfile(this);
							if (config != null) {
								// Finds the highest priority among the other profiles. Example:
								// others at 5, 12 and 40, own at 12, so it becomes 41. With no
								// other profile the maximum stays at MIN_VALUE and nothing
								// changes. Once another profile reaches 99999 nothing changes
								// either, so this code never pushes a priority past 99999, the
								// value installEapTtlsProfile assigns.
								int highestPriority = Integer.MIN_VALUE;
								for (final WifiConfiguration item : wifiConfigurations) {
									if (item.networkId != config.networkId && item.priority > highestPriority) {
										highestPriority = item.priority;
									}
								}
								if (config.priority <= highestPriority && highestPriority < 99999) {
									config.priority = highestPriority + 1;
									// Starting at MIN_VALUE makes a thrown updateNetwork fall into
									// the failure branch below, because the id then differs from
									// config.networkId.
									int id = Integer.MIN_VALUE;
									try {
										new StringBuilder("Setting priority of networkId ").append(config.SSID).append(" to ").append(config.priority);
										id = wifiManager.updateNetwork(config);
									} catch (final Exception e) {
										// the failed update is reported below
									}
									// updateNetwork returns the same network id on success; only
									// then is the configuration saved.
									if (id == config.networkId) {
										final boolean result = wifiManager.saveConfiguration();
										new StringBuilder("Setting priority of profile ").append(config.SSID).append(result ? " succeeded" : " failed");
									} else {
										new StringBuilder("Setting priority of profile ").append(config.SSID).append(" to ").append(config.priority).append(" failed");
									}
								}
							}
						}
					}
				}
			}
		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			// Supplicant extras are read from the start intent itself.
			final SupplicantState newSupplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			new StringBuilder("newSupplicantState = ").append(newSupplicantState);
			// MIN_VALUE marks that no error extra was sent.
			final int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, Integer.MIN_VALUE);
			new StringBuilder("supplicantError = ").append(supplicantError == WifiManager.ERROR_AUTHENTICATING ? "ERROR_AUTHENTICATING" : supplicantError == Integer.MIN_VALUE ? "<none>" : supplicantError);
			final NetworkInfo.DetailedState networkConnectionState = WifiInfo.getDetailedStateOf(newSupplicantState);
			new StringBuilder("networkConnectionState = ").append(networkConnectionState);
			final String currentSsid = WifiHelper.getCurrentSsid(this);

			// Only events while the current SSID is the auto login SSID are tracked; any other
			// network leaves the counters as they are.
			if (autoLoginSsid.equals(currentSsid)) {
				if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
					showConnectProblemNotification();
				} else {
					// Trace: CONNECTING sets waiting, DISCONNECTED makes failureCount 1, a further
					// SCANNING or DISCONNECTED makes it 2, which resets both and posts the
					// notification. Both drop states count, so SCANNING then DISCONNECTED within
					// one attempt already reaches 2. OBTAINING_IPADDR means authentication passed
					// and clears everything.
					switch (networkConnectionState) {
						case CONNECTING:
						case AUTHENTICATING:
							waitingForAuthentication = true;
							break;
						case OBTAINING_IPADDR:
							failureCount = 0;
							waitingForAuthentication = false;
							clearConnectProblemFlag();
							break;
						case SCANNING:
						case DISCONNECTED:
							if (waitingForAuthentication) {
								final WifiManager wifiManager = WifiHelper.getWifiManager(this);
								// Without a WifiManager the wait is abandoned instead of being
								// counted.
								if (wifiManager == null) {
									waitingForAuthentication = false;
								} else {
									failureCount++;
									if (failureCount >= 2) {
										failureCount = 0;
										waitingForAuthentication = false;
										showConnectProblemNotification();
									}
								}
							}
							break;
						// Any other state ends the wait, but failureCount keeps its value for the
						// next attempt.
						default:
							new StringBuilder("No longer waiting for completed authentication due to unexpected state (").append(networkConnectionState).append(")");
							waitingForAuthentication = false;
							break;
					}
				}
			}
		} else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
			// Only the stored locale is updated here; unlike the receiver, the cached notification
			// states are kept.
			final Locale locale = getResources().getConfiguration().locale;
			if (locale != null && locale != this.locale) {
				this.locale = locale;
			}
		} else if (DialogConstants.installProfileAction.equals(action)) {
			// The install runs on a WorkerTask because its steps sleep and poll for minutes.
			new WorkerTask(new InstallProfileWorker(this)).execute();
		} else if (DialogConstants.browserResultAction.equals(action)) {
			// The browser's result code goes to state.webLoginResultCode, which performWebLogin polls
			// while it is still MIN_VALUE.
			state.webLoginResultCode = extras.getInt(DialogConstants.resultCodeExtra);
			new StringBuilder("Received result code ").append(state.webLoginResultCode).append(" from ACTION_WEB_BROWSER_RESULT_CODE intent");
		}

		// Whatever the action, the full state is rebuilt from here on. A NetworkInfo in the
		// "networkInfo" extra takes precedence over the active network.
		NetworkInfo networkInfo = null;
		if (intent != null && intent.hasExtra("networkInfo")) {
			networkInfo = intent.getParcelableExtra("networkInfo");
		}
		if (networkInfo == null) {
			final ConnectivityManager connectivityManager = WifiHelper.getConnectivityManager(this);
			if (connectivityManager != null) {
				networkInfo = connectivityManager.getActiveNetworkInfo();
			}
		}
		new StringBuilder("Update WIFI connection properties based on NetworkInfo").append(networkInfo);
		// Connected over Wi-Fi: a SIM or TTLS auto login profile counts as the auto login
		// connection, the open SSID as the open hotspot, anything else as a non-PWLAN network. Not
		// connected: the state depends only on whether Wi-Fi is enabled.
		if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			final WifiConfiguration config = WifiHelper.getActiveConfiguration(this);
			if (WifiProfiles.isSimProfile(config, autoLoginSsid) || WifiProfiles.isTtlsProfile(config, autoLoginSsid)) {
				state.wifiConnectionState = WlanConnectionState.CONNECTED_TO_DORVOVEX_AUTO_LOGIN;
			} else if (WifiProfiles.isOpenProfile(config, openSsid)) {
				state.wifiConnectionState = WlanConnectionState.CONNECTED_TO_DORVOVEX;
			} else {
				state.wifiConnectionState = WlanConnectionState.CONNECTED_TO_NON_PWLAN;
			}
		} else if (WifiHelper.isWifiEnabled(this)) {
			state.wifiConnectionState = WlanConnectionState.NO_WIFI_CONNECTION;
		} else {
			state.wifiConnectionState = WlanConnectionState.WIFI_DISABLED;
		}
		// Must run after state.wifiConnectionState is set above, because its finally block reads wifiConnectionState
		// to decide on STRONG.
		updateWifiSecurityStrength();
		// Range is judged from scan results for the open SSID, not the auto login SSID, and is
		// UNKNOWN while Wi-Fi is off.
		if (WifiHelper.isWifiEnabled(this)) {
			state.hotspotRange = WifiHelper.hasScanResultFor(this, openSsid) ? HotspotRange.IN_RANGE : HotspotRange.OUT_OF_RANGE;
		} else {
			state.hotspotRange = HotspotRange.UNKNOWN;
		}
		final TelephonyManager telephonyManager = SubscriberIdProvider.getTelephonyManager(this);
		// A missing TelephonyManager is treated as SIM_STATE_UNKNOWN; every state other than
		// ABSENT and READY, such as PIN_REQUIRED, ends as UNKNOWN.
		final int telephonySimState = telephonyManager != null ? telephonyManager.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
		switch (telephonySimState) {
			case TelephonyManager.SIM_STATE_ABSENT:
				state.simCardState = SimCardType.NO_SIM_CARD;
				break;
			case TelephonyManager.SIM_STATE_READY: {
				final TelephonyManager readyTelephonyManager = SubscriberIdProvider.getTelephonyManager(this);
				boolean homeNetworkSim = false;
				// Only a READY SIM whose subscriber id starts with "22801" counts as
				// homeNetworkSim; a missing id counts as NON_DORVOVEX_SIM_CARD.
				if (readyTelephonyManager != null && readyTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					final String subscriberId = SubscriberIdProvider.getSubscriberId(this);
					homeNetworkSim = subscriberId != null && subscriberId.startsWith("22801");
				}
				state.simCardState = homeNetworkSim ? SimCardType.DORVOVEX_SIM_CARD : SimCardType.NON_DORVOVEX_SIM_CARD;
				break;
			}
			default:
				state.simCardState = SimCardType.UNKNOWN;
				break;
		}
		// installState is set first and eapMethod later because updateProfileExpirationState reads
		// both.
		updateProfileInstallationState();
		// Profile status CURRENT or ENABLED counts as enabled, DISABLED as disabled; without a
		// profile the state is NOT_INSTALLED while Wi-Fi is on, otherwise UNKNOWN.
		final WifiConfiguration config = WifiProfiles.findProfile(this);
		if (config != null) {
			switch (config.status) {
				case android.net.wifi.WifiConfiguration.Status.CURRENT:
				case android.net.wifi.WifiConfiguration.Status.ENABLED:
					state.toggleState = WifiAdapterState.ENABLED;
					break;
				case android.net.wifi.WifiConfiguration.Status.DISABLED:
					state.toggleState = WifiAdapterState.DISABLED;
					break;
				default:
					state.toggleState = WifiAdapterState.UNKNOWN;
					break;
			}
		} else {
			state.toggleState = WifiHelper.isWifiEnabled(this) ? WifiAdapterState.NOT_INSTALLED : WifiAdapterState.UNKNOWN;
		}
		updateProfileType();
		final WifiConfiguration autoLoginProfile = WifiProfiles.findProfile(this);
		if (autoLoginProfile != null) {
			final List<WifiConfiguration> wifiConfigurations = WifiHelper.getConfiguredNetworks(this);
			if (wifiConfigurations != null) {
				// HIGHEST_PRIORITY only when the profile's priority equals
				// WifiHelper.getHighestPriority over the configured list; a missing list is
				// handled like a missing profile.
				final int highestPriority = WifiHelper.getHighestPriority(wifiConfigurations);
				state.priorityState = autoLoginProfile.priority == highestPriority ? NetworkPriority.HIGHEST_PRIORITY : NetworkPriority.NOT_HIGHEST_PRIORITY;
			} else {
				state.priorityState = WifiHelper.isWifiEnabled(this) ? NetworkPriority.NOT_INSTALLED : NetworkPriority.UNKNOWN;
			}
		} else {
			state.priorityState = WifiHelper.isWifiEnabled(this) ? NetworkPriority.NOT_INSTALLED : NetworkPriority.UNKNOWN;
		}
		// Must follow updateProfileInstallationState and updateProfileType, whose results select
		// its branch.
		updateProfileExpirationState();
		final PackageManager packageManager = getPackageManager();
		try {
			// A NameNotFoundException means the package is absent; any other exception leaves the
			// state UNKNOWN. The same check is repeated for the second package.
			final PackageInfo packageInfo = packageManager.getPackageInfo("com.dorvovex.easylogin", 0);
			state.easyLoginAppState = packageInfo != null ? AppInstallationState.INSTALLED : AppInstallationState.UNKNOWN;
		} catch (final PackageManager.NameNotFoundException e) {
			state.easyLoginAppState = AppInstallationState.NOT_INSTALLED;
		} catch (final Exception e) {
			state.easyLoginAppState = AppInstallationState.UNKNOWN;
		}
		try {
			final PackageInfo packageInfo = packageManager.getPackageInfo("com.dorvovex.hotspotlocator", 0);
			state.hotspotLocatorAppState = packageInfo != null ? AppInstallationState.INSTALLED : AppInstallationState.UNKNOWN;
		} catch (final PackageManager.NameNotFoundException e) {
			state.hotspotLocatorAppState = AppInstallationState.NOT_INSTALLED;
		} catch (final Exception e) {
			state.hotspotLocatorAppState = AppInstallationState.UNKNOWN;
		}

		// Signal strength and notifications come last so the broadcast inside updateNotifications
		// carries the fully rebuilt state.
		updateSignalStrength();
		updateNotifications();

		return START_STICKY;
	}

	/**
	 * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the repeating alarm is
	 * created only once. The lookup intent and the created intent carry the same action and
	 * component with request code 0, which makes them match. The inexact alarm uses
	 * ELAPSED_REALTIME, starts now, repeats about every 30000 ms and does not wake the device.
	 */
	private static void scheduleWatchdog(final Context context) {
		boolean alarmUp = (PendingIntent.getBroadcast(context, 0, new Intent(DialogConstants.alarmAction).setClass(context, AutoLoginReceiver.class), PendingIntent.FLAG_NO_CREATE) != null);
		if (!alarmUp) {
			final AlarmManager alarmService = (AlarmManager) context.getSystemService(ALARM_SERVICE);
			final Intent alarmIntent = new Intent(context, AutoLoginReceiver.class);
			alarmIntent.setAction(DialogConstants.alarmAction);
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			if (alarmService != null) {
				alarmService.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 30000L, pendingIntent);
			}
		}
	}

	/**
	 * Installs the open (= unencrypted) PWLAN profile and tries to connect the device to it
	 *
	 * @return Returns true if the open (= unencrypted) PWLAN profile was successfully connected, false otherwise.
	 */
	final boolean connectToOpenPwlan() {
		// Already connected to the open SSID counts as success; otherwise hotspotRange from the
		// last refresh has to be IN_RANGE.
		final WifiManager wifiManager = WifiHelper.getWifiManager(this);
		if (wifiManager == null) return false;

		if (WifiHelper.isWifiNetworkAvailable(this) && WifiHelper.isConnectedTo(this, openSsid)) return true;
		if (state.hotspotRange != HotspotRange.IN_RANGE) return false;

		// Usable profiles are captured before any change so the finally block can re-enable
		// exactly this list.
		final List<WifiConfiguration> wifiConfigurations = WifiHelper.getUsableNetworks(this);
		boolean currentlyConnected = false;
		// the other profiles are only re-enabled once a network to connect to has been found
		boolean profileAdded = false;

		try {
			new StringBuilder("Trying to remove all profiles with SSID ").append(openSsid);
			// Old profiles for the open SSID are removed first, so the profile added next is a
			// fresh unsecured one.
			WifiHelper.removeNetworksForSsid(this, openSsid);

			new StringBuilder("Creating and installing PWLAN profile ").append(openSsid);
			int networkId = wifiManager.addNetwork(WifiHelper.buildWifiConfiguration(openSsid, WifiHelper.WifiSecurityType.NONE));
			// On Android 6 and later a failed addNetwork falls back to an existing open profile
			// with the same SSID.
			if (networkId < 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				new StringBuilder("Profile could not be added, but Android 6 detected --> trying to get network ID of existing profile with SSID ").append(openSsid);
				final WifiConfiguration configuration = WifiHelper.findConfiguration(this, openSsid, WifiHelper.WifiSecurityType.NONE);
				if (configuration != null) {
					networkId = configuration.networkId;
					new StringBuilder("Found existing open profile with SSID ").append(openSsid).append(" --> networkID = ").append(networkId);
				}
			}
			if (networkId < 0) {
				new StringBuilder("No open profile with SSID ").append(openSsid).append(" to connect to");
				return false;
			}

			new StringBuilder("Connecting to SSID ").append(openSsid);
			profileAdded = true;
			WifiHelper.connectToNetwork(this, networkId, false);
			new StringBuilder("Waiting up to 70000 ms for connection to SSID ").append(openSsid);
			// Each pass sleeps 500 ms; counter only advances in the loop condition, so the loop
			// ends after the check with counter 140, about 70 s. At counter 60, roughly 30 s in,
			// the connect is retried with true and checked again after a further 500 ms.
			int counter = 0;
			do {
				AppUtils.sleep(500);
				currentlyConnected = WifiHelper.isWifiNetworkAvailable(this) && WifiHelper.isConnectedTo(this, openSsid);
				new StringBuilder("connected = ").append(currentlyConnected).append(", counter = ").append(counter);
				if (!currentlyConnected && counter == 60) {
					WifiHelper.connectToNetwork(this, networkId, true);
					AppUtils.sleep(500);
					currentlyConnected = WifiHelper.isWifiNetworkAvailable(this) && WifiHelper.isConnectedTo(this, openSsid);
				}
			} while (!currentlyConnected && counter++ < 140);
			new StringBuilder("Waited ").append(counter * 500).append(" ms");
			new StringBuilder("Current SSID = ").append(WifiHelper.getCurrentSsid(this));

			// A connection must also survive 8 checks 500 ms apart, about 4 s; a drop during them
			// returns false, and the finally block still restores the profiles.
			if (currentlyConnected) {
				new StringBuilder("Checking if device stays connected to ").append(openSsid);
				counter = 0;
				while (counter++ < 8) {
					currentlyConnected = WifiHelper.isWifiNetworkAvailable(this) && WifiHelper.isConnectedTo(this, openSsid);
					new StringBuilder("counter = ").append(counter).append(", connected = ").append(currentlyConnected);
					if (currentlyConnected) {
						AppUtils.sleep(500);
					} else {
						new StringBuilder("Connection to ").append(openSsid).append(" lost ").append(counter * 500).append(" ms after connection was established");
						return false;
					}
				}
				new StringBuilder("Connection to ").append(openSsid).append(" seems to be stable");
				new StringBuilder("Current SSID = ").append(WifiHelper.getCurrentSsid(this));
			}

			return currentlyConnected;
		} catch (final Exception e) {
			return false;
		} finally {
			if (profileAdded) {
				WifiHelper.enableInstalledProfiles(this, wifiConfigurations);
			}
		}
	}

	/**
	 * Activates the auto login service via the browser and polls the login status until it succeeds, fails or times out
	 *
	 * @return true if web login was successful, false otherwise
	 */
	final boolean performWebLogin() {
		// The API reports both bits (0x2 and 0x1) when login is already done, so success is
		// recorded as result code -1 without opening the browser.
		final int systemStatus = requestStatusFlags();
		if (isCaptivePortalDetected(systemStatus) && isLoginSuccessful(systemStatus)) {
			state.webLoginResultCode = -1;
			return true;
		}

		// The language falls back to "de"; it goes both into the URL and to ApiClient.fetch.
		final String languageId = AppUtils.getLanguage(this, "de");

		final String url;
		final StringBuilder sb = new StringBuilder();
		// The base address depends on the configured environment. An unknown environment throws,
		// and because that is outside the try below, the exception reaches the caller.
		if (AppConfig.isStaging(this)) {
			sb.append(StringDecoder.decode(DialogConstants.encodedGroupTwoFirst));
		} else if (AppConfig.isTest(this)) {
			sb.append(StringDecoder.decode(DialogConstants.encodedGroupThreeFirst));
		} else if (AppConfig.isProduction(this)) {
			sb.append(StringDecoder.decode(DialogConstants.encodedGroupOneFirst));
		} else {
			throw new RuntimeException("Invalid API environment: " + getString(R.string.api_environment));
		}
		sb.append(DialogConstants.shortText).append(languageId);
		url = sb.toString();
		final AppRegistrationResponse appRegistrationResponse;
		try {
			// A failed request or parse returns false and leaves webLoginResultCode as it was.
			appRegistrationResponse = new ApiClient(this).fetch(url, languageId).deserialize(AppRegistrationResponse.class);
		} catch (final RequestException | DeserializationException e) {
			getClass().getSimpleName();
			e.getMessage();
			return false;
		}

		if (appRegistrationResponse.appRegistrationPossible) {
			AppUtils.sleep(500);
			// MIN_VALUE is the "no result yet" sentinel that onStartCommand overwrites with the
			// browser's result code. It is reset before the launch broadcast so an old code cannot
			// end the loop at once.
			state.webLoginResultCode = Integer.MIN_VALUE;
			AppUtils.sendAppBroadcast(this, DialogConstants.launchBrowserAction, null);
			final long startTime = SystemClock.elapsedRealtime();
			boolean firstCheck = true;
			// The loop ends on any result code, after 300000 ms (5 minutes), or as soon as the
			// device is no longer connected to the open SSID.
			while (state.webLoginResultCode == Integer.MIN_VALUE && SystemClock.elapsedRealtime() - startTime < 300000L && WifiHelper.isWifiNetworkAvailable(this) && WifiHelper.isConnectedTo(this, openSsid)) {
				final long start = SystemClock.elapsedRealtime();
				final int status = requestStatusFlags();
				// Portal flag with login flag means success, code -1. A portal flag without login
				// is re-checked once after 500 ms; seen twice in a row, it sets code 20, which
				// ends the loop.
				if (isCaptivePortalDetected(status)) {
					if (isLoginSuccessful(status)) {
						state.webLoginResultCode = -1;
						break;
					}
					if (firstCheck) {
						firstCheck = false;
						AppUtils.sleep(500);
					} else {
						state.webLoginResultCode = 20;
					}
				} else {
					// Without the portal flag, requests are spaced at least 2000 ms apart.
					// Example: a request that took 700 ms is followed by a 1300 ms sleep.
					firstCheck = true;
					final long elapsedTime = Math.max(SystemClock.elapsedRealtime() - start, 0);
					if (elapsedTime < 2000L) {
						new StringBuilder("Waiting ").append(2000L - elapsedTime).append(" ms before sending next status request");
						AppUtils.sleep((int) (2000L - elapsedTime));
					}
				}
			}
			// The browser is told to close however the loop ended.
			AppUtils.sendAppBroadcast(this, DialogConstants.closeBrowserAction, null);
		} else {
			// In this branch appRegistrationPossible is false, so the stored code is 19.
			state.webLoginResultCode = appRegistrationResponse.appRegistrationPossible ? 18 : 19;
		}

		new StringBuilder("Web view result code = ").append(state.webLoginResultCode);

		// Only -1 counts as success. A timeout leaves MIN_VALUE and a browser result can be any
		// other value, and both return false.
		return state.webLoginResultCode == -1;
	}

	/**
	 * Requests the current login status from the API
	 *
	 * @return bit field of status flags (0x2: "captive portal" detected, 0x1: login successful)
	 */
	private int requestStatusFlags() {
		// The outer catch turns every other exception, including the unknown-environment
		// RuntimeException, into 0.
		try {
			final String languageId = AppUtils.getLanguage(this, "de");

			final String url;
			final StringBuilder sb = new StringBuilder();
			if (AppConfig.isStaging(this)) {
				sb.append(StringDecoder.decode(DialogConstants.encodedGroupTwoSecond));
			} else if (AppConfig.isTest(this)) {
				sb.append(StringDecoder.decode(DialogConstants.encodedGroupThreeSecond));
			} else if (AppConfig.isProduction(this)) {
				sb.append(StringDecoder.decode(DialogConstants.encodedGroupOneSecond));
			} else {
				throw new RuntimeException("Invalid API environment: " + getString(R.string.api_environment));
			}
			sb.append(DialogConstants.shortText).append(languageId);
			url = sb.toString();
			final AutoLoginStatus status;
			// A failed request or parse returns 0, which both isCaptivePortalDetected and
			// isLoginSuccessful read as false.
			try {
				status = new ApiClient(this).fetch(url, languageId).deserialize(AutoLoginStatus.class);
			} catch (final RequestException | DeserializationException e) {
				getClass().getSimpleName();
				e.getMessage();
				return 0;
			}

			// Example: internetServiceActive true and autoLoginActive false give 0x2, so the
			// portal is detected but login is not yet successful.
			int flags = 0x00000000;
			if (status.internetServiceActive) flags |= 0x00000002; // "captive portal" detected
			if (status.autoLoginActive) flags |= 0x00000001; // internet access granted

			return flags;
		} catch (final Exception e) {
			e.getMessage();
		}

		return 0;
	}

	/**
	 * Retrieves username, password and expiration date of the user's EAP-TTLS profile from the corresponding API
	 *
	 * @return true if successful, false otherwise
	 */
	final boolean fetchEapTtlsCredentials() {
		final String languageId = AppUtils.getLanguage(this, "de");

		final String url;
		final StringBuilder sb = new StringBuilder();
		if (AppConfig.isStaging(this)) {
			sb.append(StringDecoder.decode(DialogConstants.encodedGroupTwoThird));
		} else if (AppConfig.isTest(this)) {
			sb.append(StringDecoder.decode(DialogConstants.encodedGroupThreeThird));
		} else if (AppConfig.isProduction(this)) {
			sb.append(StringDecoder.decode(DialogConstants.encodedGroupOneThird));
		} else {
			throw new RuntimeException("Invalid API environment: " + getString(R.string.api_environment));
		}
		// Unlike the status and registration URLs, the language goes into a "?language=" query
		// parameter here.
		sb.append("?language=").append(languageId);

		url = sb.toString();
		final LoginCredentials loginCredentials;
		try {
			final ApiResponse apiResponse = new ApiClient(this).fetch(url, languageId);
			// The HTTP status is stored in state.credentialsStatusCode before parsing, so it is set even when
			// deserialization fails.
			state.credentialsStatusCode = apiResponse.getStatusCode();
			loginCredentials = apiResponse.deserialize(LoginCredentials.class);
		} catch (final RequestException | DeserializationException e) {
			getClass().getSimpleName();
			e.getMessage();
			return false;
		}

		// The message id and text are stored whatever the status code, so a refused request still
		// leaves its message in the state.
		state.credentialsMessageId = loginCredentials.messageId;
		state.credentialsMessage = loginCredentials.message;

		// Only HTTP 200 accepts the credentials; every other status clears them and zeroes the
		// expiry.
		if (state.credentialsStatusCode == HttpURLConnection.HTTP_OK) {
			eapUsername = loginCredentials.username;
			eapPassword = loginCredentials.password;

			expirationDate = loginCredentials.expiryDateTime.getTime();
			new StringBuilder("EAP-TTLS username = ").append(eapUsername);

			return true;
		}

		eapUsername = null;
		eapPassword = null;
		expirationDate = 0;

		return false;
	}

	/**
	 * Creates and connects to an EAP-TTLS profile for the user
	 *
	 * @return true if EAP-TTLS profile was successfully connected, false otherwise
	 */
	final boolean installEapTtlsProfile() {
		final WifiManager wifiManager = WifiHelper.getWifiManager(this);
		if (wifiManager == null) return false;

		// This early success happens before the try, so the finally block's removal of open-SSID
		// profiles does not run on this path.
		if (WifiHelper.isWifiNetworkAvailable(this) && WifiHelper.isConnectedTo(this, autoLoginSsid)) {
			new StringBuilder("Already connected to ").append(autoLoginSsid).append(", done");
			return true;
		}

		// Usable profiles are captured before the new profile is added, so finally can re-enable
		// this list.
		final List<WifiConfiguration> wifiConfigurations = WifiHelper.getUsableNetworks(this);
		boolean currentlyConnected = false;
		// the other profiles are only re-enabled once the profile has been added
		boolean profileAdded = false;

		try {
			// Built from the credentials fetchEapTtlsCredentials stored. Priority 99999 is also
			// the ceiling the alarm's priority adjustment never goes past.
			final WifiConfiguration config = WifiProfiles.createProfile(autoLoginSsid, eapUsername, eapPassword);
			config.priority = 99999;
			config.status = WifiConfiguration.Status.ENABLED;
			new StringBuilder("Priority set to: ").append(config.priority);

			new StringBuilder("Adding ").append(autoLoginSsid).append(" profile");
			final int networkId = wifiManager.addNetwork(config);
			// A failed add returns false; the finally block still removes the open-SSID profiles.
			if (networkId < 0) {
				new StringBuilder("Cannot add profile for SSID ").append(autoLoginSsid);
				return false;
			}
			new StringBuilder("Profile for SSID ").append(autoLoginSsid).append(" successfully added --> networkId = ").append(networkId);

			new StringBuilder("Connecting to SSID ").append(autoLoginSsid);
			profileAdded = true;
			WifiHelper.connectToNetwork(this, networkId, false);
			// The expiry is persisted and the profile state rebuilt as soon as the connect starts,
			// so broadcasts during the wait already describe the new profile.
			// updateProfileExpirationState reads the stored preference, so the persist has to come
			// first.
			new StringBuilder("Persisting expiration date (").append(new Date(expirationDate)).append(")");
			AppUtils.putLongPreference(this, "autologin.prefs", "expirationDate", expirationDate);
			updateProfileInstallationState();
			updateProfileType();
			updateProfileExpirationState();

			new StringBuilder("Waiting up to 70000 ms for connection to SSID ").append(autoLoginSsid);
			// Same wait as in connectToOpenPwlan: about 70 s with a retry at counter 60, but
			// without the stability check afterwards.
			int counter = 0;
			do {
				AppUtils.sleep(500);
				currentlyConnected = WifiHelper.isWifiNetworkAvailable(this) && WifiHelper.isConnectedTo(this, autoLoginSsid);
				if (!currentlyConnected && counter == 60) {
					WifiHelper.connectToNetwork(this, networkId, true);
					AppUtils.sleep(500);
					currentlyConnected = WifiHelper.isWifiNetworkAvailable(this) && WifiHelper.isConnectedTo(this, autoLoginSsid);
				}
			} while (!currentlyConnected && counter++ < 140);
			new StringBuilder("Waited ").append(counter * 500).append(" ms");
			new StringBuilder("Current SSID = ").append(WifiHelper.getCurrentSsid(this));

			new StringBuilder("Connecting to ").append(autoLoginSsid).append(currentlyConnected ? " SUCCEEDED" : " FAILED");

			return currentlyConnected;
		} catch (final Exception e) {
			return false;
		} finally {
			// Once the try is entered, open-SSID profiles are removed on success and on failure
			// alike.
			new StringBuilder("Trying to remove all ").append(openSsid).append(" profiles");
			WifiHelper.removeNetworksForSsid(this, openSsid);
			if (profileAdded) {
				WifiHelper.enableInstalledProfiles(this, wifiConfigurations);
			}
		}
	}

	/**
	 * Determines security type, authentication, encryption and security strength of the current Wi-Fi connection
	 */
	private void updateWifiSecurityStrength() {
		// All four values start as UNKNOWN, so the early returns for a missing manager or active
		// profile leave them UNKNOWN.
		try {
			state.securityType = SecurityType.UNKNOWN;
			state.authenticationType = AuthenticationType.UNKNOWN;
			state.encryptionType = EncryptionType.UNKNOWN;
			state.securityStrength = PasswordStrength.UNKNOWN;

			final WifiManager manager = WifiHelper.getWifiManager(this);
			if (manager == null) return;

			final WifiConfiguration config = WifiHelper.getActiveConfiguration(this);
			if (config == null) return;

			final BitSet protocols = config.allowedProtocols;
			final BitSet authAlgorithms = config.allowedAuthAlgorithms;
			final BitSet keyManagement = config.allowedKeyManagement;
			final BitSet pairwiseCipher = config.allowedPairwiseCiphers;
			final BitSet groupCipher = config.allowedGroupCiphers;

			final boolean authOpen = authAlgorithms.get(WifiConfiguration.AuthAlgorithm.OPEN);
			final boolean authShared = authAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED);
			final boolean authLEAP = authAlgorithms.get(WifiConfiguration.AuthAlgorithm.LEAP);

			final boolean keyMgmtNone = keyManagement.get(WifiConfiguration.KeyMgmt.NONE);
			final boolean keyMgmtIEEE8021X = keyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X);
			final boolean keyMgmtWPA2PSK = keyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK);
			final boolean keyMgmtWPA2EAP = keyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP);

			final boolean groupWEP40 = groupCipher.get(WifiConfiguration.GroupCipher.WEP40);
			final boolean groupWEP104 = groupCipher.get(WifiConfiguration.GroupCipher.WEP104);

			final boolean pairwiseTKIP = pairwiseCipher.get(WifiConfiguration.PairwiseCipher.TKIP);
			final boolean pairwiseCCMP = pairwiseCipher.get(WifiConfiguration.PairwiseCipher.CCMP);

			final boolean protocolWPA = protocols.get(WifiConfiguration.Protocol.WPA);
			final boolean protocolRSN = protocols.get(WifiConfiguration.Protocol.RSN);

			// keyExists looks only at the first WEP key slot.
			final boolean keyExists = config.wepKeys != null && config.wepKeys.length > 0 && config.wepKeys[0] != null;
			final boolean preSharedKeyExists = config.preSharedKey != null;

			// Each flag requires every earlier flag to be false, so at most one classification
			// holds. They are tested in this order: WEP open, shared, open or shared, LEAP and
			// 802.1X, then open without any auth algorithm bit, then PSK and EAP in their WPA,
			// WPA2 and mixed forms.
			final boolean noAuthenticationProtectionWEPOpen = (keyMgmtNone && !keyMgmtWPA2PSK && !keyMgmtWPA2EAP && !keyMgmtIEEE8021X && authOpen && !authShared && !authLEAP && (groupWEP40 || groupWEP104)) && keyExists;
			final boolean noAuthenticationProtectionWEPShared = !noAuthenticationProtectionWEPOpen && (keyMgmtNone && !keyMgmtWPA2PSK && !keyMgmtWPA2EAP && !keyMgmtIEEE8021X && !authOpen && authShared && !authLEAP && (groupWEP40 || groupWEP104)) && keyExists;
			final boolean noAuthenticationProtectionWEPOpenAndShared = !noAuthenticationProtectionWEPOpen && !noAuthenticationProtectionWEPShared && (keyMgmtNone && !keyMgmtWPA2PSK && !keyMgmtWPA2EAP && !keyMgmtIEEE8021X && (authOpen || authShared) && !authLEAP && (groupWEP40 || groupWEP104)) && keyExists;
			final boolean noAuthenticationProtectionWEPLEAP = !noAuthenticationProtectionWEPOpen && !noAuthenticationProtectionWEPShared && !noAuthenticationProtectionWEPOpenAndShared && (!keyMgmtWPA2PSK && !authOpen && !authShared && authLEAP && (groupWEP40 || groupWEP104));
			final boolean noAuthenticationProtectionWEPIEEE8021X = !noAuthenticationProtectionWEPOpen && !noAuthenticationProtectionWEPShared && !noAuthenticationProtectionWEPOpenAndShared && !noAuthenticationProtectionWEPLEAP && (!keyMgmtNone && !keyMgmtWPA2PSK && !keyMgmtWPA2EAP && keyMgmtIEEE8021X && (groupWEP40 || groupWEP104));
			final boolean noAuthenticationProtectionOpenNone = !noAuthenticationProtectionWEPOpen && !noAuthenticationProtectionWEPShared && !noAuthenticationProtectionWEPOpenAndShared && !noAuthenticationProtectionWEPLEAP && !noAuthenticationProtectionWEPIEEE8021X && (keyMgmtNone && !keyMgmtWPA2PSK && !keyMgmtWPA2EAP && !keyMgmtIEEE8021X && !authOpen && !authShared && !authLEAP);

			// Example: WPA_PSK key management, protocol WPA only, TKIP and a preshared key give
			// pskWPA, which maps below to WPA, TKIP, WEAK. pskWPA2 and eapWPA2 have no branch in
			// the chain below, so they stay UNKNOWN and are resolved from the scan results.
			final boolean pskWPA = !noAuthenticationProtectionOpenNone && !noAuthenticationProtectionWEPOpen && !noAuthenticationProtectionWEPShared && !noAuthenticationProtectionWEPOpenAndShared && !noAuthenticationProtectionWEPLEAP && !noAuthenticationProtectionWEPIEEE8021X && (!keyMgmtNone && keyMgmtWPA2PSK && !keyMgmtWPA2EAP && !keyMgmtIEEE8021X && protocolWPA && !protocolRSN && pairwiseTKIP) && preSharedKeyExists;
			final boolean pskWPA2 = !noAuthenticationProtectionOpenNone && !noAuthenticationProtectionWEPOpen && !noAuthenticationProtectionWEPShared && !noAuthenticationProtectionWEPOpenAndShared && !noAuthenticationProtectionWEPLEAP && !noAuthenticationProtectionWEPIEEE8021X && !pskWPA && (!keyMgmtNone && keyMgmtWPA2PSK && !keyMgmtWPA2EAP && !keyMgmtIEEE8021X && !protocolWPA && protocolRSN && pairwiseCCMP) && preSharedKeyExists;
			final boolean pskMixed = !noAuthenticationProtectionOpenNone && !noAuthenticationProtectionWEPOpen && !noAuthenticationProtectionWEPShared && !noAuthenticationProtectionWEPOpenAndShared && !noAuthenticationProtectionWEPLEAP && !noAuthenticationProtectionWEPIEEE8021X && !pskWPA && !pskWPA2 && (!keyMgmtNone && keyMgmtWPA2PSK && !keyMgmtWPA2EAP && !keyMgmtIEEE8021X && protocolWPA && pairwiseTKIP && protocolRSN && pairwiseCCMP) && preSharedKeyExists;
			final boolean eapWPA = !noAuthenticationProtectionOpenNone && !noAuthenticationProtectionWEPOpen && !noAuthenticationProtectionWEPShared && !noAuthenticationProtectionWEPOpenAndShared && !noAuthenticationProtectionWEPLEAP && !noAuthenticationProtectionWEPIEEE8021X && !pskWPA && !pskWPA2 && !pskMixed && (!keyMgmtNone && !keyMgmtWPA2PSK && keyMgmtWPA2EAP && protocolWPA && !protocolRSN && pairwiseTKIP) && !preSharedKeyExists;
			final boolean eapWPA2 = !noAuthenticationProtectionOpenNone && !noAuthenticationProtectionWEPOpen && !noAuthenticationProtectionWEPShared && !noAuthenticationProtectionWEPOpenAndShared && !noAuthenticationProtectionWEPLEAP && !noAuthenticationProtectionWEPIEEE8021X && !pskWPA && !pskWPA2 && !pskMixed && !eapWPA && (!keyMgmtNone && !keyMgmtWPA2PSK && keyMgmtWPA2EAP && !protocolWPA && protocolRSN && pairwiseCCMP) && !preSharedKeyExists;
			final boolean eapMixed = !noAuthenticationProtectionOpenNone && !noAuthenticationProtectionWEPOpen && !noAuthenticationProtectionWEPShared && !noAuthenticationProtectionWEPOpenAndShared && !noAuthenticationProtectionWEPLEAP && !noAuthenticationProtectionWEPIEEE8021X && !pskWPA && !pskWPA2 && !pskMixed && !eapWPA && !eapWPA2 && (!keyMgmtNone && !keyMgmtWPA2PSK && keyMgmtWPA2EAP && protocolWPA && pairwiseTKIP && protocolRSN && pairwiseCCMP) && !preSharedKeyExists;

			if (noAuthenticationProtectionOpenNone) {
				state.securityType = SecurityType.NONE;
				state.authenticationType = AuthenticationType.NONE;
				state.encryptionType = EncryptionType.NONE;
				state.securityStrength = PasswordStrength.NONE;
			} else if (noAuthenticationProtectionWEPOpen) {
				state.securityType = SecurityType.WEP;
				state.authenticationType = AuthenticationType.WEP_OPEN;
				state.encryptionType = EncryptionType.RC4;
				state.securityStrength = PasswordStrength.WEAK;
			} else if (noAuthenticationProtectionWEPShared) {
				state.securityType = SecurityType.WEP;
				state.authenticationType = AuthenticationType.WEP_SHARED;
				state.encryptionType = EncryptionType.RC4;
				state.securityStrength = PasswordStrength.WEAK;
			} else if (noAuthenticationProtectionWEPOpenAndShared) {
				state.securityType = SecurityType.WEP;
				state.authenticationType = AuthenticationType.WEP_OPEN_OR_SHARED;
				state.encryptionType = EncryptionType.RC4;
				state.securityStrength = PasswordStrength.WEAK;
			} else if (noAuthenticationProtectionWEPLEAP) {
				state.securityType = SecurityType.WEP;
				state.authenticationType = AuthenticationType.WEP_LEAP;
				state.encryptionType = EncryptionType.RC4;
				state.securityStrength = PasswordStrength.WEAK;
			} else if (noAuthenticationProtectionWEPIEEE8021X) {
				state.securityType = SecurityType.WEP;
				state.authenticationType = AuthenticationType.WEP_IEEE_8021X;
				state.encryptionType = EncryptionType.RC4;
				state.securityStrength = PasswordStrength.WEAK;
			} else if (pskWPA) {
				state.securityType = SecurityType.WPA;
				state.authenticationType = AuthenticationType.WPA_OR_WPA2_PSK;
				// With CCMP also allowed, the profile cannot tell the cipher, so encryption and
				// strength stay UNKNOWN and the scan-result check below runs.
				if (!pairwiseCCMP) {
					state.encryptionType = EncryptionType.TKIP;
					state.securityStrength = PasswordStrength.WEAK;
				} else {
					state.encryptionType = EncryptionType.UNKNOWN;
					state.securityStrength = PasswordStrength.UNKNOWN;
				}
			} else if (eapWPA) {
				state.securityType = SecurityType.WPA;
				state.authenticationType = AuthenticationType.WPA_OR_WPA2_EAP;
				if (!pairwiseCCMP) {
					state.encryptionType = EncryptionType.TKIP;
					state.securityStrength = PasswordStrength.WEAK;
				} else {
					state.encryptionType = EncryptionType.UNKNOWN;
					state.securityStrength = PasswordStrength.UNKNOWN;
				}
			} else if (pskMixed) {
				state.securityType = SecurityType.UNKNOWN;
				state.authenticationType = AuthenticationType.WPA_OR_WPA2_PSK;
				if (!pairwiseCCMP) {
					state.encryptionType = EncryptionType.TKIP;
					state.securityStrength = PasswordStrength.WEAK;
				} else {
					state.encryptionType = EncryptionType.UNKNOWN;
					state.securityStrength = PasswordStrength.UNKNOWN;
				}
			} else if (eapMixed) {
				state.securityType = SecurityType.UNKNOWN;
				state.authenticationType = AuthenticationType.WPA_OR_WPA2_EAP;
				if (!pairwiseCCMP) {
					state.encryptionType = EncryptionType.TKIP;
					state.securityStrength = PasswordStrength.WEAK;
				} else {
					state.encryptionType = EncryptionType.UNKNOWN;
					state.securityStrength = PasswordStrength.UNKNOWN;
				}
			}

			// The access point is found by the BSSID of the current connection; only the first
			// matching scan result is examined, because of the break after it.
			if (state.securityType == SecurityType.UNKNOWN || state.authenticationType == AuthenticationType.UNKNOWN || state.encryptionType == EncryptionType.UNKNOWN || state.securityStrength == PasswordStrength.UNKNOWN) {
				// the profile alone is not conclusive, so the capabilities of the connected access point are checked
				final WifiInfo connectionInfo = manager.getConnectionInfo();
				final String currentBssid = connectionInfo != null ? connectionInfo.getBSSID() : null;
				if (currentBssid != null) {
					final List<ScanResult> scanResults = manager.getScanResults();
					if (scanResults != null) {
						for (int i = 0; i < scanResults.size(); i++) {
							final ScanResult scanResult = scanResults.get(i);
							if (scanResult.capabilities == null || scanResult.BSSID == null || !scanResult.BSSID.equals(currentBssid)) {
								continue;
							}

							boolean wpa2EnterpriseFound = false;
							boolean wpa2PersonalFound = false;
							boolean wpaEnterpriseFound = false;
							boolean wpaPersonalFound = false;
							boolean mixedEnterpriseFound = false;
							boolean mixedPersonalFound = false;
							boolean wepType = false;
							// A capabilities string such as "[WPA2-PSK-CCMP][ESS]" splits into
							// "[WPA2-PSK-CCMP" and "[ESS", and the first item sets
							// wpa2PersonalFound.
							String[] results = scanResult.capabilities.split("]");
							for (final String result : results) {
								final boolean itemWep = result.startsWith("[WEP");
								final boolean itemWpa = result.startsWith("[WPA-");
								final boolean itemRsn = result.startsWith("[WPA2-");
								final boolean itemEnterprise = result.contains("EAP");
								final boolean itemPersonal = result.contains("PSK");
								final boolean itemTkip = result.contains("TKIP");
								final boolean itemAes = result.contains("CCMP");
								if (itemWep) {
									wepType = true;
								} else if (itemWpa) {
									if (itemPersonal) {
										if (itemTkip) mixedPersonalFound = true;
										if (itemAes) wpaPersonalFound = true;
									}
									if (itemEnterprise) {
										if (itemTkip) mixedEnterpriseFound = true;
										if (itemAes) wpaEnterpriseFound = true;
									}
								} else if (itemRsn) {
									if (itemPersonal && itemAes) wpa2PersonalFound = true;
									if (itemEnterprise && itemAes) wpa2EnterpriseFound = true;
								}
							}

							// Outcomes are tried from strongest to weakest. Each needs the access
							// point's capability, the profile classification and the profile's
							// pairwise cipher bit to agree. PROBABLY_STRONG is the best result
							// here; STRONG is only granted in finally.
							if (wpa2EnterpriseFound && (eapWPA2 || eapMixed) && pairwiseCCMP) {
								state.securityType = SecurityType.WPA2;
								state.authenticationType = AuthenticationType.WPA_OR_WPA2_EAP;
								state.encryptionType = EncryptionType.CCMP;
								state.securityStrength = PasswordStrength.PROBABLY_STRONG;
							} else if (wpa2PersonalFound && (pskWPA2 || pskMixed) && pairwiseCCMP) {
								state.securityType = SecurityType.WPA2;
								state.authenticationType = AuthenticationType.WPA_OR_WPA2_PSK;
								state.encryptionType = EncryptionType.CCMP;
								state.securityStrength = PasswordStrength.PROBABLY_STRONG;
							} else if (wpaEnterpriseFound && (eapWPA || eapMixed) && pairwiseCCMP) {
								state.securityType = SecurityType.WPA;
								state.authenticationType = AuthenticationType.WPA_OR_WPA2_EAP;
								state.encryptionType = EncryptionType.CCMP;
								state.securityStrength = PasswordStrength.PROBABLY_STRONG;
							} else if (wpaPersonalFound && (pskWPA || pskMixed) && pairwiseCCMP) {
								state.securityType = SecurityType.WPA;
								state.authenticationType = AuthenticationType.WPA_OR_WPA2_PSK;
								state.encryptionType = EncryptionType.CCMP;
								state.securityStrength = PasswordStrength.PROBABLY_STRONG;
							} else if (mixedEnterpriseFound && (eapWPA || eapMixed) && pairwiseTKIP) {
								state.securityType = SecurityType.WPA;
								state.authenticationType = AuthenticationType.WPA_OR_WPA2_EAP;
								state.encryptionType = EncryptionType.TKIP;
								state.securityStrength = PasswordStrength.WEAK;
							} else if (mixedPersonalFound && (pskWPA || pskMixed) && pairwiseTKIP) {
								state.securityType = SecurityType.WPA;
								state.authenticationType = AuthenticationType.WPA_OR_WPA2_PSK;
								state.encryptionType = EncryptionType.TKIP;
								state.securityStrength = PasswordStrength.WEAK;
							} else if (wepType && (noAuthenticationProtectionWEPOpen || noAuthenticationProtectionWEPShared || noAuthenticationProtectionWEPOpenAndShared || noAuthenticationProtectionWEPLEAP || noAuthenticationProtectionWEPIEEE8021X)) {
								state.securityType = SecurityType.WEP;
								state.authenticationType = noAuthenticationProtectionWEPOpen ? AuthenticationType.WEP_OPEN :
										noAuthenticationProtectionWEPShared ? AuthenticationType.WEP_SHARED :
												noAuthenticationProtectionWEPOpenAndShared ? AuthenticationType.WEP_OPEN_OR_SHARED :
														noAuthenticationProtectionWEPLEAP ? AuthenticationType.WEP_LEAP :
																noAuthenticationProtectionWEPIEEE8021X ? AuthenticationType.WEP_IEEE_8021X :
																		AuthenticationType.UNKNOWN;
								state.encryptionType = EncryptionType.RC4;
								state.securityStrength = PasswordStrength.WEAK;
							} else if (noAuthenticationProtectionOpenNone) {
								state.securityType = SecurityType.NONE;
								state.authenticationType = AuthenticationType.NONE;
								state.encryptionType = EncryptionType.NONE;
								state.securityStrength = PasswordStrength.NONE;
							}
							break;
						}
					}
				}
			}
		} finally {
			// Runs on every path, early returns included. Because WPA2 is set only in the
			// scan-result branch, STRONG needs a WPA2-EAP-CCMP match there together with the auto
			// login connection state.
			if (state.securityType == SecurityType.WPA2 &&
					state.authenticationType == AuthenticationType.WPA_OR_WPA2_EAP &&
					state.encryptionType == EncryptionType.CCMP &&
					state.wifiConnectionState == WlanConnectionState.CONNECTED_TO_DORVOVEX_AUTO_LOGIN) {
				state.securityStrength = PasswordStrength.STRONG;
			}
		}
	}

	/**
	 * Updates {@link State#installState} and {@link State#wifiConfig} from the installed auto login profile, unless an installation is in progress
	 */
	final void updateProfileInstallationState() {
		// While any INSTALLING_* step is shown, InstallProfileWorker owns installState and
		// wifiConfig, so a refresh here must not overwrite the progress.
		switch (state.installState) {
			case INSTALLING_1_OF_6:
			case INSTALLING_2_OF_6:
			case INSTALLING_3_OF_6:
			case INSTALLING_4_OF_6:
			case INSTALLING_5_OF_6:
			case INSTALLING_6_OF_6:
				break;
			default:
				final WifiConfiguration config = WifiProfiles.findProfile(this);
				// A found profile gives INSTALLED; without one the result is NOT_INSTALLED while
				// Wi-Fi is on and UNKNOWN while it is off.
				state.installState = config != null ? InstallationProgress.INSTALLED : WifiHelper.isWifiEnabled(this) ? InstallationProgress.NOT_INSTALLED : InstallationProgress.UNKNOWN;
				state.wifiConfig = config;
				new StringBuilder("updateAutoLoginProfileInstallationState: Setting profileInstallationState '").append(state.installState).append("', network SSID ").append(config == null ? "null" : config.SSID);
				break;
		}
	}

	/**
	 * {@link State#certificateValidity} is adjusted to {@link State#installState}/{@link State#eapMethod}; {@link State#expirationDate} holds the stored expiration date of an EAP-TTLS profile and is reset otherwise
	 */
	final void updateProfileExpirationState() {
		// INSTALLING steps count as NOT_INSTALLED; every branch but EAP-TTLS sets expirationDate to 0.
		switch (state.installState) {
			case INSTALLING_1_OF_6:
			case INSTALLING_2_OF_6:
			case INSTALLING_3_OF_6:
			case INSTALLING_4_OF_6:
			case INSTALLING_5_OF_6:
			case INSTALLING_6_OF_6:
			case NOT_INSTALLED:
				state.certificateValidity = CertificateValidity.NOT_INSTALLED;
				new StringBuilder("Resetting profile expiration state because profile installation state is ").append(state.installState);
				state.expirationDate = 0;
				break;
			case INSTALLED:
				switch (state.eapMethod) {
					case EAP_SIM:
						state.certificateValidity = CertificateValidity.VALID;
						state.expirationDate = 0;
						break;
					case EAP_TTLS: {
						// The stored date is read like the expiration notification reads it: as UTC,
						// converted to local time. A stored 0 (no date) stays VALID.
						state.expirationDate = AppUtils.getLongPreference(this, "autologin.prefs", "expirationDate");
						final long millisecondsToExpiration = AppUtils.convertTimeZone(new Date(state.expirationDate), TimeZone.getTimeZone("UTC"), TimeZone.getDefault()).getTime() - System.currentTimeMillis();
						// Example: 3 days left is 259200000 ms, below the 432000000 ms of 5 days,
						// so the result is ALMOST_EXPIRED; 0 ms or less left is EXPIRED.
						state.certificateValidity = state.expirationDate == 0 ? CertificateValidity.VALID : millisecondsToExpiration <= 0 ? CertificateValidity.EXPIRED : millisecondsToExpiration < 5 * 24 * 60 * 60 * 1000 ? CertificateValidity.ALMOST_EXPIRED : CertificateValidity.VALID;
						break;
					}
					default:
						// An installed profile that is neither SIM nor TTLS gets UNKNOWN validity
						// and no expiry.
						state.certificateValidity = CertificateValidity.UNKNOWN;
						state.expirationDate = 0;
						break;
				}
				break;
			default:
				state.certificateValidity = CertificateValidity.UNKNOWN;
				new StringBuilder("Resetting profile expiration date, because profile installation state is ").append(state.installState);
				state.expirationDate = 0;
				break;
		}
	}

	/**
	 * {@link State#eapMethod} is adjusted depending on whether an EAP-SIM or an EAP-TTLS profile is currently installed.
	 */
	final void updateProfileType() {
		final WifiConfiguration config = WifiProfiles.findProfile(this);
		// SIM is checked before TTLS; without a match, Wi-Fi being enabled decides between
		// NOT_INSTALLED and UNKNOWN.
		state.eapMethod = WifiProfiles.isSimProfile(config, autoLoginSsid) ? EapProfileType.EAP_SIM : WifiProfiles.isTtlsProfile(config, autoLoginSsid) ? EapProfileType.EAP_TTLS : WifiHelper.isWifiEnabled(this) ? EapProfileType.NOT_INSTALLED : EapProfileType.UNKNOWN;
	}

	/**
	 * Stores a 0..99 level of the auto login SSID in state.signalStrength and the authentication wait
	 * in state.waitingForAuthentication.
	 */
	private void updateSignalStrength() {
		// Stays 0 when there is no WifiManager, no scan list or no sighting of the SSID; a missing
		// scan list gives 0 even while connected.
		int result = 0;

		final WifiManager wifiManager = WifiHelper.getWifiManager(this);
		if (wifiManager != null) {
			final List<ScanResult> scanResults = wifiManager.getScanResults();
			if (scanResults != null) {
				final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// While connected to the auto login SSID, the connection's RSSI is scaled to
				// 0..99. Otherwise the weakest sighting wins: access points at levels 40 and 75
				// give 40.
				if (wifiInfo != null && autoLoginSsid.equals(AppUtils.normalizeSsid(wifiInfo.getSSID()))) {
					result = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 100);
				} else {
					int signalLevel = Integer.MAX_VALUE;
					for (final ScanResult item : scanResults) {
						if (autoLoginSsid.equals(AppUtils.normalizeSsid(item.SSID))) {
							final int thisSignalLevel = WifiManager.calculateSignalLevel(item.level, 100);
							if (thisSignalLevel < signalLevel) {
								signalLevel = thisSignalLevel;
							}
						}
					}
					if (signalLevel != Integer.MAX_VALUE) {
						result = signalLevel;
					}
				}
			}
		}

		// Copies the service's authentication wait into the broadcast state.
		state.waitingForAuthentication = waitingForAuthentication;
		state.signalStrength = result;
	}

	final void updateNotifications() {
		// Refreshed first because both the broadcast and the SSID comparisons below read it.
		state.activeWifiConfig = WifiHelper.getActiveConfiguration(this);

		{
			// The state broadcast goes out even before the EULA is accepted; notifications are
			// only managed after that.
			final Bundle bundle = new Bundle();
			bundle.putParcelable(DialogConstants.stateExtra, state);
			new StringBuilder("Executing broadcastState with profileInstallationState ").append(state.installState);
			AppUtils.sendAppBroadcast(this, DialogConstants.autoLoginStateChangedAction, bundle);
		}

		if (!AppUtils.getBooleanPreference(this, "autologin.prefs", "eulaAccepted", false)) return;

		// The expiration notification is rebuilt only when the preference is on and the validity
		// changed since it was last posted. Only ALMOST_EXPIRED and EXPIRED produce one.
		if (AppUtils.getBooleanPreference(this, "autologin.prefs", "showExpirationNotification", true)
				&& (lastExpirationState == null || state.certificateValidity != lastExpirationState)) {
			int iconId = R.id.none;
			String message = null;
			String tickerText = null;
			String title = null;

			switch (state.certificateValidity) {
				case ALMOST_EXPIRED: {
					final Date utcExpirationDate = new Date(state.expirationDate);
					final GregorianCalendar now = new GregorianCalendar();
					final TimeZone tzUtc = TimeZone.getTimeZone("UTC");
					final TimeZone tzLocalTime = TimeZone.getDefault();
					final Date localExpirationDate = AppUtils.convertTimeZone(utcExpirationDate, tzUtc, tzLocalTime);
					final long millisecondsToExpiration = localExpirationDate.getTime() - now.getTime().getTime();
					// Days are rounded up. Example: 2.5 days is 216000000 ms, divided by 86400000
					// gives 2, plus 1 shows "3". One day or less uses the "today" title.
					if (millisecondsToExpiration > 0 && millisecondsToExpiration < 5 * 24 * 60 * 60 * 1000) { // < 5 days
						iconId = R.drawable.ico_status_bar_profile_expired;
						tickerText = getString(R.string.status_bar_ticker_profile_about_to_expire);
						if (millisecondsToExpiration <= 1 * 24 * 60 * 60 * 1000) { // <= 1 day
							title = getString(R.string.status_bar_title_profile_about_to_expire_today);
						} else {
							title = String.format(getString(R.string.status_bar_title_profile_about_to_expire_in_days), String.valueOf(millisecondsToExpiration / (24 * 60 * 60 * 1000) + 1));
						}
						message = getString(R.string.status_bar_text_click_here_to_renew_profile);
					}
					break;
				}
				case EXPIRED:
					iconId = R.drawable.ico_status_bar_profile_expired;
					tickerText = getString(R.string.status_bar_ticker_profile_expired);
					title = getString(R.string.status_bar_title_profile_expired);
					message = getString(R.string.status_bar_text_click_here_to_renew_profile);
					break;
			}
			// ALMOST_EXPIRED whose local time falls outside 0..5 days, and every other validity,
			// cancel the notification. Clearing lastExpirationState makes the next call
			// re-evaluate.
			if (iconId != R.id.none && title != null) {
				lastExpirationState = state.certificateValidity;
				final NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "err");
				notification.setSmallIcon(iconId)
						.setTicker(tickerText)
						.setContentTitle(title)
						.setContentText(message);
				notification.setOngoing(false);
				notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
				notification.setWhen(0L);
				final Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity instance forward
				// instead of stacking a new one.
				notification.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				showNotification(55930, notification.build());
			} else {
				lastExpirationState = null;
				cancelNotification(55930);
			}
		}

		// With the preference off, control falls to clearNotificationState at the end, which
		// removes the notification.
		if (AppUtils.getBooleanPreference(this, "autologin.prefs", "showSecurityStrength", true)) {
			final ProfileStatus resolvedProfileState = state.getStatus();
			new StringBuilder("Update notification based on wifiConnectionState ").append(state.wifiConnectionState).append(" and resolvedProfileState ").append(resolvedProfileState);
			// Skips reposting when states, range, profile status and SSID all match the last
			// posted notification. The three SSID terms require either no SSID before and now, or
			// an SSID both times with equal text; "Home" before and "Home" now with the same
			// states returns here.
			if (lastWifiConnectionState != null &&
					lastSecurityStrength != null &&
					lastRangeState != null &&
					lastProfileState != null &&
					state.wifiConnectionState == lastWifiConnectionState &&
					state.securityStrength == lastSecurityStrength &&
					state.hotspotRange == lastRangeState &&
					resolvedProfileState == lastProfileState &&
					(lastSsid != null || (state.activeWifiConfig == null || state.activeWifiConfig.SSID == null)) &&
					(lastSsid == null || (state.activeWifiConfig != null && state.activeWifiConfig.SSID != null)) &&
					(lastSsid == null || state.activeWifiConfig == null || state.activeWifiConfig.SSID == null || state.activeWifiConfig.SSID.equals(lastSsid))) {
				return;
			}
			// Only connected states get a security notification; no connection or disabled Wi-Fi
			// clears it.
			if (WlanConnectionState.CONNECTED_TO_NON_PWLAN.equals(state.wifiConnectionState) || WlanConnectionState.CONNECTED_TO_DORVOVEX.equals(state.wifiConnectionState) || WlanConnectionState.CONNECTED_TO_DORVOVEX_AUTO_LOGIN.equals(state.wifiConnectionState)) {
				final String wlanName;
				// A non-PWLAN network is named by its SSID unless it is empty or unknown; both
				// PWLAN states use one fixed name.
				if (WlanConnectionState.CONNECTED_TO_NON_PWLAN.equals(state.wifiConnectionState)) {
					final String ssid = state.activeWifiConfig != null ? state.activeWifiConfig.SSID : null;
					if (!TextUtils.isEmpty(ssid) && !AppUtils.isUnknownSsid(ssid)) {
						wlanName = String.format(getString(R.string.status_bar_wifi_security_known_wlan), ssid);
					} else {
						wlanName = getString(R.string.status_bar_wifi_security_unknown_wlan);
					}
				} else {
					wlanName = getString(R.string.status_bar_wifi_security_pwlan);
				}
				final String title;
				final String tickerText;
				final String message;
				int iconId;
				if (wlanName != null) {
					new StringBuilder("Show notification for wifiSecurityStrength = ").append(state.securityStrength);
					iconId = R.drawable.ico_status_bar_wifi_state_connected_secured;
					// The secured icon serves PROBABLY_STRONG and STRONG. UNKNOWN strength yields
					// no title, so the notification is cleared below.
					switch (state.securityStrength) {
						case NONE:
							iconId = R.drawable.ico_status_bar_wifi_state_connected_unsecured;
							tickerText = String.format(getString(R.string.status_bar_wifi_security_unsecured_ticker), wlanName);
							title = getString(R.string.status_bar_wifi_security_unsecured_title);
							break;
						case WEAK:
							iconId = R.drawable.ico_status_bar_wifi_state_connected_weakly_secured;
							tickerText = String.format(getString(R.string.status_bar_wifi_security_weak_ticker), wlanName);
							title = getString(R.string.status_bar_wifi_security_weak_title);
							break;
						case PROBABLY_STRONG:
							tickerText = String.format(getString(R.string.status_bar_wifi_security_secured_ticker), wlanName);
							title = getString(R.string.status_bar_wifi_security_secured_title);
							break;
						case STRONG:
							tickerText = String.format(getString(R.string.status_bar_wifi_security_strong_ticker), wlanName);
							title = getString(R.string.status_bar_wifi_security_strong_title);
							break;
						default:
							title = null;
							iconId = R.id.none;
							tickerText = null;
							break;
					}
					message = String.format(getString(R.string.status_bar_wifi_security_text), wlanName);
				} else {
					message = null;
					title = null;
					iconId = R.id.none;
					tickerText = null;
				}
				if (title != null && tickerText != null && message != null) {
					// The cache is updated only when a notification is actually posted, which is
					// what the early-return check compares against.
					lastSsid = state.activeWifiConfig != null ? state.activeWifiConfig.SSID : null;
					lastWifiConnectionState = state.wifiConnectionState;
					lastSecurityStrength = state.securityStrength;
					lastRangeState = state.hotspotRange;
					lastProfileState = resolvedProfileState;
					// Offers "connect" when the open SSID is in range, the device is on another
					// network or none, and state.getStatus reports the profile as installed and
					// enabled.
					final boolean addConnectAction = lastRangeState == HotspotRange.IN_RANGE && (lastWifiConnectionState == WlanConnectionState.CONNECTED_TO_NON_PWLAN || lastWifiConnectionState == WlanConnectionState.NO_WIFI_CONNECTION)
							&& (lastProfileState == ProfileStatus.INSTALLED_ENABLED_HIGHEST_PRIORITY || lastProfileState == ProfileStatus.INSTALLED_ENABLED_NOT_HIGHEST_PRIORITY);
					final NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "status");
					notification.setSmallIcon(iconId)
							.setTicker(tickerText)
							.setContentTitle(title)
							.setContentText(message);
					notification.setOngoing(false);
					notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
					notification.setWhen(0L);
					notification.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
					if (addConnectAction) {
						// The action goes to ConnectToPwlanActionListener, which connects to the
						// auto login profile.
						final PendingIntent connectToPwlanPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, ConnectToPwlanActionListener.class), PendingIntent.FLAG_UPDATE_CURRENT);
						final String actionTitle = getString(R.string.connect_to_dorvovex_auto_login);
						notification.addAction(0, actionTitle, connectToPwlanPendingIntent);
					}
					showNotification(53261, notification.build());
					return;
				}
				// Reached when the strength gave no title, for example UNKNOWN.
				clearNotificationState();
				return;
			}
		}
		clearNotificationState();
	}

	/**
	 * Forgets the cached states so the next updateNotifications call builds the security
	 * notification from scratch.
	 */
	private void clearNotificationState() {
		lastSsid = null;
		lastWifiConnectionState = null;
		lastSecurityStrength = null;
		lastRangeState = null;
		lastProfileState = null;
		cancelNotification(53261);
	}

	private void showConnectProblemNotification() {
		// The flag is set even when the notification is suppressed, so onTaskRemoved still
		// persists it.
		state.connectProblemDetected = true;
		// No notification for an installed EAP-SIM profile; the check uses installState and
		// eapMethod from the last refresh.
		if (state.installState == InstallationProgress.INSTALLED && state.eapMethod == EapProfileType.EAP_SIM) return;

		final String tickerText = getString(R.string.status_bar_ticker_connect_problem);
		final String title = getString(R.string.status_bar_title_connect_problem);
		final String message = getString(R.string.status_bar_small_text_connect_problem);
		final String messageExtra = getString(R.string.status_bar_big_text_connect_problem);
		final NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "err");
		notification.setSmallIcon(R.drawable.ico_status_bar_error)
				.setTicker(tickerText)
				.setContentTitle(title)
				.setContentText(message);
		notification.setOngoing(false);
		notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		notification.setStyle(new NotificationCompat.BigTextStyle().bigText(messageExtra));
		final Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notification.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		// 51966 is the id that clearConnectProblemFlag cancels.
		showNotification(51966, notification.build());
	}

	/**
	 * Called when authentication reaches OBTAINING_IPADDR, after a successful install, and by
	 * onCreate when the restored value is 0.
	 */
	final void clearConnectProblemFlag() {
		state.connectProblemDetected = false;
		cancelNotification(51966);
	}

	/**
	 * Does nothing when the system service is unavailable; cancelNotification behaves the same.
	 */
	private void showNotification(final int id, final Notification notification) {
		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.notify(id, notification);
		}
	}

	private void cancelNotification(final int id) {
		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(id);
		}
	}

	/**
	 * Bit 0x2 is set by requestStatusFlags from internetServiceActive.
	 */
	private static boolean isCaptivePortalDetected(final int systemStatus) {
		return (systemStatus & 0x2) != 0;
	}

	/**
	 * Bit 0x1 is set by requestStatusFlags from autoLoginActive.
	 */
	private static boolean isLoginSuccessful(final int systemStatus) {
		return (systemStatus & 0x1) != 0;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	/**
	 * Target of the notification's connect action. It does nothing without an auto login profile;
	 * otherwise it captures the usable profiles, connects, and re-enables that captured list.
	 */
	public static class ConnectToPwlanActionListener extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final WifiConfiguration config = WifiProfiles.findProfile(context);
			if (config == null) return;

			final List<WifiConfiguration> wifiConfigurations = WifiHelper.getUsableNetworks(context);
			WifiHelper.connectToNetwork(context, config.networkId, false);
			WifiHelper.enableInstalledProfiles(context, wifiConfigurations);
		}
	}

}
