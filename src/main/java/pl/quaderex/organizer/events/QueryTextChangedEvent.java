/*
 * Holds one immutable string, stored as given even if null or empty, and returned by getPharse.
 */
package pl.quaderex.organizer.events;

public class QueryTextChangedEvent {

    private final String mPharse;

    public QueryTextChangedEvent(String pharse) {
        mPharse = pharse;
    }

    public String getPharse() {
        return mPharse;
    }
}
