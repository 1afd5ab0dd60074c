/*
 * Gson target for a message with its id, a username, a password, and an expiry Date parsed with
 * the pattern set in ApiResponse.deserialize.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LoginCredentials
{
    @SerializedName("Message")
    public String message;

    @SerializedName("MessageId")
    public String messageId;

    @SerializedName("ExpiryDateTime")
    public Date expiryDateTime;

    @SerializedName("Username")
    public String username;

    @SerializedName("Password")
    public String password;
}
