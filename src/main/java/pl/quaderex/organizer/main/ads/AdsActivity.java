/*
 * Toolbar screen that hosts an AdsFragment built from this activity's intent extras. It turns the
 * web menu's previous and next items into WebBrowserNavigateEvent posts on the default EventBus,
 * for whichever subscriber handles navigation.
 */
package pl.quaderex.organizer.main.ads;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreToolbarActivity;
import pl.quaderex.organizer.events.WebBrowserNavigateEvent;
import pl.quaderex.organizer.main.search.SearchDetailsFragment;

public class AdsActivity extends CoreToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideSearch();

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment, so adding another would duplicate it.
        if (savedInstanceState == null) {
            AdsFragment fragment = new AdsFragment();
            fragment.setArguments(getIntent().getExtras());
            replaceFragment(fragment, SearchDetailsFragment.TAG);
        }
    }


    @Override
    public boolean isOnlyOnline() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar actions click
        int id = item.getItemId();
        if (id == R.id.menu_web_prev) {
            EventBus.getDefault().post(new WebBrowserNavigateEvent(WebBrowserNavigateEvent.PREVIOUS));
        } else if (id == R.id.menu_web_next) {
            EventBus.getDefault().post(new WebBrowserNavigateEvent(WebBrowserNavigateEvent.NEXT));
        }

        // Every item, including previous and next, still goes to the base class after any event is
        // posted.
        return super.onOptionsItemSelected(item);
    }
}
