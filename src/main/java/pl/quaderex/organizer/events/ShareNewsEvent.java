/*
 * No fields: an instance conveys meaning only through its type.
 */
package pl.quaderex.organizer.events;

public class ShareNewsEvent {

}
