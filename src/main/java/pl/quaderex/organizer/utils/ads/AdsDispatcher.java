/*
 * Contract for showing a fullscreen ad screen, or a fallback screen instead.
 */
package pl.quaderex.organizer.utils.ads;

import android.content.Intent;

import pl.quaderex.organizer.core.CoreActivity;

public interface AdsDispatcher {
    boolean canDispatch();
    void dispatch(CoreActivity activity, Intent defaultIntent);
}
