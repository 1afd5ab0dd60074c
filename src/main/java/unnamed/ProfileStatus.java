/*
 * Lists eight profile states, from UNKNOWN and NOT_INSTALLED through INSTALLING to five installed
 * variants. Each has an int code equal to its ordinal, from 0 to 7.
 */
package unnamed;

/**
 * This enum represents the status of a profile.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public enum ProfileStatus
{
    UNKNOWN(0),
    NOT_INSTALLED(1),
    INSTALLING(2),
    INSTALLED_DISABLED(3),
    INSTALLED_ENABLED_EXPIRED(4),
    INSTALLED_ENABLED_NO_DORVOVEX_SIM(5),
    INSTALLED_ENABLED_NOT_HIGHEST_PRIORITY(6),
    INSTALLED_ENABLED_HIGHEST_PRIORITY(7);

    private final int code;

    ProfileStatus(final int value)
    {
        code = value;
    }
}
