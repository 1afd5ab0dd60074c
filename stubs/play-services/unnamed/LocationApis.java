// Stand-in for Google Play services' location settings check, which no registry serves (see README).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.location.LocationSettingsRequest;

public final class LocationApis {
    public static final LocationApis settingsApi = new LocationApis();

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }

    /**
     * Checks the device's settings against the request: its locations come from the network
     * provider, so that provider must be on. Returns 0 on success, else 6 (resolution required).
     */
    public int checkLocationSettings(Context apiClient, LocationSettingsRequest request) {
        final LocationManager manager = (LocationManager) apiClient.getSystemService(Context.LOCATION_SERVICE);
        final boolean satisfied = request.requests.isEmpty() || (manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        return satisfied ? 0 : 6;
    }
}
