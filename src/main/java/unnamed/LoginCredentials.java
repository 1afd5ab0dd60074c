package unnamed;

import java.util.Date;

public class LoginCredentials
{
    @se(a = "Message")
    public String message;

    @se(a = "MessageId")
    public String messageId;

    /**
     * ApiResponse.deserialize registers its date pattern for Date fields such as this one.
     */
    @se(a = "ExpiryDateTime")
    public Date expiryDateTime;

    @se(a = "Username")
    public String username;

    @se(a = "Password")
    public String password;
}
