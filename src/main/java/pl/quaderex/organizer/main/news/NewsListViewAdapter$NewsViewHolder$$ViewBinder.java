/*
 * Fills a row holder's fields with the views of one inflated news row, found by id, and clears
 * them again in unbind. The holder's constructor calls ButterKnife.bind with the row view, and
 * every lookup is required, so a row layout lacking any of the ten ids fails at binding.
 */
package pl.quaderex.organizer.main.news;

import android.view.View;

import butterknife.ButterKnife;

import pl.quaderex.organizer.R;

public class NewsListViewAdapter$NewsViewHolder$$ViewBinder<T extends pl.quaderex.organizer.main.news.NewsListViewAdapter.NewsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.news_row_holder, "field 'rowHolder'");
    target.rowHolder = finder.castView(view, R.id.news_row_holder, "field 'rowHolder'");
    view = finder.findRequiredView(source, R.id.news_title, "field 'title'");
    target.title = finder.castView(view, R.id.news_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.news_lead, "field 'lead'");
    target.lead = finder.castView(view, R.id.news_lead, "field 'lead'");
    view = finder.findRequiredView(source, R.id.news_category, "field 'category'");
    target.category = finder.castView(view, R.id.news_category, "field 'category'");
    view = finder.findRequiredView(source, R.id.news_date, "field 'date'");
    target.date = finder.castView(view, R.id.news_date, "field 'date'");
    view = finder.findRequiredView(source, R.id.news_list_vertical_separator, "field 'separator'");
    // Separator, header and video are typed as plain View, so they are assigned without a cast.
    target.separator = view;
    view = finder.findRequiredView(source, R.id.ad_image, "field 'adImage'");
    target.adImage = finder.castView(view, R.id.ad_image, "field 'adImage'");
    view = finder.findRequiredView(source, R.id.news_category_icon, "field 'categoryImage'");
    target.categoryImage = finder.castView(view, R.id.news_category_icon, "field 'categoryImage'");
    view = finder.findRequiredView(source, R.id.row_header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.video_enabled, "field 'video'");
    target.video = view;
  }

  @Override
  public void unbind(T target) {
    // All ten references are cleared so the holder no longer points at the row's views.
    target.rowHolder = null;
    target.title = null;
    target.lead = null;
    target.category = null;
    target.date = null;
    target.separator = null;
    target.adImage = null;
    target.categoryImage = null;
    target.header = null;
    target.video = null;
  }
}
