package unnamed;

/**
 * This class represents the WlanConnectionState used by the <code>State</code> class.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public enum WlanConnectionState
{
    // Codes follow declaration order; the security dialog treats the last two constants
    // differently, so they are not interchangeable.
    UNKNOWN(0),
    WIFI_DISABLED(1),
    NO_WIFI_CONNECTION(2),
    CONNECTED_TO_NON_PWLAN(3),
    CONNECTED_TO_DORVOVEX(4),
    CONNECTED_TO_DORVOVEX_AUTO_LOGIN(5);

    private final int code;

    WlanConnectionState(final int value)
    {
        code = value;
    }
}
