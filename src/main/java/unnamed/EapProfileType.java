package unnamed;

/**
 * This enum represents the type of an EAP profile.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public enum EapProfileType
{
    // Codes follow declaration order; EAP_TTLS is 2 and EAP_SIM is 3.
    UNKNOWN(0),
    NOT_INSTALLED(1),
    EAP_TTLS(2),
    EAP_SIM(3);

    private final int code;

    EapProfileType(final int value)
    {
        code = value;
    }
}
