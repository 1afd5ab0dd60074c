// Stand-in for Google Play services' location settings check, which no registry serves (see README).
package unnamed;

/** A failed check, with its status code. */
public class ResolvableException extends Exception {
    private final int statusCode;

    ResolvableException(int statusCode) {
        super("Location settings check failed with status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
