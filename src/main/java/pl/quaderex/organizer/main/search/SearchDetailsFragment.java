/*
 * Shows one News item in a WebView and lets the user mark or unmark it as a favourite.
 * setArguments supplies the news, a token parameter name and an autologin token, and saved state
 * in onCreateView can replace them. onCreateView configures the WebView and asks the injected
 * FavManager whether the item is a favourite. It then builds the page URL with the token inserted
 * and loads it with ApiUtils headers. The cached isFavourite value drives both the button icon and
 * what a click on the button does. The fragment is retained across configuration changes, so
 * onDestroyView tears down the WebView and the favourite-check subscription while the data fields
 * survive.
 */
package pl.quaderex.organizer.main.search;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Map;

import javax.inject.Inject;

import org.parceler.Parcels;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.CoreFragment;
import pl.quaderex.organizer.dao.favourites.FavManager;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.utils.ApiUtils;
import pl.quaderex.organizer.events.WebBrowserNavigateEvent;
import pl.quaderex.organizer.main.payments.FirstPagePreloaderWebViewClient;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.InforUtils;
import pl.quaderex.organizer.utils.Logger;
import pl.quaderex.organizer.utils.VideoSupportedWebChromeClient;

import rx.Subscription;
import rx.functions.Action1;

public class SearchDetailsFragment extends CoreFragment {

    public static final String TAG = SearchDetailsFragment.class.getSimpleName();
    /**
     * Bundle keys for the token's parameter name and its value; the TAG prefix keeps them apart
     * from other keys in the same Bundle.
     */
    public static final String TOKEN_VARNAME = TAG + "_token_varname_";
    public static final String AUTOLOGIN_TOKEN = TAG + "_autologin_token_";
    private static final String ANCHOR = "#";
    /**
     * When false, setArguments skips the search-details analytics event; the value is set at
     * construction, before setArguments can run.
     */
    protected boolean handleAnalytics = true;
    /**
     * Injected in onCreate and cleared in onDestroy; checkFavourite and the favourite button both
     * use it, so it must be set while the view exists.
     */
    @Inject
    FavManager module;
    @Bind(R.id.webView)
    WebView mWebView;
    @Bind(R.id.search_details_wrapper)
    View mProgressBar;
    private News mSelectedNews;
    private String mUrl;
    /**
     * mVarname and mAutoToken come from arguments or saved state; getTempToken adds them to the
     * URL only when both are non-empty.
     */
    private String mVarname;
    private String mAutoToken;
    /**
     * Set by getUrl to the part of the news URL from the first '#' onward; it stays unchanged when
     * the URL has no '#'.
     */
    private String mSuffix;
    /**
     * Holds the favourite check so onDestroyView can cancel it.
     */
    private Subscription mSubscription;
    private ImageButton fab;
    /**
     * Cached favourite state, updated by checkFab; a button click reads it to choose between
     * delete and add.
     */
    private boolean isFavourite = false;

    public SearchDetailsFragment() {
        // A retained instance keeps its fields (news, tokens, favourite state) across
        // configuration changes, but onCreateView still runs again for each new view.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills module here, before onCreateView calls checkFavourite on it.
        OrganizerApp.getApp()
                .getContentComponent()
                .inject(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        module = null;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The fields are read before the analytics check, so mSelectedNews is available as the
        // event label.
        initData(args);

        if (mSelectedNews != null && handleAnalytics) {
            AnalyticsHandler.sendAction(OrganizerApp.getInstance(), AnalyticsHandler.ACTION_SEARCH_DETAILS, mSelectedNews.getTitle());
        }
    }

    private void initData(Bundle args) {
        // A null Bundle, such as the saved state on a first creation, leaves the values from
        // setArguments untouched.
        if (args != null) {
            mSelectedNews = Parcels.unwrap(args.getParcelable(SearchDetailsActivity.ITEM_NEWS));
            mVarname = args.getString(TOKEN_VARNAME, null);
            mAutoToken = args.getString(AUTOLOGIN_TOKEN, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mWebView != null) {
            // Stops any load and destroys the WebView before dropping the reference; otherwise a
            // retained fragment would keep the old view's WebView alive.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        if (mSubscription != null) {
            // Cancels the favourite check so its callback no longer updates the button from the
            // destroyed view.
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // initData reads these three values back in onCreateView when the view is rebuilt from
        // saved state.
        outState.putParcelable(SearchDetailsActivity.ITEM_NEWS, Parcels.wrap(mSelectedNews));
        outState.putString(TOKEN_VARNAME, mVarname);
        outState.putString(AUTOLOGIN_TOKEN, mAutoToken);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Forwarding onResume and onPause keeps the page's own processing in step with the
            // fragment's visibility.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state, when present, overrides the argument values before the URL is built.
        initData(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_details_fragment, container, false);
        ButterKnife.bind(this, view);

        // Hardware layers are used from KitKat up; older versions fall back to software rendering.
        mWebView.setLayerType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
        // The wrapper view goes to the client, which passes it to its
        // FirstPagePreloaderWebViewClient parent as the loading view.
        mWebView.setWebViewClient(new InnerWebViewClient(mProgressBar));
        mWebView.setWebChromeClient(new VideoSupportedWebChromeClient());
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // DOM storage and JavaScript are enabled for script-driven pages; zoom works by gesture
        // while the on-screen controls stay hidden.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        InforUtils.animateProgress(mProgressBar);

        fab = (ImageButton) view.findViewById(R.id.fav);
        fab.setOnClickListener(onFabClick());

        // Both this call and getUrl dereference mSelectedNews, so the fragment needs a News in its
        // arguments or saved state. The favourite check starts before the page load, and its
        // result arrives through changeFabState.
        checkFavourite();
        mUrl = getUrl();
        // log the address without the autologin token
        Logger.e(TAG, mSelectedNews.getUrl());

        // Loads the URL that carries the token, not the logged news URL.
        loadUrl(mUrl);

        return view;
    }

    private void checkFavourite() {
        // The Boolean result goes to changeFabState and any error is dropped; the returned
        // Subscription is kept for cancelling.
        mSubscription = module.isFavourite(mSelectedNews.getInforid(), changeFabState(), onErrorNothing());
    }

    private Action1<Boolean> changeFabState() {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean isFavourite) {
                checkFab(isFavourite);
                SearchDetailsFragment.this.isFavourite = isFavourite;
            }
        };
    }

    private void checkFab(final boolean isFavourite) {
        this.isFavourite = isFavourite;

        if (fab != null) {
            // post queues the icon change on the button's message queue, so it runs on the main
            // thread whichever thread delivered the result.
            fab.post(new Runnable() {
                @Override
                public void run() {
                    if (isFavourite) {
                        fab.setImageResource(R.drawable.ic_favorite_full);
                    } else {
                        fab.setImageResource(R.drawable.ic_favorite_border);
                    }
                    fab.invalidate();
                    fab.requestLayout();
                }
            });
        }
    }

    /**
     * Errors from FavManager are swallowed, which leaves the button and isFavourite as they were.
     */
    private Action1<Throwable> onErrorNothing() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        };
    }

    private View.OnClickListener onFabClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached state picks the operation: a favourite is deleted, anything else is
                // added. These subscriptions are not stored, so onDestroyView does not cancel
                // them.
                if (isFavourite) {
                    module.deleteFavourite(mSelectedNews.getInforid(), onDeletedFav(), onErrorNothing());
                } else {
                    module.addFavourite(mSelectedNews.getInforid(), onAddedFav(), onErrorNothing());
                }
            }
        };
    }

    /**
     * The Boolean the manager reports after the add becomes the new state, so the icon shows the
     * manager's answer rather than an assumed toggle.
     */
    private Action1<Boolean> onAddedFav() {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean favourite) {
                checkFab(favourite);
            }
        };
    }

    /**
     * Same as onAddedFav: the manager's reported state after the delete goes straight to checkFab.
     */
    private Action1<Boolean> onDeletedFav() {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean favourite) {
                checkFab(favourite);
            }
        };
    }

    /**
     *
     * @return url
     */
    private String getUrl() {
        // The token goes before the first '#', so it lands in the query part rather than the
        // fragment. For example, 'page?id=5#part' with name 'k' and token 'T' becomes
        // 'page?id=5&k=T#part'. A URL without '#' just gets the token appended.
        String url = mSelectedNews.getUrl();
        String result;
        if (!TextUtils.isEmpty(url) && url.contains(ANCHOR)) {
            int index = url.indexOf(ANCHOR);
            String prefix = url.substring(0, index);
            String suffix = url.substring(index, url.length());
            mSuffix = suffix;
            result = prefix + getTempToken() + suffix;
        } else {
            result = url + getTempToken();
        }
        return result;
    }

    /**
     * @return token or empty when token is null
     */
    private String getTempToken() {
        // Produces '&name=token' only when both parts are non-empty; otherwise the empty result
        // leaves the URL unchanged.
        return !TextUtils.isEmpty(mVarname) && !TextUtils.isEmpty(mAutoToken) ? "&" + mVarname + "=" + mAutoToken : "";
    }


    //-----------------------Subscribe methods------------------------------//

    //WEB BROWSER EVENTS
    public void onEventMainThread(WebBrowserNavigateEvent event) {
        // Events that arrive after the view is destroyed are ignored.
        if (mWebView != null) {
            int direction = event.getDirection();
            // Each direction moves only when the WebView history allows it; any other direction
            // value does nothing.
            if (direction == WebBrowserNavigateEvent.NEXT && mWebView.canGoForward()) {
                mWebView.goForward();
            }
            if (direction == WebBrowserNavigateEvent.PREVIOUS && mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    }

    //-----------------UTILS--------------------------------------------//

    public void loadUrl(String pUrl) {
        if (mWebView != null) {
            // Every load carries the headers from ApiUtils.getWebGateHeaders, and nothing loads
            // once the view is gone.
            Map<String, String> headers = ApiUtils.getWebGateHeaders();
            mWebView.loadUrl(pUrl, headers);
        }
    }

    //-----------------------INNER WEBVIEW CLIENT-----------------------//

    public static class InnerWebViewClient extends FirstPagePreloaderWebViewClient {

        /**
         * Passes the wrapper view to the parent client as its loading view.
         */
        public InnerWebViewClient(View loading) {
            super(loading);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

    }

}
