/*
 * Empty marker type with no fields; its class alone identifies the event.
 */
package pl.quaderex.organizer.events;

public class BackgroundLoginExecuted {

}
