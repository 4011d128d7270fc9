/*
 * Holds one long element id, fixed at construction and read back through elementId.
 */
package pl.quaderex.organizer.events;

public class MenuEntryClickEvent {

    private final long mElementId;

    public MenuEntryClickEvent(long elementId) {
        mElementId = elementId;
    }

    public long elementId() {
        return mElementId;
    }
}
