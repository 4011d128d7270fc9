/*
 * Carries one int message id, fixed at construction and returned by getMessageId.
 */
package pl.quaderex.organizer.events;

public class MakeMessageDialogEvent {

    private final int mMessageId;

    public MakeMessageDialogEvent(int messageId) {
        mMessageId = messageId;
    }

    public int getMessageId() {
        return mMessageId;
    }
}
