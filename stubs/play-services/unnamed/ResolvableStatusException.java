// Stand-in for Google Play services' location settings check, which no registry serves (see README).
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

/** A failure the user can fix in the system's location settings. */
public final class ResolvableStatusException extends ResolvableException {
    ResolvableStatusException(int statusCode) {
        super(statusCode);
    }

    public void startResolution(Activity activity) throws IntentSender.SendIntentException {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
