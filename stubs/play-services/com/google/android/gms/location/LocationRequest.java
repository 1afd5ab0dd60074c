// Stand-in for Google Play services' location settings check, which no registry serves (see README).
package com.google.android.gms.location;

public final class LocationRequest {
    /** The priority, e.g. 102 for balanced power accuracy. */
    public int a;

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
