/*
 * Bundles four strings and a free flag; all fields except isFree are final, so only that flag can
 * change after construction.
 */
package pl.quaderex.organizer.events;

public class LaunchBrowserActivityEvent {

    public final String url;
    public final String content;
    public final String shareContent;
    public final String inforId;
    public boolean isFree;

    /**
     * The id parameter comes last but is stored in inforId.
     */
    public LaunchBrowserActivityEvent(String url, String content, String shareContent, boolean isFree, String id) {
        this.url = url;
        this.content = content;
        this.shareContent = shareContent;
        this.isFree = isFree;
        this.inforId = id;
    }
}
