/*
 * Decides whether location setup is still needed. It checks that both required runtime permissions
 * are granted and that the network location provider is on.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationPermissionChecker {
    private static final String logTag = "tm";

    /**
     * Returns true when a required permission is missing or network location is off.
     */
    public static boolean isSetupRequired (Activity activity) {
        // The list is rebuilt on each call. A missing permission ends the loop early, since one
        // missing is enough to need setup.
        List<String> requiredPermissions
                = requiredPermissions();
        boolean grantedPermissions = true;

        for (String permission
                : requiredPermissions.toArray(new String [requiredPermissions.size()])) {
            if (!PermissionChecker.isPermissionGranted(activity, permission)) {
                grantedPermissions = false;
                break;
            }
        }

        // Setup is not required only when both checks pass. For example, with both permissions
        // granted but network location off, the method returns true.
        if (grantedPermissions
                && isLocationEnabled(activity)) {
            // All permissions are granted and location is enabled
            return false;
        }

        return true;
    }


    /**
     * The permissions are phone state and coarse location, in that order; both must be granted for
     * isSetupRequired to return false.
     */
    static List<String> requiredPermissions() {
        List<String> requiredPermissions = new ArrayList<>();

        requiredPermissions.add(
                Manifest.permission.READ_PHONE_STATE);
        requiredPermissions.add(
                Manifest.permission.ACCESS_COARSE_LOCATION);

        return requiredPermissions;
    }

    private static boolean isLocationEnabled(Context context) {
        // Only the network provider is consulted, so location counts as off while that provider is
        // disabled, even if GPS is on.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (null != lm) {
            try {
                boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if(!networkEnabled) {
                    return false;
                }
                else{
                    return true;
                }
            }
            catch (Exception e){
                e.getMessage();

                // A failing provider query is treated as location off, which makes isSetupRequired
                // return true.
                return false;
            }
        }

        // With no LocationManager available, location also counts as off.
        return false;
    }
}
