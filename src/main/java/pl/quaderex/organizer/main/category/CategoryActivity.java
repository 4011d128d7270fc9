/*
 * Opens a CategoryNewsFragment on first creation and passes the whole Intent extras as its
 * arguments, so CATEGORY_ID reaches the fragment. It also sets up search and returns true from
 * isOnlyOnline.
 */
package pl.quaderex.organizer.main.category;

import android.os.Bundle;

import pl.quaderex.organizer.core.CoreToolbarActivity;
import pl.quaderex.organizer.ui.ActivityExtensions;

public class CategoryActivity extends CoreToolbarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityExtensions.setupSearch(this);
        if (savedInstanceState == null) {
            replaceFragment(CategoryNewsFragment.newInstance(getIntent().getExtras()), CategoryNewsFragment.TAG);
        }
    }

    @Override
    public boolean isOnlyOnline() {
        return true;
    }
}
