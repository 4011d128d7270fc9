/*
 * Connects AboutFragment's three view fields to the about layout and sends clicks on the tutorial
 * button to the fragment's tutorial method. unbind clears the same three fields.
 */
package pl.quaderex.organizer.main.about;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.quaderex.organizer.R;

public class AboutFragment$$ViewBinder<T extends AboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, and castView does
    // the same if the view has the wrong type.
    view = finder.findRequiredView(source, R.id.about_text_wrapper, "field 'textView'");
    target.textView = finder.castView(view, R.id.about_text_wrapper, "field 'textView'");
    view = finder.findRequiredView(source, R.id.about_text_app, "field 'appAbout'");
    target.appAbout = finder.castView(view, R.id.about_text_app, "field 'appAbout'");
    view = finder.findRequiredView(source, R.id.go_to_tutorial, "field 'tutorial' and method 'tutorial'");
    target.tutorial = finder.castView(view, R.id.go_to_tutorial, "field 'tutorial'");
    // The debouncing listener ignores taps that arrive before the main thread has finished
    // handling the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tutorial(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.textView = null;
    target.appAbout = null;
    target.tutorial = null;
  }
}
