/*
 * Holds one final link string, stored from the constructor's url argument.
 */
package pl.quaderex.organizer.events;

public class LaunchMailToEvent {

    public final String link;

    public LaunchMailToEvent(String url) {
        link = url;
    }
}
