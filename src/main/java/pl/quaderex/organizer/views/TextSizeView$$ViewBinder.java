/*
 * Connects a TextSizeView's plus, minus, progress and close fields to the views with those ids in
 * its inflated layout. Clicks on the two step buttons go to changeProgressValue, and clicks on the
 * close button go to close. bind must run before the target uses these fields, and unbind clears
 * them again.
 */
package pl.quaderex.organizer.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.quaderex.organizer.R;

public class TextSizeView$$ViewBinder<T extends TextSizeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent, so the layout must
    // contain all four ids.
    view = finder.findRequiredView(source, R.id.text_button_plus, "field 'plus' and method 'changeProgressValue'");
    target.plus = finder.castView(view, R.id.text_button_plus, "field 'plus'");
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so quick
    // repeated taps do not each fire.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changeProgressValue(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_button_minus, "field 'minus' and method 'changeProgressValue'");
    target.minus = finder.castView(view, R.id.text_button_minus, "field 'minus'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changeProgressValue(p0);
      }
    });
    // The seek bar gets no click listener here, because TextSizeView attaches its own change
    // listener.
    view = finder.findRequiredView(source, R.id.text_size_progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.text_size_progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.text_size_close, "field 'close' and method 'close'");
    target.close = finder.castView(view, R.id.text_size_close, "field 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.close(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Clearing the fields stops the target from keeping references to the views after unbinding.
    target.plus = null;
    target.minus = null;
    target.progress = null;
    target.close = null;
  }
}
