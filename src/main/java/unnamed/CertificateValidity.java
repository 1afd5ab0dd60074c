package unnamed;

/**
 * This enum represents the validity of a certificate.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public enum CertificateValidity
{
    // Codes follow declaration order; ALMOST_EXPIRED (3) sits between VALID and EXPIRED.
    UNKNOWN(0),
    NOT_INSTALLED(1),
    VALID(2),
    ALMOST_EXPIRED(3),
    EXPIRED(4);

    private final int code;

    CertificateValidity(final int value)
    {
        code = value;
    }
}
