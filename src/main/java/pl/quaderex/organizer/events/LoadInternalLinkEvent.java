/*
 * Wraps one parsed Links.LinkData value in a final public field, set once at construction.
 */
package pl.quaderex.organizer.events;

import pl.quaderex.organizer.utils.Links;

public class LoadInternalLinkEvent {

    public final Links.LinkData linkData;

    public LoadInternalLinkEvent(Links.LinkData parsed) {
        linkData = parsed;
    }

}
