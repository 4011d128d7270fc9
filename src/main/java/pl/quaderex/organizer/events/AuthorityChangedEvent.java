/*
 * Holds no fields, so only the type of an instance carries meaning.
 */
package pl.quaderex.organizer.events;

public class AuthorityChangedEvent {

}
