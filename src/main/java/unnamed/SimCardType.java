package unnamed;

/**
 * This enum represents the type of the SIM card.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public enum SimCardType
{
    // Codes follow declaration order from 0 to 3; NO_SIM_CARD is a separate state from UNKNOWN.
    UNKNOWN(0),
    NO_SIM_CARD(1),
    NON_DORVOVEX_SIM_CARD(2),
    DORVOVEX_SIM_CARD(3);

    private final int code;

    SimCardType(final int value)
    {
        code = value;
    }
}
