/*
 * Field-free marker class; receivers can react to the type alone.
 */
package pl.quaderex.organizer.events;

public class DismissBuyDialogEvent {
}
