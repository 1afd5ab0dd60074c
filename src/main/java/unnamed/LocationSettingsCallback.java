package unnamed;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Handles a location-settings check result. On a resolvable failure it starts the resolution flow
 * from activity.
 */
final class LocationSettingsCallback
        implements ResultCallback<SettingsResult> {
    final LocationPermissionChecker checker;
    final Activity activity;

    LocationSettingsCallback(
            LocationPermissionChecker checker,
            Activity activity) {
        this.checker = checker;
        this.activity = activity;
    }

    @Override
    public final void onComplete(TaskResult<SettingsResult> result) {
        try {
            // Called only for its exception. A successful result needs no action.
            result.getResult(ResolvableException.class);
        }
        catch (ResolvableException rex) {
            // Only status code 6 is acted on. Any other code is ignored.
            switch (rex.getStatusCode()) {
                case 6:
                    // Location settings are not satisfied, but this can
                    // be fixed by showing the user a dialog.
                    try {
                        ((ResolvableStatusException) rex)
                                .startResolution(activity);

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
