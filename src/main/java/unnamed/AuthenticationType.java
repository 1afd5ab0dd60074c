package unnamed;

/**
 * This class represents the authentication type of the current WLAN connection.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public enum AuthenticationType
{
    // Codes follow declaration order; the PSK and EAP constants each cover WPA and WPA2 together.
    UNKNOWN(0),
    NONE(1),
    WEP_OPEN(2),
    WEP_SHARED(3),
    WEP_OPEN_OR_SHARED(4),
    WEP_LEAP(5),
    WEP_IEEE_8021X(6),
    WPA_OR_WPA2_PSK(7),
    WPA_OR_WPA2_EAP(8);

    private final int code;

    AuthenticationType(final int value)
    {
        code = value;
    }
}
