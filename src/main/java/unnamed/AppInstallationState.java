package unnamed;

/**
 * This enum represents the installation state of an app.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public enum AppInstallationState
{
    // Codes follow declaration order: 0 UNKNOWN, 1 NOT_INSTALLED, 2 INSTALLED.
    UNKNOWN(0),
    NOT_INSTALLED(1),
    INSTALLED(2);

    private final int code;

    AppInstallationState(final int value)
    {
        code = value;
    }
}
