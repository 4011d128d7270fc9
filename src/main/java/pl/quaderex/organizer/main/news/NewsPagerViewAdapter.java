/*
 * Shows each news item's HTML in a WebView through a view-based pager, without fragments.
 * instantiateItem inflates the details layout, configures the WebView using the shared text zoom
 * setting, hides the ad view, loads the item's content and adds the page to the container.
 * destroyItem removes that page, and isViewFromObject pairs the two by identity. addItems swaps in
 * the caller's list as a whole.
 */
package pl.quaderex.organizer.main.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.main.payments.FirstPagePreloaderWebViewClient;
import pl.quaderex.organizer.utils.ApplicationSettings;
import pl.quaderex.organizer.utils.InforUtils;
import pl.quaderex.organizer.utils.VideoSupportedWebChromeClient;

@Deprecated
public class NewsPagerViewAdapter extends PagerAdapter {
  private static final String TAG = NewsPagerViewAdapter.class.getSimpleName();
  private List<News> mItems;

  /**
   * Fetched once in the constructor; its textZoom is applied to every WebView this adapter
   * creates.
   */
  ApplicationSettings settings;
  public NewsPagerViewAdapter() {
    mItems = new ArrayList<>();

    settings = ApplicationSettings.getInstance(OrganizerApp.getInstance());
  }

  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    final LayoutInflater inflater = LayoutInflater.from(container.getContext());
    final View layout = inflater.inflate(R.layout.news_details_fragment, container, false);
    // Hardware layering from KitKat on, software layering below it.
    final int layerType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE;

    layout.setLayerType(layerType, null);
    final WebView webView = (WebView) layout.findViewById(R.id.details_web_view);
    webView.setWebChromeClient(new VideoSupportedWebChromeClient());
    webView.setWebViewClient(new CustomWebViewClient());
    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setTextZoom(settings.textZoom());
    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    webView.getSettings().setLoadWithOverviewMode(true);

    final AdView adView = (AdView) layout.findViewById(R.id.ad_view_details);

    News news = mItems.get(position);
    // The page must be attached here, since PagerAdapter expects instantiateItem to add its view
    // to the container.
    container.addView(layout);

    final BroadcastReceiver internetBroadCastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // TODO if it is not visible for user
        hideAd(adView);
      }
    };

    final BroadcastReceiver noInternetBroadCastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // TODO if it is not visible for user
        showAd(adView);
      }
    };
    // The ad view stays hidden until the listener set in requestAds sees a loaded ad.
    adView.setVisibility(View.GONE);
    // A null base URL and history URL; the stored HTML string is rendered as UTF-8 text/html.
    webView.loadDataWithBaseURL(null, news.getContent(), "text/html","UTF-8", null);
    return layout;
  }

  public void showAd(AdView adView){
  }
  
  /**
   * Destroys the ad before hiding it; a null view is ignored.
   */
  public void hideAd(AdView adView){
    if (adView != null) {
      adView.destroy();
      adView.setVisibility(View.GONE);
    }
  }
  /**
   * Builds the request through InforUtils.onDebugTestAd, starts loading, and attaches a listener
   * that shows the view on success and hides it on failure. An IllegalStateException from the ad
   * library is printed and swallowed, and a null view returns at once.
   */
  private void requestAds(final AdView adView) {
    if (adView == null)
      return;

    try {
      AdRequest adRequest = InforUtils.onDebugTestAd(new AdRequest.Builder()).build();
      adView.loadAd(adRequest);
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded () {
          adView.setVisibility(View.VISIBLE);
          super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad (int errorCode){
          super.onAdFailedToLoad(errorCode);
          adView.setVisibility(View.GONE);
        }
      });
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (object instanceof View){
      View view = (View) object;
      view.getTag();
      view.setTag(null);
    }
    // Removes the view returned by instantiateItem; the cast requires object to be a View.
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself, so identity is the match.
    return view == object;
  }

  public void addItems(List<News> items) {
    if (items == null || items.isEmpty())
      return;
    // Keeps a reference to the caller's list rather than copying or appending, replacing all
    // earlier items; null or empty input leaves the current items untouched.
    mItems = items;
    notifyDataSetChanged();
  }

  private class ReciviersHolder {
    private final BroadcastReceiver internetBroadCastReceiver;
    private final BroadcastReceiver noInternetBroadCastReceiver;

    public ReciviersHolder(BroadcastReceiver internetBroadCastReceiver, BroadcastReceiver noInternetBroadCastReceiver) {
      this.internetBroadCastReceiver = internetBroadCastReceiver;
      this.noInternetBroadCastReceiver = noInternetBroadCastReceiver;
    }
  }

  /**
   * Hands each link to FirstPagePreloaderWebViewClient.handleUrl; returning true keeps the WebView
   * from loading the URL itself.
   */
  public class CustomWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return FirstPagePreloaderWebViewClient.handleUrl(url, view);
    }
  }
}
