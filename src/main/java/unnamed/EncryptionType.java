package unnamed;

/**
 * This class represents the encryption type of the current WLAN connection.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public enum EncryptionType
{
    // Codes follow declaration order; the dialogs show UNKNOWN and any unlisted value as the
    // unknown text.
    UNKNOWN(0),
    NONE(1),
    RC4(2),
    TKIP(3),
    CCMP(4);

    private final int code;

    EncryptionType(final int value)
    {
        code = value;
    }
}
