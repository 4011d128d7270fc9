/*
 * Shows a loading view until the web view finishes a page, then swaps the two, and routes tapped
 * URLs. The static handleUrl checks a URL against five cases in a fixed order. Video-provider
 * links go to InforUtils. Internal links, mailto links and other outside links are posted on the
 * EventBus as events. A URL that matches the page already shown, once "https" is treated as
 * "http", is loaded in the same web view.
 */
package pl.quaderex.organizer.main.payments;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.greenrobot.event.EventBus;

import pl.quaderex.organizer.events.LaunchBrowserActivityEvent;
import pl.quaderex.organizer.events.LaunchMailToEvent;
import pl.quaderex.organizer.events.LoadInternalLinkEvent;
import pl.quaderex.organizer.utils.InforUtils;
import pl.quaderex.organizer.utils.Links;

public class FirstPagePreloaderWebViewClient extends WebViewClient
{
      /**
       * Loading indicator, hidden in onPageFinished.
       */
      private final View mLoading;

      public FirstPagePreloaderWebViewClient(final View loading)
      {
            super();
            mLoading = loading;
      }

      @Override
      public void onPageFinished(final WebView view, final String url)
      {
            super.onPageFinished(view, url);
            // Runs after every finished page, so later loads also hide the indicator and show the
            // web view again.
            mLoading.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            view.invalidate();
      }

      /**
       * The first matching case wins, and the method returns true in every branch. A null URL
       * skips the video check, and isMailTo returns false for it.
       */
      public static boolean handleUrl(final String url, final WebView view)
      {
            if ((url != null) && InforUtils.isVideoProvider(url))
            {
                  InforUtils.handleWebBrowserVideo(url);
            } else if (Links.isInternal(url))
            {
                  EventBus.getDefault().post(new LoadInternalLinkEvent(Links.parse(url)));
            } else if (isMailTo(url))
            {
                  EventBus.getDefault().post(new LaunchMailToEvent(url));
            } else if (isHttpsRedirect(url, view))
            {
                  view.loadUrl(url);
            } else
            {
                  EventBus.getDefault().post(new LaunchBrowserActivityEvent(url, null, null, false, null));
            }

            return true;
      }

      private static boolean isHttpsRedirect(String url, WebView view)
      {
            return sanitaze(url).equalsIgnoreCase(sanitaze(view.getUrl()));
      }

      private static String sanitaze(final String input)
      {
            // Null or empty input becomes "". Each "https" in the string becomes "http", not only
            // the one in the scheme.
            return TextUtils.isEmpty(input) ? "" : input.replace("https", "http");
      }

      private static boolean isMailTo(String url)
      {
            return !TextUtils.isEmpty(url) && url.startsWith("mailto:");
      }

      @Override
      public void onScaleChanged(WebView view, float oldScale, float newScale)
      {
            super.onScaleChanged(view, oldScale, newScale);

            if (view != null)
            {
                  // Redraws at the new zoom level. The null check guards the call.
                  view.invalidate();
            }
      }
}
