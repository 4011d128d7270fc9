package pl.quaderex.organizer.main.search;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreToolbarActivity;
import pl.quaderex.organizer.events.WebBrowserNavigateEvent;

/**
 * Shows a search result's page in SearchDetailsFragment, with a menu for browser-style back and
 * forward navigation.
 */
public class SearchDetailsActivity extends CoreToolbarActivity {

    private static final String TAG = SearchDetailsActivity.class.getSimpleName();

    /**
     * Extra key for the result, a Parcels-wrapped News.
     */
    public static final String ITEM_NEWS = TAG + "_item_news_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideSearch();

        // Only on first creation. After recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            SearchDetailsFragment fragment = new SearchDetailsFragment();
            // Intent extras are passed through unchanged as the fragment arguments.
            fragment.setArguments(getIntent().getExtras());
            replaceFragment(fragment, SearchDetailsFragment.TAG);
        }
    }

    @Override
    public boolean isOnlyOnline() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // -1 steps back and 1 forward; SearchDetailsFragment handles the event.
        if (id == R.id.menu_web_prev) {
            EventBus.getDefault().post(new WebBrowserNavigateEvent(WebBrowserNavigateEvent.PREVIOUS));
        } else if (id == R.id.menu_web_next) {
            EventBus.getDefault().post(new WebBrowserNavigateEvent(WebBrowserNavigateEvent.NEXT));
        }
        return super.onOptionsItemSelected(item);
    }
}
