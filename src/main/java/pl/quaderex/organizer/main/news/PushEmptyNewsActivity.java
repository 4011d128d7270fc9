/*
 * Shows a single news item opened from a push link when it is not stored locally. onCreate puts up
 * a loading placeholder, reads the id from the intent extra and requests that document through the
 * news API. A result replaces the placeholder with a NewsDetailsFragment, while a null result or
 * an error shows a toast and an empty-content fragment. The subscription is kept so onDestroy can
 * cancel it.
 */
package pl.quaderex.organizer.main.news;

import android.os.Bundle;
import android.widget.Toast;

import org.parceler.Parcels;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.ApiProvider;
import pl.quaderex.organizer.core.CoreToolbarActivity;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.utils.Links;
import pl.quaderex.organizer.utils.Logger;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Activity using when link was sent by push and there is no news in db
 */
public class PushEmptyNewsActivity extends CoreToolbarActivity {
  private final static String TAG = PushEmptyNewsActivity.class.getSimpleName();
  /**
   * Intent extra key holding the news id; a missing extra yields a null id that is passed on to
   * LinkData.
   */
  public final static String PUSH_NEWS_ID = TAG + "_push_news_id_";
  private Subscription mSubscription;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hideSearch();
    replaceFragment(new PlaceholderLoadingFragment(), PlaceholderLoadingFragment.TAG);
    String id = getIntent().getStringExtra(PUSH_NEWS_ID);
    mSubscription = ApiProvider.obtain().newsApi().getDocument(new Links.LinkData(id, true)).subscribe(onNewsLoaded(), onError());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A late result must not reach a destroyed activity.
    mSubscription.unsubscribe();
  }

  private Action1<Throwable> onError() {
    return new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        Logger.e(TAG, throwable.getMessage(), throwable);
        emptyNews();
      }
    };
  }

  private void emptyNews() {
    Toast.makeText(this, R.string.push_news_not_found, Toast.LENGTH_LONG).show();
    replaceFragment(new EmptyContentFragment(),  EmptyContentFragment.TAG);
  }

  private Action1<? super News> onNewsLoaded() {
    return new Action1<News>() {
      @Override
      public void call(News news) {
        // A null document is treated the same way as a failed request.
        if (news == null){
          emptyNews();
        } else {
          Bundle newsBundle = toBundle(news);
          replaceFragment(NewsDetailsFragment.newInstance(newsBundle),  NewsDetailsFragment.TAG);
        }
      }
    };
  }

  /**
   * Same NEWS key and Parceler wrapping that NewsPagerAdapter uses for this fragment.
   */
  private Bundle toBundle(News news) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(NewsDetailsFragment.NEWS, Parcels.wrap(news));
    return bundle;
  }

  @Override
  public boolean isOnlyOnline() {
    return true;
  }
}
