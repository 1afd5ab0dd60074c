/*
 * Gson target that reads the nullable IsAppRegistrationPossibleAtLocation JSON flag.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AppRegistrationResponse
{
    @SerializedName("IsAppRegistrationPossibleAtLocation")
    public Boolean appRegistrationPossible;
}
