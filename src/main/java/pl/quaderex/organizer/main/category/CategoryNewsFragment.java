/*
 * Shows the news list of one category, whose id comes from the CATEGORY_ID argument. Loading, both
 * the first load and each pull-to-refresh, goes through onRefresh, which subscribes to the data
 * manager and then fills the adapter or shows a toast. Tapping an item opens NewsDetailsActivity
 * with the item's id and the whole list, while advert rows are passed to InforUtils.showAd.
 */
package pl.quaderex.organizer.main.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreFragment;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.model.NewsResponse;
import pl.quaderex.organizer.main.news.NewsDetailsActivity;
import pl.quaderex.organizer.main.news.NewsDetailsFragment;
import pl.quaderex.organizer.main.news.NewsDetailsPagerFragment;
import pl.quaderex.organizer.main.news.NewsListFragment;
import pl.quaderex.organizer.main.news.NewsListViewAdapter;
import pl.quaderex.organizer.utils.InforUtils;

import rx.Subscription;
import rx.functions.Action1;

public class CategoryNewsFragment extends NewsListFragment {


    public static final String TAG = CategoryNewsFragment.class.getSimpleName();
    /**
     * Argument key read in setArguments; CategoryActivity passes it through its Intent extras.
     */
    public static final String CATEGORY_ID = CategoryNewsFragment.TAG + "_category_";

    private String mCategory;
    /**
     * Latest load subscription, cancelled in onDestroyView so callbacks stop touching the list
     * after its view is gone.
     */
    private Subscription mSubscription;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    public static CoreFragment newInstance(Bundle args) {
        CoreFragment fragment = new CategoryNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getNews() {
        // The first load takes the same path as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!isAdvert(view)) {
            News current = mAdapter.getItem(position);
            Intent intent = new Intent(view.getContext(), NewsDetailsActivity.class);
            intent.putExtra(NewsDetailsFragment.BUNDLE_NEWS_ID, current.getInforid());
            // The whole current list travels with the id, so the details screen gets every item,
            // not just the tapped one.
            intent.putParcelableArrayListExtra(NewsDetailsPagerFragment.LIST, mAdapter.getParcelableItems());
            if (current.getPromo()) {
                InforUtils.logAd(current);
            }
            // Marking the item read and invalidating the adapter redraws the row before the
            // details screen opens.
            mAdapter.getItem(position).setReaded(true);
            mAdapter.notifyDataSetInvalidated();
            startActivity(intent);
        } else {
            InforUtils.showAd(view, mAdapter.getItem(position));
        }


    }

    @Override
    public void onRefresh() {
        setRefreshingSwipeRefreshLayout(true);
        // Each call replaces the stored subscription with the new one; a null mCategory is passed
        // on as it is.
        mSubscription = mNewsDataManager.getNewsWithCategory(mCategory)
                .subscribe(onLoaded(), onError());
    }

    private Action1<Throwable> onError() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the old items stay and the spinner stops.
                Toast.makeText(mActivity, R.string.on_refresh_failed, Toast.LENGTH_SHORT).show();
                setRefreshingSwipeRefreshLayout(false);
            }
        };
    }

    private Action1<? super NewsResponse> onLoaded() {
        return new Action1<NewsResponse>() {
            @Override
            public void call(NewsResponse newsResponse) {
                // A null response keeps the current items; the spinner stops in either case.
                if (newsResponse != null) {
                    mAdapter.setItems(newsResponse.getNewsList());
                }
                setRefreshingSwipeRefreshLayout(false);
            }
        };
    }


    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // mCategory is filled as soon as arguments are set, so it is ready before the first
        // onRefresh; null arguments leave it null.
        if (args != null) {
            mCategory = args.getString(CATEGORY_ID);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Fragment's onAttach(Context) forwards to onAttach(Activity) when the host is an
        // activity, so the adapter is still created there.
        super.onAttach(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter is created at attach time, before any view or load uses it.
        mAdapter = createAdapter();
    }

    @Override
    protected NewsListViewAdapter createAdapter() {
        return new NewsListViewAdapter(getActivity(), false, true);
    }

}
