/*
 * Full-screen ad page that loads the injected ad URL into a JavaScript-enabled WebView. Links to a
 * different address are sent out to an external app through ACTION_VIEW. Back presses are ignored,
 * so the close button is the way out: it opens NewsListActivity and finishes this screen. Views
 * are bound in onCreate and released in onDestroy.
 */
package pl.quaderex.organizer.main.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import javax.inject.Inject;
import javax.inject.Named;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.CoreActivity;
import pl.quaderex.organizer.main.news.NewsListActivity;

public class FullscreenAdsActivity extends CoreActivity {
    private static final String TAG = FullscreenAdsActivity.class.getSimpleName();

    @Inject
    @Named("ad_url")
    String adUrl;

    @Bind(R.id.ads_webView)
    WebView mWebView;

    @Bind(R.id.ad_close)
    ImageButton close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        setContentView(R.layout.activity_fullscreen_ads);
        // Binding must come after setContentView so that the bound views exist.
        ButterKnife.bind(this);
        // Injection has to run before loadUrl below, or adUrl would still be unset.
        OrganizerApp.getApp().getContentComponent().inject(this);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(externalClient());
        mWebView.loadUrl(adUrl);
    }

    private WebViewClient externalClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the URL itself; returning false
                // lets it load in place.
                boolean retVal = true;
                if (!isProtocolChange(url)) {
                    externalLink(url);
                } else {
                    retVal = false;
                }

                return retVal;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        };
    }

    /**
     * Left empty without calling super, so back never closes this screen.
     */
    @Override
    public void onBackPressed() {

    }

    private boolean isProtocolChange(String url) {
        String urlNoProtocol = url.replace("http://", "").replace("https://", "");
        String urlWeb = mWebView.getUrl();
        boolean retVal = false;

        if (!TextUtils.isEmpty(urlWeb)) {
            urlWeb = urlWeb.replace("http://", "").replace("https://", "");
            if (urlWeb.equals(urlNoProtocol)) {
                retVal = true;
            }
        }

        return retVal;
    }

    public void externalLink(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }


    /**
     * Opens the news list and finishes this activity so it is not left underneath.
     */
    @OnClick(R.id.ad_close)
    public void closeAd(View view) {
        Intent intent = new Intent(this, NewsListActivity.class);
        intent.addFlags(0);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isOnlyOnline() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
