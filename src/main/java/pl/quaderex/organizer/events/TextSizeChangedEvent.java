/*
 * Carries one final public int, current, set once at construction.
 */
package pl.quaderex.organizer.events;

public class TextSizeChangedEvent {

    public final int current;

    public TextSizeChangedEvent(int current) {
        this.current = current;
    }
}
