/*
 * Connects VideoFragment's two view fields to views found by id in the inflated layout, and clears
 * them again on unbind.
 */
package pl.quaderex.organizer.utils;

import android.view.View;
import android.widget.VideoView;

import butterknife.ButterKnife;

import pl.quaderex.organizer.R;

public class VideoFragment$$ViewBinder<T extends VideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup: it fails if the id is missing, and the text names the field for that
    // error.
    view = finder.findRequiredView(source, R.id.video, "field 'video'");
    target.video = finder.castView(view, R.id.video, "field 'video'");
    view = finder.findRequiredView(source, R.id.video_loading, "field 'videoLoading'");
    // The loading view is kept as a plain View, so no cast is needed.
    target.videoLoading = view;
  }

  @Override public void unbind(T target) {
    target.video = null;
    target.videoLoading = null;
  }
}
