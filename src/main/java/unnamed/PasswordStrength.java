/*
 * Ranks password strength levels, each carrying a fixed integer code from 0 to 4.
 */
package unnamed;

public enum PasswordStrength {
    UNKNOWN(0), NONE(1), WEAK(2), PROBABLY_STRONG(3), STRONG(4);

    private final int value;

    private PasswordStrength(int i) {
        this.value = i;
    }
}
