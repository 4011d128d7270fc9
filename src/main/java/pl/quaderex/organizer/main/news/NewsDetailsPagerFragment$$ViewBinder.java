/*
 * Binds NewsDetailsPagerFragment's pager and ad fields to the news_pager and ad_view_details views
 * found in the source, and clears both on unbind.
 */
package pl.quaderex.organizer.main.news;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;

import pl.quaderex.organizer.R;

public class NewsDetailsPagerFragment$$ViewBinder<T extends NewsDetailsPagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, so both views must exist in
    // it.
    view = finder.findRequiredView(source, R.id.news_pager, "field 'newsPager'");
    target.newsPager = finder.castView(view, R.id.news_pager, "field 'newsPager'");
    view = finder.findRequiredView(source, R.id.ad_view_details, "field 'mAdViewDetails'");
    target.mAdViewDetails = finder.castView(view, R.id.ad_view_details, "field 'mAdViewDetails'");
  }

  @Override
  public void unbind(T target) {
    target.newsPager = null;
    target.mAdViewDetails = null;
  }
}
