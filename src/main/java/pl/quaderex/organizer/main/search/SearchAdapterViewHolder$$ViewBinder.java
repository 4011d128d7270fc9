/*
 * Looks up the five views of one search result row by id and stores them in the holder's fields.
 * TextViews and ImageViews go through castView, while rowHolder is a plain View and is assigned
 * directly. unbind clears all five fields.
 */
package pl.quaderex.organizer.main.search;

import android.view.View;

import butterknife.ButterKnife;

import pl.quaderex.organizer.R;

public class SearchAdapterViewHolder$$ViewBinder<T extends SearchAdapterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.news_title, "field 'title'");
    target.title = finder.castView(view, R.id.news_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.news_row_holder, "field 'rowHolder'");
    // rowHolder groups the news title, lead and video marker, so the adapter can hide a whole news
    // row with one call.
    target.rowHolder = view;
    view = finder.findRequiredView(source, R.id.news_lead, "field 'lead'");
    target.lead = finder.castView(view, R.id.news_lead, "field 'lead'");
    view = finder.findRequiredView(source, R.id.ad_image, "field 'adImage'");
    target.adImage = finder.castView(view, R.id.ad_image, "field 'adImage'");
    view = finder.findRequiredView(source, R.id.video_enabled, "field 'video'");
    target.video = finder.castView(view, R.id.video_enabled, "field 'video'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.rowHolder = null;
    target.lead = null;
    target.adImage = null;
    target.video = null;
  }
}
