/*
 * Looks up each view the search fragment needs by resource id in the given source and assigns it
 * to the fragment's package-visible fields. Views whose field type is narrower than View are cast
 * with castView. The three plain View fields (search button and both progress views) are assigned
 * directly. Every id goes through findRequiredView, so a layout missing any of them fails at bind
 * time, and the field name appears in the message.
 */
package pl.quaderex.organizer.main.search;

import android.view.View;

import butterknife.ButterKnife;

import pl.quaderex.organizer.R;

public class SearchActivityFragment$$ViewBinder<T extends SearchActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.search_list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mRefresh'");
    target.mRefresh = finder.castView(view, R.id.swipe_refresh_layout, "field 'mRefresh'");
    view = finder.findRequiredView(source, R.id.search_view_button, "field 'mSearchButton'");
    target.mSearchButton = view;
    view = finder.findRequiredView(source, R.id.search_progress, "field 'mProgressView'");
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.search_progress_order, "field 'mProgressViewOrder'");
    target.mProgressViewOrder = view;
    view = finder.findRequiredView(source, R.id.search_view_input, "field 'mSearchQuery'");
    target.mSearchQuery = finder.castView(view, R.id.search_view_input, "field 'mSearchQuery'");
  }

  /**
   * Clears the same six fields that bind sets, so the fragment stops holding views from a layout
   * it no longer shows.
   */
  @Override public void unbind(T target) {
    target.mList = null;
    target.mRefresh = null;
    target.mSearchButton = null;
    target.mProgressView = null;
    target.mProgressViewOrder = null;
    target.mSearchQuery = null;
  }
}
