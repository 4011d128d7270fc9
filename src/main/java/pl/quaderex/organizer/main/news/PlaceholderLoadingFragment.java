/*
 * Inflates fragment_placeholder_loading and starts its animation. It keeps no state.
 */
package pl.quaderex.organizer.main.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreFragment;
import pl.quaderex.organizer.utils.InforUtils;

/**
 * The spinner shown while a pushed document loads.
 */
public class PlaceholderLoadingFragment extends CoreFragment {

    public static final String TAG = PlaceholderLoadingFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placeholder_loading, container, false);
        // The whole inflated root is passed to animateProgress, not a child view.
        InforUtils.animateProgress(view);
        return view;
    }
}
