/*
 * Shows the news list in a swipe-to-refresh layout, filling it from the local database first and
 * from the network when the cache lacks the list or its response. onAttach creates the adapter,
 * onCreateView binds the views and attaches it, and onViewCreated loads data; onDestroyView drops
 * the views and the adapter, so the next view creation rebuilds them. A network refresh stores the
 * response, shows its items and keeps its URL for the open-in-browser button. Network-state
 * broadcasts, heard only between onResume and onPause, hide the banner ad when the connection
 * drops. Row clicks open news details or pass ad rows to InforUtils, and the font buttons adjust a
 * stored text size.
 */
package pl.quaderex.organizer.main.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreActivity;
import pl.quaderex.organizer.core.CoreFragment;
import pl.quaderex.organizer.dao.DatabaseHandler;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.model.NewsResponse;
import pl.quaderex.organizer.dao.news.NewsApi;
import pl.quaderex.organizer.events.AuthorityChangedEvent;
import pl.quaderex.organizer.main.LastUpdateBar;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.ApplicationSettings;
import pl.quaderex.organizer.utils.InforUtils;
import pl.quaderex.organizer.utils.NetworkStateReceiver;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own refresh listener for the swipe layout and its own click listener for the three
 * buttons wired in initbuttons.
 */
public class NewsListFragment extends CoreFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public static final String TAG = NewsListFragment.class.getName();

    @Bind(R.id.container)
    SwipeRefreshLayout mSwipeRefreshLayout;    //news list
    @Bind(R.id.news_list_view)
    ListView mNewsListView;
    @Bind(R.id.last_update_bar)
    LastUpdateBar mLastUpdateBar;
    @Bind(R.id.ad_view_list)
    AdView mAdViewList;

    /**
     * Holds the attached activity and serves as the Context for the failure toast in onRefresh.
     */
    protected Context mActivity;
    protected NewsListViewAdapter mAdapter;
    protected NewsApi mNewsDataManager = new NewsApi();
    /**
     * URL of the last known news response, taken from the cache in getNews or from the network in
     * refreshList; the open-in-browser button does nothing while it is null.
     */
    private String mNewsListUrl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored as a Context, but the cast requires the host to be a CoreActivity, otherwise a
        // ClassCastException is thrown here.
        mActivity = (CoreActivity) activity;
        // The adapter is created here so it exists before onCreateView attaches it to the list.
        mAdapter = createAdapter();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_view, container, false);
        // Binding has to come first, because every following line uses the bound fields.
        ButterKnife.bind(this, v);
        // Swipe listener
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4);

        // A view rebuilt without a new attach needs the adapter that onDestroyView dropped.
        if (mAdapter == null) {
            mAdapter = createAdapter();
        }
        mNewsListView.setAdapter(mAdapter);
        mLastUpdateBar.setVisibility(View.GONE);
        initbuttons(v);
        // The ad view starts hidden; the load listener in requestAds makes it visible once an ad
        // arrives.
        mAdViewList.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdViewList != null) {
            mAdViewList.pause();
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // these calls must stay paired with the registrations in onResume.
        getActivity().unregisterReceiver(internetBroadCastReceiver);
        getActivity().unregisterReceiver(noInternetBroadCastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdViewList != null) {
            mAdViewList.resume();
        }
        // Registered on every resume with filters for the connectivity actions from
        // NetworkStateReceiver, so network changes are heard only while the fragment is resumed.
        getActivity().registerReceiver(noInternetBroadCastReceiver, new IntentFilter(NetworkStateReceiver.INTERNET_IS_OFF));
        getActivity().registerReceiver(internetBroadCastReceiver, new IntentFilter(NetworkStateReceiver.INTERNET_IS_ON));
    }

    /**
     * Builds an ad request through InforUtils.onDebugTestAd, loads it, and attaches a listener
     * that shows the view on success and hides it on failure. An IllegalStateException from
     * building or loading is printed, and the view keeps its current visibility.
     */
    private void requestAds() {
        if (mAdViewList != null) {
            try {
                AdRequest adRequest = InforUtils.onDebugTestAd(new AdRequest.Builder()).build();
                mAdViewList.loadAd(adRequest);
                mAdViewList.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mAdViewList.setVisibility(View.VISIBLE);
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        mAdViewList.setVisibility(View.GONE);
                    }
                });

            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    BroadcastReceiver noInternetBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideAd();
        }
    };

    BroadcastReceiver internetBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAd();
        }
    };

    /**
     * Reacts to an authority change by calling showAd, the same handler the connectivity-on
     * broadcast uses.
     */
    public void onEventMainThread(AuthorityChangedEvent event) {
        showAd();
    }

    public void showAd() {
        if (mAdViewList != null) {
        }
    }

    /**
     * Destroys the ad view's content and then hides it; the null check covers calls made before
     * the view is bound.
     */
    public void hideAd() {
        if (mAdViewList != null) {
            mAdViewList.destroy();
            mAdViewList.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the three buttons up with plain findViewById instead of binding, so each one is
     * optional: a layout without a button just leaves it unwired. All three report to onClick.
     */
    private void initbuttons(View v) {
        if (v != null) {
            Button openInBrowserButton = (Button) v.findViewById(R.id.main_open_in_browser_btn);
            if (openInBrowserButton != null)
                openInBrowserButton.setOnClickListener(this);

            Button enlargeTextButton = (Button) v.findViewById(R.id.main_enlarge_font_btn);
            if (enlargeTextButton != null)
                enlargeTextButton.setOnClickListener(this);

            Button shrinkTextButton = (Button) v.findViewById(R.id.main_shrink_font_btn);
            if (shrinkTextButton != null)
                shrinkTextButton.setOnClickListener(this);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts once the view exists, because getNews fills mAdapter and may start a
        // refresh that drives the swipe spinner.
        getNews();
    }

    /**
     * The network is skipped only when both the cached list and the cached response exist; in that
     * case the URL comes from the cache. If either is missing, onRefresh fetches anew, yet a
     * cached list is still shown at once and is replaced later when the refresh result arrives.
     */
    protected void getNews() {
        List<News> newsList = DatabaseHandler.getInstance().getNews();
        NewsResponse newsResponse = DatabaseHandler.getInstance().getNewsListResponse();
        if (newsList != null && newsResponse != null) {
            mNewsListUrl = newsResponse.getUrl();

        } else {
            onRefresh();
        }
        if (newsList != null) {
            mAdapter.setItems(newsList);
        }
    }

    /**
     * Persists the response and stops the spinner, then writes the news list to the database on a
     * separate thread so the UI thread does not wait. The adapter shows the new items straight
     * away, and the null check covers a result arriving after onDestroyView dropped the adapter.
     */
    protected void refreshList(final NewsResponse newsResponse) {
        DatabaseHandler.getInstance().saveNewsResponse(newsResponse);
        setRefreshingSwipeRefreshLayout(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHandler.getInstance().updateNews(newsResponse.getNewsList());
            }
        }).start();

        if (mAdapter != null) {
            mAdapter.setItems(newsResponse.getNewsList());
        }

        if (newsResponse != null) {
            mNewsListUrl = newsResponse.getUrl();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner turns on before the request and is turned off by refreshList or by the
        // failure branch.
        setRefreshingSwipeRefreshLayout(true);
        mNewsDataManager.getNewsAsync(new Callback<NewsResponse>() {
            @Override
            public void success(NewsResponse newsResponse, Response response) {
                // A success with a null body is ignored.
                if (newsResponse != null) {
                    refreshList(newsResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the items already shown stay in place; the user gets a short toast
                // and the spinner stops.
                Toast.makeText(mActivity, R.string.on_refresh_failed, Toast.LENGTH_SHORT).show();
                setRefreshingSwipeRefreshLayout(false);
            }
        });
    }

    /**
     * Network callbacks can arrive after onDestroyView cleared the layout field, which is why the
     * null check is needed.
     */
    protected void setRefreshingSwipeRefreshLayout(boolean refresh) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refresh);
        }
    }

    @OnItemClick(R.id.news_list_view)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ad rows are told apart by the visibility of their ad image, which the adapter's
        // updateView sets.
        if (!isAdvert(view)) {
            News item = mAdapter.getItem(position);
            Intent intent = new Intent(view.getContext(), NewsDetailsActivity.class);
            intent.putExtra(NewsDetailsFragment.BUNDLE_NEWS_ID, item.getInforid());
            if (item.getPromo()) {
                InforUtils.logAd(item);
            }
            // Marks the item read in memory and invalidates the list so its rows redraw before the
            // details screen opens.
            mAdapter.getItem(position).setReaded(true);
            mAdapter.notifyDataSetInvalidated();
            startActivity(intent);
        } else {
            // Ad rows pass the clicked view and its item to InforUtils.showAd instead of opening
            // details.
            InforUtils.showAd(view, mAdapter.getItem(position));
        }
    }

    /**
     * Returns true only when the row's ad_image child is visible; a null row never counts as an
     * advert.
     */
    protected boolean isAdvert(View v) {
        boolean result = false;
        if (v != null) {
            View adImage = v.findViewById(R.id.ad_image);
            if (adImage.getVisibility() == View.VISIBLE) {
                result = true;
            }
        }
        return result;
    }


    /**
     * The adapter is dropped here and rebuilt in onAttach or onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mNewsListView != null) {
            // The click listener and the adapter are detached from the list before the reference
            // to the list is dropped.
            mNewsListView.setOnItemClickListener(null);
            mNewsListView.setAdapter(null);
            mNewsListView = null;
        }

        if (mAdapter != null) {
            mAdapter = null;
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout = null;
        }

        if (mLastUpdateBar != null) {
            mLastUpdateBar = null;
        }

        if (mAdViewList != null) {
            // The ad view is destroyed, but unlike the other fields its reference is not cleared
            // here.
            mAdViewList.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the two font buttons change the stored size by two
        // points in either direction and each reports an analytics action.
        switch (v.getId()) {
            case R.id.main_open_in_browser_btn:
                // The URL is opened with ACTION_VIEW only after a response has supplied it.
                if (mNewsListUrl != null) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mNewsListUrl)));
                    AnalyticsHandler.sendAction(getActivity(), AnalyticsHandler.ACTION_MAIN_ARTICLE_IN_WEB, null);
                }
                break;
            case R.id.main_enlarge_font_btn:
                changeSize(2);
                AnalyticsHandler.sendAction(getActivity(), AnalyticsHandler.ACTION_MAIN_ZOOM_IN, null);
                break;
            case R.id.main_shrink_font_btn:
                changeSize(-2);
                AnalyticsHandler.sendAction(getActivity(), AnalyticsHandler.ACTION_MAIN_ZOOM_OUT, null);
                break;
        }
    }

    /**
     * Keeps the stored text size between 11 and 23. When the current size is inside that range,
     * the step is applied only if the result also stays inside: 17 plus 2 saves 19, but 23 plus 2
     * gives 25, which fails the check and leaves 23. A stored value outside the range, such as 30,
     * is reset to 17 whichever button was pressed. Every saved change refreshes the adapter so the
     * rows redraw at the new size.
     */
    private void changeSize(int change) {
        final int MAX_LIMIT_TEXT_SIZE = 23;
        final int MIN_LIMIT_TEXT_SIZE = 11;

        int currentSize = ApplicationSettings.getInstance(getActivity()).textSize();

        if (currentSize <= MAX_LIMIT_TEXT_SIZE && currentSize >= MIN_LIMIT_TEXT_SIZE) {
            int newSize = currentSize + change;
            // Comparing against the bounds plus and minus one makes the check inclusive, so 11 and
            // 23 are allowed results.
            if (newSize < MAX_LIMIT_TEXT_SIZE + 1 && newSize > MIN_LIMIT_TEXT_SIZE - 1) {
                ApplicationSettings.getInstance(getActivity()).textSize(newSize);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            ApplicationSettings.getInstance(getActivity()).textSize(17);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shortens text that spans more than three lines to whole words ending in three dots. It reads
     * the laid-out TextView, so it must run after layout, which is why the adapter posts the call.
     * Each pass cuts at the end of the third line, steps back to the last space, strips trailing
     * spaces and . , : - characters, appends the dots and sets the text again, repeating until
     * three lines are enough.
     */
    static void setCorrectlyEllipsizedText(TextView tv) {
        if (tv.getLineCount() > 3) {
            while (tv.getLineCount() > 3) {
                // getLineEnd(2) gives the offset just past the third line, because lines are
                // counted from zero.
                int lineEndIndex = tv.getLayout().getLineEnd(2);
                String text = tv.getText().subSequence(0, lineEndIndex).toString().replace("&#160;", " ");
                // Cutting at the last space avoids ending in half a word: a third line ending
                // "rates rise, then" becomes "rates rise,", then "rates rise" after stripping, and
                // finally "rates rise...".
                int lastSpace = text.lastIndexOf(" ");
                // Without a space, the last three characters make room for the dots.
                text = text.substring(0, lastSpace > 0 ? lastSpace : text.length() - 3);
                String lastChar = text.substring(text.length() - 1);
                while (lastChar.equals(" ") || lastChar.equals(".") || lastChar.equals(",") || lastChar.equals(":") || lastChar.equals("-")) {
                    text = text.substring(0, text.length() - 1);
                    lastChar = text.substring(text.length() - 1);
                }
                text += "...";
                tv.setText(text);
            }
        } else {
            // Short text still gets the literal "&#160;" replaced with a space.
            String text = tv.getText().toString().replace("&#160;", " ");
            tv.setText(text);
        }
    }

    protected NewsListViewAdapter createAdapter() {
        // Depends on getActivity, so it returns a usable adapter only after attach. The flags make
        // categories clickable and keep row headers shown; a subclass can override this method to
        // configure the adapter differently.
        return new NewsListViewAdapter(getActivity(), true, true);
    }
}
