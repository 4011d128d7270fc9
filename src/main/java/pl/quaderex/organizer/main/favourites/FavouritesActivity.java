package pl.quaderex.organizer.main.favourites;

import android.os.Bundle;

import javax.inject.Inject;
import javax.inject.Named;

import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.CoreToolbarActivity;
import pl.quaderex.organizer.ui.ActivityExtensions;

/**
 * Hosts FavouritesFragment, the logged-in user's favourites from the server. Search is shown only
 * when the injected "search_in_favs" flag is set.
 */
public class FavouritesActivity extends CoreToolbarActivity {

    @Inject
    @Named("search_in_favs")
    boolean showSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrganizerApp.getApp().getContentComponent().inject(this);

        if (showSearch) {
            ActivityExtensions.setupSearch(this);
        } else {
            hideSearch();
        }

        // Added only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            replaceFragment(new FavouritesFragment(), FavouritesFragment.TAG);
        }
    }

    /**
     * The list lives on the server.
     */
    @Override
    public boolean isOnlyOnline() {
        return true;
    }
}
