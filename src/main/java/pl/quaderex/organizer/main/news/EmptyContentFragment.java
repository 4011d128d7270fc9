/*
 * Has no state of its own; it only inflates fragment_empty_content and keeps CoreFragment's
 * EventBus registration.
 */
package pl.quaderex.organizer.main.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreFragment;

/**
 * The empty state shown when a pushed document could not be loaded.
 */
public class EmptyContentFragment extends CoreFragment {

    public static final String TAG = EmptyContentFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_empty_content, container, false);
    }
}
