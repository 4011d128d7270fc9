/*
 * Connects TutorialFragment's three view fields to the views in its inflated layout and wires the
 * skip button's click to redirect; unbind clears the same fields, so the fragment holds no views
 * after its view is destroyed.
 */
package pl.quaderex.organizer.main.tutorial;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.quaderex.organizer.R;

public class TutorialFragment$$ViewBinder<T extends pl.quaderex.organizer.main.tutorial.TutorialFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is not in the layout; the quoted text names the field
        // in that error message.
        view = finder.findRequiredView(source, R.id.tutorial_view_pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.tutorial_view_pager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.tutorial_skip, "field 'button' and method 'redirect'");
        target.button = finder.castView(view, R.id.tutorial_skip, "field 'button'");
        // The debouncing listener drops a click that arrives while another is still being handled,
        // so a quick double tap does not run redirect twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.redirect(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.tutorial_indicator, "field 'circlePageIndicator'");
        target.circlePageIndicator = finder.castView(view, R.id.tutorial_indicator, "field 'circlePageIndicator'");
    }

    @Override public void unbind(T target) {
        target.viewPager = null;
        target.button = null;
        target.circlePageIndicator = null;
    }
}
