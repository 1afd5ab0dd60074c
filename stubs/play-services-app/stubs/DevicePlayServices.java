package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Google Play services app, which a real phone has and Robolectric's host lacks:
 * the client library's location settings check answers from the device's LocationManager. With
 * network location on the check succeeds; off, it fails with a resolution that opens the system's
 * location settings screen.
 */
@Implements(SettingsClient.class)
public class DevicePlayServices {
	@Implementation
	protected Task<LocationSettingsResponse> checkLocationSettings(final LocationSettingsRequest request) {
		final Context context = RuntimeEnvironment.getApplication();
		// The request argument is ignored and only the network provider is consulted, unlike the
		// real SettingsClient, which checks the settings that the request's location requests
		// need.
		if (context.getSystemService(LocationManager.class).isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return Tasks.forResult(new LocationSettingsResponse());
		}
		final PendingIntent resolution = PendingIntent.getActivity(context, 0,
				new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
		return Tasks.forException(new ResolvableApiException(
				new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, resolution)));
	}
}
