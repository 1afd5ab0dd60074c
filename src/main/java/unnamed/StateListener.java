package unnamed;

import com.dorvovex.autologin.models.State;

/**
 * Observer for auto-login state. Implementers receive each changed State.
 */
public interface StateListener {
    /**
     * Callback used to notify listeners about state changes.
     * @param state - The changed auto-login state.
     */
    void onStateChanged(State state);
}
