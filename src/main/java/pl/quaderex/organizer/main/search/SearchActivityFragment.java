/*
 * Runs a paged news search and shows the results in a list. The search button checks that the
 * query is not empty and that the device is online, then resets paging and asks NewsApi for page
 * mPage through an Rx subscription. A response whose page matches mPage is appended to the adapter
 * and moves mPage on by one. A scroll listener asks for the next page once the end of the list is
 * near, and the mRunningUpdate flag keeps that to one request at a time. A row of order tabs built
 * from the config sets mCurrentOrder and reruns the search, and initData restores the query,
 * order, page and total from arguments or saved state.
 */
package pl.quaderex.organizer.main.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.Iterator;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.ApiProvider;
import pl.quaderex.organizer.core.CoreActivity;
import pl.quaderex.organizer.core.CoreFragment;
import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.dao.model.NewsResponse;
import pl.quaderex.organizer.dao.model.OrderType;
import pl.quaderex.organizer.dao.news.NewsApi;
import pl.quaderex.organizer.dao.utils.ApiUtils;
import pl.quaderex.organizer.events.MakeMessageDialogEvent;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.InforUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class SearchActivityFragment extends CoreFragment {

    public static final String TAG = SearchActivityFragment.class.getSimpleName();
    private static final String ORDER_TYPE = OrderType.TAG;
    private static final String TOTAL = TAG + "_total_";
    private static final String PAGE = TAG + "_page_";
    private static final String ACCURACY = "r";
    private static final String RELEASE_DATE = "dw";

    /**
     * True from updateList until the page arrives or the request ends. It is cleared in
     * onCompleted or onError, or when the scroll listener sees the item count grow past
     * mLastTotal.
     */
    private boolean mRunningUpdate = false;
    /**
     * Number of items before the end of the list at which the scroll listener asks for the next
     * page.
     */
    private int mThreshold = 3;


    @Bind(R.id.search_list)
    UltimateRecyclerView mList;

    @Bind(R.id.search_progress)
    View mProgressView;

    @Bind(R.id.search_progress_order)
    View mProgressViewOrder;

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefresh;

    @Bind(R.id.search_view_button)
    View mSearchButton;

    @Bind(R.id.search_view_input)
    EditText mSearchQuery;


    private SearchAdapter mAdapter;
    private Subscription mSubscription;
    private View mView;
    private String mQuery;
    private LinearLayoutManager mLayoutManager;



    /**
     * Adapter item count recorded when the last page was seen to arrive. The scroll listener
     * compares the current count with it to tell that new items came in.
     */
    private int mLastTotal;
    private RecyclerView.OnScrollListener mScrollListener;


    private NewsApi mNewsDataManager = ApiProvider.obtain().newsApi();


    /**
     * Checks run in this order: an empty query shows a dialog asking for a phrase, being offline
     * shows the no-internet dialog, and only otherwise does the search run.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String query = mSearchQuery.getText().toString();

            if (TextUtils.isEmpty(query)) {
                EventBus.getDefault().post(new MakeMessageDialogEvent(R.string.plase_provide_phase));
            } else if (!OrganizerApp.isConnected()) {
                EventBus.getDefault().post(new MakeMessageDialogEvent(R.string.no_internet));
            } else {
                refreshForView(v, false);
                // mQuery was just set by refreshForView to the same input text, so the analytics
                // label carries the submitted query.
                AnalyticsHandler.sendAction(OrganizerApp.getInstance(), AnalyticsHandler.ACTION_SEARCH, AnalyticsHandler.ACTION_SEARCH_LABEL + mQuery);
            }
        }
    };

    /**
     * Zero-based index of the page to request next. It is only advanced when a response for
     * exactly this page adds items.
     */
    private Integer mPage = 0;
    private Collection<OrderType> mOrderList = Config.getCurrentConfig().getSearchOrder();
    private String mCurrentOrder;


    /**
     * setRetainInstance keeps this instance, and with it the query, page and order fields, across
     * configuration changes. The loop takes the symbol of the first selected OrderType as the
     * default order. If none is selected, mCurrentOrder stays null.
     */
    public SearchActivityFragment() {
        setRetainInstance(true);

        for (OrderType ot : mOrderList) {
            if (ot.getSelected()) {
                mCurrentOrder = ot.getSymbol();
                break;
            }
        }

    }


    /**
     * The subscription is cancelled so a late response cannot touch views from the destroyed
     * layout. The adapter is detached because it may be the shared SearchAdapter singleton, which
     * outlives this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }

        if (mList != null) {
            mList.setAdapter(null);
            mList = null;
        }

    }

    /**
     * Does nothing for an empty query. orderChanged only picks which progress view shows: the order
     * one when true, the main one otherwise.
     */
    private void refreshForView(View v, boolean orderChanged) {
        mQuery = mSearchQuery.getText().toString();

        if (!TextUtils.isEmpty(mQuery)) {


            InforUtils.hideKeyboard(v);

            // Paging is reset before the progress view is shown and the request starts, so page 0
            // of the new query replaces the old results.
            resetPagination();


            if (!orderChanged) {
                mProgressView.setVisibility(View.VISIBLE);
            } else {
                mProgressViewOrder.setVisibility(View.VISIBLE);
            }
            updateList();
        }
    }

    /**
     * Reattaches the scroll listener, which onNext removes after the last page, then empties the
     * adapter and resets page and total to 0. mAdapter must already be set by onAttach.
     */
    private void resetPagination() {
        if (mList != null) {
            mList.setOnScrollListener(mScrollListener);
        }
        mAdapter.clear();
        mPage = 0;
        mLastTotal = 0;
    }


    private void updateList() {
        // Set until the page arrives, so scrolling meanwhile asks for it only once.
        mRunningUpdate = true;
        // mSubscription keeps the most recent request so onDestroyView can cancel it.
        mSubscription = search().subscribe(onSearch());
    }


    /**
     * Arguments are read here as well as in onCreateView, so the query is known for the analytics
     * event before any view exists.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        initData(args);

        AnalyticsHandler.sendAction(OrganizerApp.getInstance(), AnalyticsHandler.ACTION_SEARCH, AnalyticsHandler.ACTION_SEARCH_LABEL + mQuery);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The page and total are written under the PAGE and TOTAL keys that initData reads back
        // when the view is recreated.
        outState.putString(SearchActivity.PHARSE, mQuery);
        outState.putString(ORDER_TYPE, mCurrentOrder);
        outState.putInt(PAGE, mPage);
        outState.putInt(TOTAL, mLastTotal);
        super.onSaveInstanceState(outState);

    }

    /**
     * A null bundle changes nothing, and absent order, page or total keys keep the current values.
     * The query is always overwritten, though: a bundle without the phrase key sets mQuery to
     * null.
     */
    private void initData(Bundle args) {
        if (args != null) {
            mQuery = args.getString(SearchActivity.PHARSE, null);

            if (args.containsKey(OrderType.class.getSimpleName())) {
                mCurrentOrder = args.getString(OrderType.class.getSimpleName());
            }

            if (args.containsKey(PAGE)) {
                mPage = args.getInt(PAGE);
            }

            if (args.containsKey(TOTAL)) {
                mLastTotal = args.getInt(TOTAL);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // savedInstanceState is null on a first creation, so initData leaves the fields from the
        // constructor and setArguments as they are.
        initData(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mView = view;
        ButterKnife.bind(this, mView);

        // The layout manager is kept in a field because the scroll listener needs
        // findFirstVisibleItemPosition.
        mList.setLayoutManager(mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter may already hold items (retained instance or shared singleton), in which
        // case they show at once without a new request.
        mList.setAdapter(mAdapter);
        mSearchButton.setOnClickListener(mOnClickListener);
        mProgressViewOrder.setVisibility(View.GONE);

        createOrderSwitch(view);


        // Pull-to-refresh reloads from page 0 with the current mQuery. It skips the empty-query
        // and connectivity checks and shows no progress view of its own.
        mList.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPagination();
                updateList();
            }
        });


        mList.setOnScrollListener(mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = mAdapter.getItemCount();
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // While a request is running, an item count above mLastTotal means the page has
                // landed. The count is recorded and further requests are allowed again.
                if (mRunningUpdate) {
                    if (totalItemCount > mLastTotal) {
                        mRunningUpdate = false;
                        mLastTotal = totalItemCount;
                    }
                }

                // load the next page when the end of the list is within the threshold
                if (!mRunningUpdate && (totalItemCount - visibleItemCount) <= (firstVisibleItem + mThreshold)) {
                    // The progress view is shown only when the list holds more items than are on
                    // screen; a short list loads its next page silently.
                    if (totalItemCount > visibleItemCount) {
                        mProgressView.setVisibility(View.VISIBLE);
                    }
                    updateList();

                }
            }
        });


        InforUtils.animateProgress(mProgressView);
        InforUtils.animateProgress(mProgressViewOrder);


        // Restores the query text into the input but does not start a search; the user still has
        // to press the button.
        if (!TextUtils.isEmpty(mQuery)) {
            mSearchQuery.setText(mQuery);
        }


        return view;
    }

    /**
     * Builds one tab per configured OrderType, each with weight 1/n, so four types get 0.25 each.
     * Clicking a tab turns every tab inactive, highlights the clicked one, sets mCurrentOrder,
     * reruns the search with the order progress view and sends its analytics action if one is
     * configured. With no order types the whole placeholder is hidden.
     */
    private void createOrderSwitch(View view) {
        FrameLayout placeholder = (FrameLayout) view.findViewById(R.id.search_order_placeholder);
        final LinearLayout list = (LinearLayout) view.findViewById(R.id.search_order_list);


        Collection<OrderType> orderTypes = Config.getCurrentConfig().getSearchOrder();

        if (!orderTypes.isEmpty()) {

            final float weight = 1f / orderTypes.size();

            boolean isSelected = false;

            for (final OrderType type : orderTypes) {
                // Inflating with the list as parent but without attaching gives the TextView
                // LinearLayout.LayoutParams, which the weight cast two lines below relies on.
                TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.order_text_item, list, false);
                tv.setText(type.getTitle());
                list.addView(tv);
                ((LinearLayout.LayoutParams) tv.getLayoutParams()).weight = weight;

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int children = list.getChildCount();

                        for (int i = 0; i < children; i++) {
                            list.getChildAt(i).setBackgroundResource(R.color.order_color_inactive);
                        }

                        mCurrentOrder = type.getSymbol();
                        v.setBackgroundResource(R.color.order_color_active);

                        refreshForView(v, true);

                        String ga = null;

                        if (type != null && type.getGa() != null) {
                            ga = type.getGa().getAction();
                        }

                        if (ga != null) {
                            AnalyticsHandler.sendAction(v.getContext(), ga);
                        }

                    }
                });

                // The symbol tag lets the fallback below find this tab with findViewWithTag.
                tv.setTag(type.getSymbol());

                // A tab is highlighted here only when the config marks it selected and it matches
                // mCurrentOrder.
                if (type.getSelected()) {

                    if (mCurrentOrder.equals(type.getSymbol())) {
                        tv.setBackgroundResource(R.color.order_color_active);
                        isSelected = true;
                    }
                }


            }


            // Handles a current order, for example one restored from state, that differs from the
            // config's selected one. The tab tagged with mCurrentOrder is highlighted instead. If
            // no type has that symbol, no tab is highlighted.
            if (!isSelected) {
                Iterator<OrderType> iterator = orderTypes.iterator();
                while (iterator.hasNext()) {
                    OrderType type = iterator.next();

                    if (type.getSymbol().equals(mCurrentOrder)) {
                        View viewSelected = list.findViewWithTag(type.getSymbol());
                        viewSelected.setBackgroundResource(R.color.order_color_active);

                        break;

                    }
                }
            }

        } else {
            placeholder.setVisibility(View.GONE);
        }
    }

    /**
     * Both terminal callbacks hide the refresh spinner and progress views and clear
     * mRunningUpdate, so scrolling can request pages again even after a failure. onError shows a
     * toast only while an activity is attached.
     */
    private Subscriber<NewsResponse> onSearch() {

        return new Subscriber<NewsResponse>() {
            @Override
            public void onCompleted() {
                hideRefresh();
                hideProgress();
                mRunningUpdate = false;
            }

            @Override
            public void onError(Throwable e) {
                CoreActivity activity = (CoreActivity) getActivity();

                hideRefresh();
                hideProgress();
                mRunningUpdate = false;
                if (activity != null) {
                    activity.makeToast(R.string.error);
                }
            }

            @Override
            public void onNext(NewsResponse newsResponse) {
                updateAdapter(newsResponse);

                ApiUtils.saveWebGate(newsResponse.getWebGate());

                // With no next page, the scroll listener is removed, so scrolling asks for no more
                // pages until paging is reset.
                if (newsResponse != null && !newsResponse.getNextPageExists()) {
                    mList.setOnScrollListener(null);
                }
            }
        };
    }


    /**
     * The null checks cover callbacks that arrive when the views are not bound.
     */
    private void hideProgress() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }

        if (mProgressViewOrder != null) {
            mProgressViewOrder.setVisibility(View.GONE);
        }
    }

    private void hideRefresh() {

        if (mRefresh != null) {
            mRefresh.setRefreshing(false);
        }

    }

    /**
     * Items are appended only for a non-empty list whose page equals mPage. For example, with
     * mPage 2 and a response for page 2 with 10 items, they are added and mPage becomes 3. A stale
     * page or an empty list adds nothing, and the empty view appears only if nothing has loaded
     * yet (mPage 0).
     */
    private void updateAdapter(NewsResponse newsResponse) {

        if (newsResponse != null && newsResponse.getNewsList() != null && newsResponse.getNewsList().size() > 0 && newsResponse.getPage() != null && newsResponse.getPage() == mPage) {
            mList.hideEmptyView();
            mAdapter.addItems(newsResponse.getNewsList());
            mPage++;
        } else if (mPage == 0) {
            mList.showEmptyView();
        }
    }



    /**
     * Requests the page in mPage for the current query and order, so callers set those fields
     * first.
     */
    private Observable<NewsResponse> search() {
        return mNewsDataManager.search(mQuery, mPage, mCurrentOrder);
    }


    /**
     * When the finish-activities option is enabled, the shared singleton adapter is used, so
     * results persist across fragment instances. Otherwise each attach starts with a new, empty
     * adapter.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (InforUtils.isFinishActivitiesOptionEnabled(activity)) {
            mAdapter = SearchAdapter.getInstance();
        } else {
            mAdapter = new SearchAdapter();
        }
    }


    /**
     * Requests page mPage without resetting paging, so it continues the current query from where
     * it stopped.
     */
    public void forceUpdate() {
        updateList();
    }

}
