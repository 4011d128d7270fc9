/*
 * Search details fragment that turns off the inherited handleAnalytics flag before its arguments
 * reach the parent's setArguments.
 */
package pl.quaderex.organizer.main.ads;

import android.os.Bundle;

import pl.quaderex.organizer.main.search.SearchDetailsFragment;

public class AdsFragment extends SearchDetailsFragment {
    @Override
    public void setArguments(Bundle args) {
        handleAnalytics = false;
        super.setArguments(args);
    }
}
