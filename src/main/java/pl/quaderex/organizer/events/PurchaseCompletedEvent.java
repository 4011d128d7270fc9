/*
 * Empty type whose instances carry no data beyond their class.
 */
package pl.quaderex.organizer.events;

public class PurchaseCompletedEvent {

}
