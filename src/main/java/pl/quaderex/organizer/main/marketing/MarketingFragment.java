/*
 * Reuses the search-details layout and its InnerWebViewClient for a single page. onCreateView sets
 * up a JavaScript-enabled WebView and loads the URL once. onResume and onPause are forwarded to
 * the WebView, and onDestroyView stops and destroys it. Navigation events arrive through EventBus,
 * which CoreFragment registers only while the fragment is resumed.
 */
package pl.quaderex.organizer.main.marketing;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreFragment;
import pl.quaderex.organizer.events.WebBrowserNavigateEvent;
import pl.quaderex.organizer.main.search.SearchDetailsFragment;
import pl.quaderex.organizer.utils.InforUtils;
import pl.quaderex.organizer.utils.VideoSupportedWebChromeClient;

/**
 * Shows the marketing push's page (the MarketingActivity.OPEN_URL argument) in a WebView, with
 * browser-style back and forward on WebBrowserNavigateEvent.
 */
public class MarketingFragment extends CoreFragment {

    public static final String TAG = MarketingFragment.class.getSimpleName();

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_details_fragment, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        View progress = view.findViewById(R.id.search_details_wrapper);
        // No favourite for a marketing page.
        view.findViewById(R.id.fav).setVisibility(View.GONE);

        // The client drives the progress wrapper while a page loads.
        mWebView.setWebViewClient(new SearchDetailsFragment.InnerWebViewClient(progress));
        mWebView.setWebChromeClient(new VideoSupportedWebChromeClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Pages open zoomed out so that they fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setBackgroundColor(Color.WHITE);
        InforUtils.animateProgress(progress);

        // getArguments must hold OPEN_URL; with no arguments at all this line throws a
        // NullPointerException.
        mWebView.loadUrl(getArguments().getString(MarketingActivity.OPEN_URL));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mWebView is null after onDestroyView, so the lifecycle calls skip it then.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            // Stops any load before destroy. Clearing the field makes later events and lifecycle
            // calls do nothing.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * EventBus calls this on the main thread. A step is taken only when the history allows it;
     * otherwise the event is ignored.
     */
    public void onEventMainThread(WebBrowserNavigateEvent event) {
        if (mWebView != null) {
            int direction = event.getDirection();
            if (direction == WebBrowserNavigateEvent.NEXT && mWebView.canGoForward()) {
                mWebView.goForward();
            }
            if (direction == WebBrowserNavigateEvent.PREVIOUS && mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    }
}
