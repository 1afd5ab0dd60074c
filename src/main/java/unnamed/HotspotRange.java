package unnamed;

/**
 * This enum represents whether a hotspot is in range.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public enum HotspotRange
{
    // Codes follow declaration order; unlike most of these enums, this one has no NOT_INSTALLED.
    UNKNOWN(0),
    OUT_OF_RANGE(1),
    IN_RANGE(2);

    private final int code;

    HotspotRange(final int value)
    {
        code = value;
    }
}
