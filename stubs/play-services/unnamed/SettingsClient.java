// Stand-in for Google Play services' location settings check, which no registry serves (see README).
package unnamed;

import android.content.Context;

public final class SettingsClient {
    public final Context apiClient;

    SettingsClient(Context apiClient) {
        this.apiClient = apiClient;
    }
}
