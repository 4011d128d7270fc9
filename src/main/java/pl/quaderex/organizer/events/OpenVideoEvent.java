/*
 * Carries one immutable URL string, read back through getUrl.
 */
package pl.quaderex.organizer.events;

public class OpenVideoEvent {

    private final String mUrl;

    public OpenVideoEvent(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
