/*
 * Backs a fragment pager with an in-memory list of news items that only grows. addItems appends
 * and notifies the pager, and getItem builds a new NewsDetailsFragment for a position, passing the
 * item wrapped by Parceler in a bundle and handing the favourite flag to the fragment's
 * loadFromApi.
 */
package pl.quaderex.organizer.main.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import pl.quaderex.organizer.dao.model.News;

public class NewsPagerAdapter extends FragmentPagerAdapter {

  private final boolean mIsFavourite;
  private final ArrayList<News> mItems;

  public NewsPagerAdapter(FragmentManager fm, boolean isFavourite) {
    super(fm);
    mItems = new ArrayList<>();
    mIsFavourite = isFavourite;
  }

  public NewsPagerAdapter(FragmentManager fm) {
    this(fm, false);
  }

  public void addItems(List<News> newsList) {
    // Null or empty input returns early, so the pager is not notified when nothing was added.
    if (newsList == null || newsList.isEmpty())
      return;
    mItems.addAll(newsList);
    notifyDataSetChanged();
  }

  @Override
  public Fragment getItem(int position) {
    News news = mItems.get(position);
    Bundle bundle = new Bundle();
    bundle.putParcelable(NewsDetailsFragment.NEWS, Parcels.wrap(news));
    NewsDetailsFragment fragment = NewsDetailsFragment.newInstance(bundle);
    fragment.loadFromApi(mIsFavourite);
    return fragment;
  }

  public News getNews(int position) {
    return mItems.get(position);
  }

  @Override
  public int getCount() {
    return mItems.size();
  }
}
