/*
 * Starts the fullscreen ad activity when ads are not forced hidden and the app reports a
 * connection; otherwise it starts the caller's own intent. Each dispatch call starts exactly one
 * activity.
 */
package pl.quaderex.organizer.utils.ads;

import android.content.Intent;

import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.CoreActivity;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.main.ads.FullscreenAdsActivity;

public class AdsDispatcherImpl implements AdsDispatcher {

    public AdsDispatcherImpl() {
    }

    @Override
    public boolean canDispatch() {
        // Both checks must pass. Because of short-circuit evaluation, isConnected() is not called
        // when forceAdsHide() returns true.
        return !AuthManager.forceAdsHide() &&
               OrganizerApp.isConnected();
    }

    @Override
    public void dispatch(CoreActivity activity, Intent defaultIntent) {
        if(canDispatch()) {
            Intent intent = new Intent(activity, FullscreenAdsActivity.class);
            intent.addFlags(0);
            activity.startActivity(intent);
        } else {
            activity.startActivity(defaultIntent);
        }
    }
}
