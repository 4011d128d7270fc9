/*
 * A NewsListFragment variant whose rows come from FavService instead of the local store. Each
 * onResume or pull-to-refresh cancels the running request, starts a new one on a fresh thread and
 * hands the reply to the adapter on the main thread. onDestroyView cancels the request. A tap
 * passes the whole loaded list to details, and ad rows go to InforUtils.showAd.
 */
package pl.quaderex.organizer.main.favourites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import javax.inject.Inject;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.favourites.FavService;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.model.NewsResponse;
import pl.quaderex.organizer.main.news.NewsDetailsActivity;
import pl.quaderex.organizer.main.news.NewsDetailsFragment;
import pl.quaderex.organizer.main.news.NewsDetailsPagerFragment;
import pl.quaderex.organizer.main.news.NewsListFragment;
import pl.quaderex.organizer.main.news.NewsListViewAdapter;
import pl.quaderex.organizer.utils.InforUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The user's favourites, fetched from the server (GetClipboard) each time the screen resumes, so
 * a favourite removed on the details screen is gone on return. Rows open details with
 * IS_FAVOURITE, which loads the content from the server.
 */
public class FavouritesFragment extends NewsListFragment {

    public static final String TAG = FavouritesFragment.class.getSimpleName();

    /**
     * Injected in onCreate. onRefresh uses it, so it must be set before the first resume.
     */
    @Inject
    FavService service;

    private Subscription mSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrganizerApp.getApp().getContentComponent().inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment comes to the foreground, including the first time it is
        // shown.
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops load callbacks from touching the adapter and refresh layout after the view is
        // gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    /**
     * Nothing is cached; onResume loads the list.
     */
    @Override
    protected void getNews() {
    }

    @Override
    public void onRefresh() {
        // Shows the spinner before the request; both callbacks turn it off.
        setRefreshingSwipeRefreshLayout(true);
        // Cancels a load still in flight so that its late reply cannot overwrite the newer one.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // The token is read at call time, so a login change since the last refresh is picked up.
        mSubscription = service.getFavourites(AuthManager.getCurrentUserToken())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onLoaded(), onError());
    }

    private Action1<Throwable> onError() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Toast.makeText(mActivity, R.string.on_refresh_failed, Toast.LENGTH_SHORT).show();
                // A failure also ends the load, so the spinner is cleared here too.
                setRefreshingSwipeRefreshLayout(false);
            }
        };
    }

    private Action1<NewsResponse> onLoaded() {
        return new Action1<NewsResponse>() {
            @Override
            public void call(NewsResponse newsResponse) {
                // A null reply keeps the rows already shown.
                if (newsResponse != null && mAdapter != null) {
                    mAdapter.setItems(newsResponse.getNewsList());
                }
                setRefreshingSwipeRefreshLayout(false);
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Non-ad rows open the details screen, and ad rows are handed to InforUtils.showAd.
        if (!isAdvert(view)) {
            News current = mAdapter.getItem(position);
            Intent intent = new Intent(view.getContext(), NewsDetailsActivity.class);
            intent.putExtra(NewsDetailsFragment.BUNDLE_NEWS_ID, current.getInforid());
            // The whole loaded list goes along so the details pager can swipe between favourites;
            // the id chooses the starting item.
            intent.putParcelableArrayListExtra(NewsDetailsPagerFragment.LIST, mAdapter.getParcelableItems());
            intent.putExtra(NewsDetailsActivity.IS_FAVOURITE, true);
            startActivity(intent);
        } else {
            InforUtils.showAd(view, mAdapter.getItem(position));
        }
    }

    @Override
    protected NewsListViewAdapter createAdapter() {
        return new NewsListViewAdapter(getActivity(), false, true);
    }
}
