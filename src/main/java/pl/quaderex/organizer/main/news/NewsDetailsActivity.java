/*
 * Shows news details in a pager fragment and offers sharing of the current item as plain text.
 * onCreate merges saved state with the intent extras into one content bundle for the pager, reads
 * the favourite flag and loads the selected news by its id from the database. The favourite flag
 * picks the menu and the isOnlyOnline answer. A ChangedNewsEvent replaces the selected news that
 * launchShare and buildSendEmailIntent use.
 */
package pl.quaderex.organizer.main.news;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreFragment;
import pl.quaderex.organizer.core.CoreToolbarActivity;
import pl.quaderex.organizer.dao.DatabaseHandler;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.Logger;

public class NewsDetailsActivity extends CoreToolbarActivity {

    private static final String TAG = NewsDetailsActivity.class.getSimpleName();
    public static final String IS_FAVOURITE = TAG + "_is_favourite_";
    private boolean mIsFav;
    private Bundle mLastSavedInstance;
    /**
     * News item the share and email intents describe; null when the database has no item for the
     * id, in which case both produce nothing.
     */
    private News mSelectedNews;
    /**
     * Merged bundle the pager was built from; onSaveInstanceState writes it back.
     */
    private Bundle mContentBundle;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Re-saves the merged content bundle so recreation rebuilds the pager with the same data.
        // mContentBundle is set in onCreate before any save. The state that super writes after
        // it replaces the stale copies of the framework's keys.
        outState.putAll(mContentBundle);
        super.onSaveInstanceState(outState);
    }

    /**
     * Intent extras are added after the saved state, so they win on duplicate keys: a saved key
     * X=1 and an extra X=2 give X=2. With neither present the bundle is empty. The result is also
     * stored in mContentBundle.
     */
    Bundle getContentBundle(Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        if (savedInstanceState != null) {
            bundle.putAll(savedInstanceState);
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            bundle.putAll(getIntent().getExtras());
        }

        mContentBundle = bundle;
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();
        hideSearch();
        // The pager fragment is replaced on every creation, including recreation after a state
        // save, always from the merged bundle.
        CoreFragment fragment = NewsDetailsPagerFragment.newInstance(getContentBundle(savedInstanceState));
        replaceFragment(fragment, NewsDetailsPagerFragment.TAG);
        String id = getIntent().getStringExtra(NewsDetailsFragment.BUNDLE_NEWS_ID);
        mIsFav = getIntent().getBooleanExtra(IS_FAVOURITE, false);
        // The id comes from the intent alone, not from the saved state.
        mSelectedNews = DatabaseHandler.getInstance().getNewsByInforId(id);
        Logger.e(TAG, "onCreate");
    }

    @Override
    public boolean isOnlyOnline() {
        return mIsFav;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.e(TAG, "onResume");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Builds the same share intent as launchShare but returns it instead of starting it, and
     * records the share action; null without a selected news item.
     */
    @Override
    protected Intent buildSendEmailIntent() {
        if (mSelectedNews == null) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        News news = mSelectedNews;
        if (news != null) {
            // Html.fromHtml followed by toString removes the markup, leaving the plain text the
            // text/plain type declares.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(news.getShareContent()).toString());
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.proposal) + " " + news.getTitle());
        }
        AnalyticsHandler.sendAction(this, AnalyticsHandler.ACTION_SHARE);
        return intent;
    }

    public void onEvent(ChangedNewsEvent pEventChangedNews) {
        mSelectedNews = pEventChangedNews.getNews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e(TAG, "onPause");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        if (!mIsFav) {
            inflater.inflate(R.menu.menu_news_detail, menu);
        } else {
            inflater.inflate(R.menu.menu_news_text_size_only, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; the rest go to the superclass.
        int id = item.getItemId();
        boolean toReturn = true;
        if (id == R.id.menu_share) {
            launchShare();
        } else if (id == R.id.menu_text_size) {
            showTextSizeView();
        } else {
            toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    private void launchShare() {
        if (mSelectedNews != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            News news = mSelectedNews;
            if (news != null) {
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(news.getShareContent()).toString());
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.proposal) + " " + news.getTitle());
            }
            AnalyticsHandler.sendAction(this, AnalyticsHandler.ACTION_SHARE);
            // Without an app that can take ACTION_SEND the failure is only logged; the analytics
            // action was already sent.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Logger.e(TAG,ex.getMessage(),ex);
            }
        }
    }
}
