/*
 * Hosts the tutorial screen: it reads two boolean extras from the launching Intent, adds a
 * TutorialFragment that carries the login-redirect flag when first created, and can hide the
 * toolbar.
 */
package pl.quaderex.organizer.main.tutorial;

import android.os.Bundle;
import android.view.View;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreToolbarActivity;

public class TutorialActivity extends CoreToolbarActivity {

    private static final String TAG = TutorialActivity.class.getSimpleName();

    public static final String HIDE_TOOLBAR = TAG + "_hide_toolbar_";
    public static final String REDIRECT_TO_LOGIN = TAG + "_redirect_to_login_";
    private boolean mHideToolbar;
    private boolean mRedirectToLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHideToolbar = getIntent().getBooleanExtra(HIDE_TOOLBAR, false);
        mRedirectToLogin = getIntent().getBooleanExtra(REDIRECT_TO_LOGIN, false);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, so adding another would stack a second one.
        if (savedInstanceState == null) {
            TutorialFragment fragment = TutorialFragment.newInstance(mRedirectToLogin);
            replaceFragment(fragment, TutorialFragment.TAG);
        }
        // With the extra absent the default false keeps the toolbar visible.
        if(mHideToolbar){
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
        hideSearch();
    }


    @Override
    public boolean isOnlyOnline() {
        return false;
    }
}
