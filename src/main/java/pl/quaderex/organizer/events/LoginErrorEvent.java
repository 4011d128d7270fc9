/*
 * Holds the Throwable passed in, unchanged, and returns it from getError.
 */
package pl.quaderex.organizer.events;

public class LoginErrorEvent {

    private final Throwable mError;

    public LoginErrorEvent(Throwable pE) {
        mError = pE;
    }

    public Throwable getError() {
        return mError;
    }
}
