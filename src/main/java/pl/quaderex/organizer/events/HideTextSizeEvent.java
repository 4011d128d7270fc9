/*
 * Field-free marker class whose instances differ only by their type.
 */
package pl.quaderex.organizer.events;

public class HideTextSizeEvent {

}
