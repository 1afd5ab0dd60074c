/*
 * Lists Wi-Fi security kinds, each carrying a fixed integer code from 0 to 4.
 */
package unnamed;

public enum SecurityType {
    UNKNOWN(0), NONE(1), WEP(2), WPA(3), WPA2(4);

    private final int value;

    private SecurityType(int i) {
        this.value = i;
    }
}
