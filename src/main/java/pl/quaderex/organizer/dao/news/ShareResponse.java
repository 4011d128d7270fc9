/*
 * Turns a share request's numeric status into the string resource id of the error message to show.
 * A successful send and any unknown status both give NO_MESSAGE.
 */
package pl.quaderex.organizer.dao.news;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.dao.user.ApiResponse;

public class ShareResponse extends ApiResponse {
    public static final int SEND = 0;
    public static final int ERROR_FROM = 1;
    public static final int ERROR_TO = 2;
    public static final int ERROR_ID  = 3;
    public static final int ERROR_NOT_FOUND  = 4;
    public static final int ERROR_API_SEND    = 5;

    /**
     * This sentinel is not a valid resource id, so callers can test for it to decide whether to
     * show a message.
     */
    public static final int NO_MESSAGE = -1;

    /**
     * For example, status 2 (ERROR_TO) gives error_invalid_email, status 5 gives
     * error_send_failed, and status 0 or an unlisted status such as 9 gives NO_MESSAGE (-1).
     */
    public static int messageFromStatus(int pStatus) {
        int id = NO_MESSAGE;
        switch (pStatus) {
            case SEND:
                id = NO_MESSAGE;
                break;
            case ERROR_FROM:
            case ERROR_TO:
                id = R.string.error_invalid_email;
                break;
            case ERROR_API_SEND :
            case ERROR_ID:
            case ERROR_NOT_FOUND:
                id = R.string.error_send_failed;
                break;
            default:
                break;
        }
        return id;
    }
}
