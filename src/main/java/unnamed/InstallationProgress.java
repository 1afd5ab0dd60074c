/*
 * Lists nine installation states, each with an int code equal to its ordinal: UNKNOWN 0,
 * NOT_INSTALLED 1, the six INSTALLING steps 2 to 7, and INSTALLED 8.
 */
package unnamed;

/**
 * This enum represents the progress of an installation.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public enum InstallationProgress
{
    UNKNOWN(0),
    NOT_INSTALLED(1),
    INSTALLING_1_OF_6(2),
    INSTALLING_2_OF_6(3),
    INSTALLING_3_OF_6(4),
    INSTALLING_4_OF_6(5),
    INSTALLING_5_OF_6(6),
    INSTALLING_6_OF_6(7),
    INSTALLED(8);

    private final int code;

    InstallationProgress(final int value)
    {
        code = value;
    }
}
