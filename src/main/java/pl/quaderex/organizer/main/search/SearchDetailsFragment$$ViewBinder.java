/*
 * Looks up the webView and search_details_wrapper views in the given source and stores them in the
 * target's mWebView and mProgressBar fields. unbind clears both fields again.
 */
package pl.quaderex.organizer.main.search;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import pl.quaderex.organizer.R;

public class SearchDetailsFragment$$ViewBinder<T extends SearchDetailsFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
    // The wrapper view is stored as a plain View with no cast, because mProgressBar is declared as
    // View.
    view = finder.findRequiredView(source, R.id.search_details_wrapper, "field 'mProgressBar'");
    target.mProgressBar = view;
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.mProgressBar = null;
  }

}
