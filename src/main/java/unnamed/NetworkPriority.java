package unnamed;

/**
 * This enum represents the priority of a network.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public enum NetworkPriority
{
    // Codes follow declaration order, from 0 to 3, with UNKNOWN at 0.
    UNKNOWN(0),
    NOT_INSTALLED(1),
    HIGHEST_PRIORITY(2),
    NOT_HIGHEST_PRIORITY(3);

    private final int code;

    NetworkPriority(final int value)
    {
        code = value;
    }
}
