/*
 * Binds the fragment's WebView and its loading wrapper view from the inflated layout, and clears
 * both references on unbind. findRequiredView fails when either id is missing from the layout.
 */
package pl.quaderex.organizer.main.browser;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import pl.quaderex.organizer.R;

public class BrowserFragment$$ViewBinder<T extends BrowserFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
    // The search_details_wrapper view is stored in mProgressBar as a plain View.
    view = finder.findRequiredView(source, R.id.search_details_wrapper, "field 'mProgressBar'");
    target.mProgressBar = view;
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
    target.mProgressBar = null;
  }
}
