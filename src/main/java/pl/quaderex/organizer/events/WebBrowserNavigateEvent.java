/*
 * Holds an int direction; PREVIOUS is -1 and NEXT is 1, but the constructor stores any value
 * unchecked.
 */
package pl.quaderex.organizer.events;

public class WebBrowserNavigateEvent {

    public static final int PREVIOUS = -1;
    public static final int NEXT = 1;

    private final int mDirection;
    
    public WebBrowserNavigateEvent(int direction) {
        this.mDirection = direction;
    }

    public int getDirection() {
        return mDirection;
    }
}
