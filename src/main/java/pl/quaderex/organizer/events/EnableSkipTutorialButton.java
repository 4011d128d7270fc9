/*
 * Empty type with no state; an instance means something only by its class.
 */
package pl.quaderex.organizer.events;

public class EnableSkipTutorialButton {

}
