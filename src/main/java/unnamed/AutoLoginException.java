/*
 * An IOException subtype that carries only a message.
 */
package unnamed;

import java.io.IOException;

public final class AutoLoginException
        extends IOException {
    public AutoLoginException(String message) {
        super(message);
    }
}
