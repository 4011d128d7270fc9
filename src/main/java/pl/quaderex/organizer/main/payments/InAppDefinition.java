/*
 * Holds the IDs of two subscription products, read from string resources when the class loads, so
 * OrganizerApp.getInstance() must already be set by then.
 */
package pl.quaderex.organizer.main.payments;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;

public class InAppDefinition
{
    public static final String YEARLY_SUBSCRIPTION = OrganizerApp.getInstance().getString(R.string.inapp_yealy_subscription);
    public static final String THREE_MONTHS_SUBSCRIPTION = OrganizerApp.getInstance().getString(R.string.inapp_three_months_subscription);
}
