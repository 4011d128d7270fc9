/*
 * Holds one int string id, set at construction and returned by getStringId.
 */
package pl.quaderex.organizer.events;

public class ShowToastEvent {

    private final int mStringId;

    public ShowToastEvent(int stringRes) {
        mStringId = stringRes;
    }

    public int getStringId() {
        return mStringId;
    }
}
