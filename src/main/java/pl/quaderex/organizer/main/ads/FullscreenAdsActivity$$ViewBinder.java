/*
 * Binds FullscreenAdsActivity's close button and web view, and routes close clicks through a
 * debouncing listener to closeAd. unbind nulls both fields.
 */
package pl.quaderex.organizer.main.ads;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.quaderex.organizer.R;

public class FullscreenAdsActivity$$ViewBinder<T extends FullscreenAdsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The close view is looked up once and serves both as the field and as the click target. A
    // missing view fails with the quoted description.
    view = finder.findRequiredView(source, R.id.ad_close, "field 'close' and method 'closeAd'");
    target.close = finder.castView(view, R.id.ad_close, "field 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeAd(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ads_webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.ads_webView, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.close = null;
    target.mWebView = null;
  }
}
