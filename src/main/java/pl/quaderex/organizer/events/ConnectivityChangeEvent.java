/*
 * Holds an int status; the ON and OFF constants name two values, but the constructor accepts any
 * int without checking it.
 */
package pl.quaderex.organizer.events;

public class ConnectivityChangeEvent {

    private final int mStatus;

    public static final int ON = 0;
    public static final int OFF = 1;

    public ConnectivityChangeEvent(int pStatus) {
        this.mStatus = pStatus;
    }

    public int getStatus() {
        return mStatus;
    }
}
