package pl.quaderex.organizer.core;

import android.support.v4.app.DialogFragment;

/**
 * Base for the app's dialog fragments (login and buy dialogs).
 */
public abstract class CoreDialogFragment extends DialogFragment {
}
