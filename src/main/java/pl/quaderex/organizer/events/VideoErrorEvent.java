/*
 * Field-free type whose class alone tells receivers what happened.
 */
package pl.quaderex.organizer.events;

public class VideoErrorEvent {
}
