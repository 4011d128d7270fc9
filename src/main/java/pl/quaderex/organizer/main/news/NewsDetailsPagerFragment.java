/*
 * Pages through a list of news items via NewsPagerAdapter, with a banner ad below. newInstance
 * stores the list, the start index and the favourite flag in static fields; onAttach builds the
 * adapter from them, and onCreateView installs it, opens the start page and posts a
 * ChangedNewsEvent on each page change. Network broadcasts, received only between onResume and
 * onPause, hide the ad when the connection drops.
 */
package pl.quaderex.organizer.main.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreFragment;
import pl.quaderex.organizer.dao.DatabaseHandler;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.utils.InforUtils;
import pl.quaderex.organizer.utils.Logger;
import pl.quaderex.organizer.utils.NetworkStateReceiver;

public class NewsDetailsPagerFragment extends CoreFragment {

    public static final String TAG = NewsDetailsPagerFragment.class.getSimpleName();
    public static final String LIST = TAG + "_items_list_";
    /**
     * Static, like the two fields below: every instance sees the values from the latest
     * newInstance, and a later call replaces them for any instance still alive.
     */
    private static boolean mIsFavourite;
    private static List<News> mItems;
    /**
     * -1 means no selection. newInstance sets it anew, to -1 when no id matches.
     */
    private static int mSelectedItem = -1;
    private NewsPagerAdapter mAdapter;

    @Bind(R.id.news_pager)
    ViewPager newsPager;
    @Bind(R.id.ad_view_details)
    AdView mAdViewDetails;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail_pager, container, false);
        ButterKnife.bind(this, view);
        // Keeps two pages on each side of the current one alive.
        newsPager.setOffscreenPageLimit(2);
        newsPager.setAdapter(mAdapter);
        newsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                              }

                                              @Override
                                              public void onPageSelected(int position) {
                                                  // position indexes the adapter's own copy, which a
                                                  // later newInstance does not replace.
                                                  News news = mAdapter.getNews(position);
                                                  EventBus.getDefault().post(new ChangedNewsEvent(news));

                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int state) {

                                              }
                                          }
        );
        // With no matching id the pager stays on its first page.
        if (mSelectedItem > -1) {
            newsPager.setCurrentItem(mSelectedItem);
        }
        mAdViewDetails.setVisibility(View.GONE);
        return view;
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

    @Override
    public void onPause() {
        super.onPause();
        if (mAdViewDetails != null) mAdViewDetails.pause();
        // Paired with the registrations in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so neither side may move alone.
        getActivity().unregisterReceiver(internetBroadCastReceiver);
        getActivity().unregisterReceiver(noInternetBroadCastReceiver);
        Logger.e(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e(TAG, "onResume");
        if (mAdViewDetails != null) mAdViewDetails.resume();
        getActivity().registerReceiver(noInternetBroadCastReceiver, new IntentFilter(NetworkStateReceiver.INTERNET_IS_OFF));
        getActivity().registerReceiver(internetBroadCastReceiver, new IntentFilter(NetworkStateReceiver.INTERNET_IS_ON));
    }

    private void requestAds() {
        if (mAdViewDetails != null) {
            try {
                AdRequest adRequest = InforUtils.onDebugTestAd(new AdRequest.Builder()).build();
                mAdViewDetails.loadAd(adRequest);
                // Shows the ad once one loads and hides it when loading fails.
                mAdViewDetails.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mAdViewDetails.setVisibility(View.VISIBLE);
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        mAdViewDetails.setVisibility(View.GONE);
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void showAd() {
        if (mAdViewDetails != null) {
        }
    }

    public void hideAd() {
        if (mAdViewDetails != null) {
            // Paused, not destroyed, so onResume can resume it.
            mAdViewDetails.pause();
            mAdViewDetails.setVisibility(View.GONE);
        }
    }

    public NewsDetailsPagerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each overload builds a fresh adapter filled from mItems, so when both run, the later one
        // is what onCreateView installs.
        mAdapter = new NewsPagerAdapter(getChildFragmentManager(), mIsFavourite);
        initData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAdapter = new NewsPagerAdapter(getChildFragmentManager(), mIsFavourite);
        initData();
    }

    private void initData() {
        // Requires newInstance to have set mItems first.
        mAdapter.addItems(mItems);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ad is destroyed with the view, and unbind then nulls both bound fields, which the
        // null checks in the other methods rely on.
        if (mAdViewDetails != null) {
            mAdViewDetails.destroy();
        }
        ButterKnife.unbind(this);
    }

    public static CoreFragment newInstance(Bundle bundle) {
        // The empty default keeps equals from failing when no id is given; then no item matches
        // and the index stays -1.
        String inforId = bundle.getString(NewsDetailsFragment.BUNDLE_NEWS_ID, "");
        ArrayList<Parcelable> parcelableList = bundle.getParcelableArrayList(LIST);
        // A parcelled list takes precedence; a missing or empty one falls back to the news stored
        // in the local database.
        if (parcelableList != null && !parcelableList.isEmpty()) {
            mItems = newsListFromParcelable(parcelableList);
        } else {
            mItems = DatabaseHandler.getInstance().getNews();
        }
        final boolean isFavourite = bundle.getBoolean(NewsDetailsActivity.IS_FAVOURITE, false);
        mSelectedItem = -1;
        // The first match wins: for ids a, b, b and inforId b, the start index is 1.
        for (int i = 0; i < mItems.size(); i++) {
            News item = mItems.get(i);
            if (inforId.equals(item.getInforid())) {
                mSelectedItem = i;
                break;
            }
        }
        NewsDetailsPagerFragment fragment = new NewsDetailsPagerFragment();
        fragment.setIsFavourite(isFavourite);
        return fragment;
    }

    private void setIsFavourite(boolean isFavourite) {
        mIsFavourite = isFavourite;
    }

    private static List<News> newsListFromParcelable(ArrayList<Parcelable> parcelableList) {
        // Keeps the parcelled order, so the start index found in newInstance points at the same
        // item.
        List<News> list = new ArrayList<>();
        for (Parcelable parcelable : parcelableList) {
            list.add((News) Parcels.unwrap(parcelable));
        }
        return list;
    }
}
