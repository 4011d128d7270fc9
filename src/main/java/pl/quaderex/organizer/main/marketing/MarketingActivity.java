/*
 * Hosts a toolbar screen without search that shows MarketingFragment and answers isOnlyOnline with
 * true. On first creation the fragment gets the intent extras as its arguments; after recreation
 * it is not added again. The previous and next menu items are relayed as WebBrowserNavigateEvent
 * posts on the event bus.
 */
package pl.quaderex.organizer.main.marketing;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreToolbarActivity;
import pl.quaderex.organizer.events.WebBrowserNavigateEvent;

public class MarketingActivity extends CoreToolbarActivity {

    private static final String TAG = MarketingActivity.class.getSimpleName();

    /**
     * Key made of the class's simple name and a fixed suffix.
     */
    public static final String OPEN_URL = TAG + "_open_url_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSearch();
        if (savedInstanceState == null) {
            MarketingFragment fragment = new MarketingFragment();
            fragment.setArguments(getIntent().getExtras());
            replaceFragment(fragment, MarketingFragment.TAG);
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

        if (id == R.id.menu_web_prev) {
            EventBus.getDefault().post(new WebBrowserNavigateEvent(WebBrowserNavigateEvent.PREVIOUS));
        } else if (id == R.id.menu_web_next) {
            EventBus.getDefault().post(new WebBrowserNavigateEvent(WebBrowserNavigateEvent.NEXT));
        }
        // Navigation items still fall through to the superclass, whose result is returned for
        // every item.
        return super.onOptionsItemSelected(item);
    }
}
