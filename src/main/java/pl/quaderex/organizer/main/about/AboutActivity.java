/*
 * Screen that hides the toolbar search and shows AboutFragment. It returns false from
 * isOnlyOnline, the hook its base class declares.
 */
package pl.quaderex.organizer.main.about;

import android.os.Bundle;

import pl.quaderex.organizer.core.CoreToolbarActivity;

public class AboutActivity extends CoreToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideSearch();

        replaceFragment(new AboutFragment(), AboutFragment.TAG);
    }

    @Override
    public boolean isOnlyOnline() {
        return false;
    }

}
