package pl.quaderex.organizer.core;

import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;

/**
 * Base for the app's fragments. Like CoreActivity, it receives EventBus events only between
 * onResume and onPause.
 */
public abstract class CoreFragment extends Fragment {

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The isRegistered guard is needed because EventBus refuses a second registration of the same
     * subscriber.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Receives every event posted while registered, whatever its type, and ignores it. It also
     * keeps register() from failing for fragments without handlers of their own.
     */
    public void onEvent(Object o) {

    }
}
