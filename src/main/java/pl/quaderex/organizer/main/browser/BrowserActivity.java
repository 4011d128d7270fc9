/*
 * Shows one BrowserInfo item inside a BrowserFragment and adds a toolbar menu for sharing and text
 * size. The item arrives as a Parcels-wrapped INFO extra, which is read both here and by the
 * fragment, so the Intent must carry it. Sharing is offered only for free items that have share
 * content; otherwise the menu holds only the text-size entry.
 */
package pl.quaderex.organizer.main.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import org.parceler.Parcels;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreToolbarActivity;
import pl.quaderex.organizer.dao.model.BrowserInfo;
import pl.quaderex.organizer.utils.Logger;

public class BrowserActivity extends CoreToolbarActivity {


    private final static String TAG = BrowserActivity.class.getSimpleName();

    /**
     * Extra key for the wrapped BrowserInfo; the fragment reads its arguments under the same key.
     */
    public final static String INFO = TAG + "_info_";


    private boolean mShareAllowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSearch();
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            replaceFragment(BrowserFragment.newInstance(getIntent()), BrowserFragment.TAG);
        }
        final BrowserInfo info = Parcels.unwrap(getIntent().getParcelableExtra(INFO));
        // Recomputed on every creation because it is not saved; for example, an empty shareContent
        // or isFree false gives false.
        mShareAllowed = !TextUtils.isEmpty(info.shareContent) && info.isFree;
    }

    @Override
    public boolean isOnlyOnline() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_share:
                launchShare();
                break;

            case R.id.menu_text_size:
                showTextSizeView();
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    private void launchShare() {
        final BrowserInfo info = Parcels.unwrap(getIntent().getParcelableExtra(INFO));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Html.fromHtml turns the stored HTML into styled text and toString drops the markup, so
        // receivers get plain text.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(info.shareContent).toString());
        // With no app able to handle ACTION_SEND, the failure is only logged.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Logger.e(TAG, ex.getMessage(), ex);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Picks the menu with sharing or the one with only text size, so menu_share can be chosen
        // only when mShareAllowed is true.
        if (mShareAllowed) {
            getMenuInflater().inflate(R.menu.menu_news_detail, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_news_text_size_only, menu);
        }
        return true;
    }
}
