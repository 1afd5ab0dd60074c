package unnamed;

/**
 * This enum represents the state of the Wi-Fi adapter.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public enum WifiAdapterState
{
    // Codes follow declaration order; NOT_INSTALLED (1) is a separate state from DISABLED (3).
    UNKNOWN(0),
    NOT_INSTALLED(1),
    ENABLED(2),
    DISABLED(3);

    private final int code;

    WifiAdapterState(final int value)
    {
        code = value;
    }
}
