/*
 * Gson target with two nullable flags, read from IsAutoLoginActive and IsInternetServiceActive.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AutoLoginStatus
{
    @SerializedName("IsAutoLoginActive")
    public Boolean autoLoginActive;

    @SerializedName("IsInternetServiceActive")
    public Boolean internetServiceActive;
}
