package unnamed;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles a location-settings check result. On a resolvable failure it starts the resolution flow
 * from activity.
 */
final class LocationSettingsCallback
        implements OnCompleteListener<LocationSettingsResponse> {
    final LocationPermissionChecker checker;
    final Activity activity;

    LocationSettingsCallback(
            LocationPermissionChecker checker,
            Activity activity) {
        this.checker = checker;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<LocationSettingsResponse> result) {
        try {
            // Called only for its exception. A successful result needs no action.
            result.getResult(ApiException.class);
        }
        catch (ApiException rex) {
            // Only RESOLUTION_REQUIRED is acted on. Any other code is ignored.
            switch (rex.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied, but this can
                    // be fixed by showing the user a dialog.
                    // The settings screen answers under the permission request's code, 314,
                    // and nothing reads either answer.
                    try {
                        ((ResolvableApiException) rex)
                                .startResolutionForResult(activity, 314);

                        break;
                    }
                    catch (IntentSender.SendIntentException | ClassCastException exc) {
                        // Ignore the error.

                        break;
                    }
            }
        }
    }
}
