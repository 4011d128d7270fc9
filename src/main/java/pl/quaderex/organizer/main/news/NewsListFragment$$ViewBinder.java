/*
 * Connects the fragment's annotated view fields to views found by id in a given source view, and
 * routes list item clicks back to the fragment. bind must run before the fragment touches those
 * fields, and each lookup is required, so a layout lacking any of the four ids fails the bind.
 * unbind clears the same four fields again.
 */
package pl.quaderex.organizer.main.news;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import pl.quaderex.organizer.R;

public class NewsListFragment$$ViewBinder<T extends pl.quaderex.organizer.main.news.NewsListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.container, "field 'mSwipeRefreshLayout'");
    // The list view found here is used twice: it becomes the field value, and its item clicks go
    // straight to the fragment's onItemClick with the arguments unchanged.
    view = finder.findRequiredView(source, R.id.news_list_view, "field 'mNewsListView' and method 'onItemClick'");
    target.mNewsListView = finder.castView(view, R.id.news_list_view, "field 'mNewsListView'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    view = finder.findRequiredView(source, R.id.last_update_bar, "field 'mLastUpdateBar'");
    target.mLastUpdateBar = finder.castView(view, R.id.last_update_bar, "field 'mLastUpdateBar'");
    view = finder.findRequiredView(source, R.id.ad_view_list, "field 'mAdViewList'");
    target.mAdViewList = finder.castView(view, R.id.ad_view_list, "field 'mAdViewList'");
  }

  @Override
  public void unbind(T target) {
    target.mSwipeRefreshLayout = null;
    target.mNewsListView = null;
    target.mLastUpdateBar = null;
    target.mAdViewList = null;
  }
}
