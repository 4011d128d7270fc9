/*
 * Hosts a WebView that renders a BrowserInfo either as inline HTML or by loading its URL, together
 * with a favourite toggle button. Dependencies are injected in onCreate, the view is bound and
 * configured in onCreateView, and the BrowserInfo comes from the arguments built by newInstance.
 * The favourite state starts from an asynchronous FavManager query. Each tap calls add or delete
 * depending on the cached isFavourite flag, and each result updates that flag and the button icon.
 * Text-size events change the page zoom.
 */
package pl.quaderex.organizer.main.browser;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import javax.inject.Inject;
import javax.inject.Named;

import org.parceler.Parcels;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.CoreFragment;
import pl.quaderex.organizer.dao.favourites.FavManager;
import pl.quaderex.organizer.dao.model.BrowserInfo;
import pl.quaderex.organizer.events.TextSizeChangedEvent;
import pl.quaderex.organizer.main.search.SearchDetailsFragment;
import pl.quaderex.organizer.utils.ApplicationSettings;
import pl.quaderex.organizer.utils.InforUtils;
import pl.quaderex.organizer.utils.VideoSupportedWebChromeClient;

import rx.Subscription;
import rx.functions.Action1;

public class BrowserFragment extends CoreFragment {

    public static final String TAG = BrowserFragment.class.getSimpleName();

    @Bind(R.id.webView)
    WebView mWebView;

    /**
     * Holds the layout's loading wrapper; it is handed to the web view client and to
     * animateProgress.
     */
    @Bind(R.id.search_details_wrapper)
    View mProgressBar;

    /**
     * Subscription of the initial favourite query, cancelled in onDestroy so its callback stops
     * once the fragment is gone.
     */
    private Subscription mSubscription;
    @SuppressWarnings("FieldCanBeLocal")
    private String serverUrl;

    private String mInforId;
    /**
     * Cached favourite state; it decides whether a tap deletes or adds.
     */
    private boolean isFavourite;
    private ImageButton fab;

    @Inject
    @Named("show_in_browser_fragment")
    boolean showFav;

    @Inject
    FavManager module;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before onCreateView, which reads showFav and later uses module.
        OrganizerApp.getApp().getContentComponent().inject(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        module = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bound view is null before binding and after unbind, hence the check. WebView.onPause
        // pauses what it safely can, such as animations, and onResume restores it.
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_details_fragment, container, false);

        ButterKnife.bind(this, view);

        serverUrl = "https://web-io.example";

        serverUrl = null;

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Both clients are set before any load, so the first page already goes through them; the
        // web view client gets the wrapper view.
        mWebView.setWebViewClient(new SearchDetailsFragment.InnerWebViewClient(mProgressBar));
        mWebView.setWebChromeClient(new VideoSupportedWebChromeClient());

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Pages get JavaScript and DOM storage. Built-in zoom works by pinch while the on-screen
        // zoom buttons stay hidden.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.WHITE);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Overview mode zooms out on load so wide pages fit the screen width.
        webSettings.setLoadWithOverviewMode(true);

        InforUtils.animateProgress(mProgressBar);

        // Arguments come only from newInstance, which sets them just when the Intent has INFO;
        // without it getArguments() is null here.
        BrowserInfo info = Parcels.unwrap(getArguments().getParcelable(BrowserActivity.INFO));
        mInforId = info.inforId;

        // Inline HTML is rendered as UTF-8 with serverUrl as both base and history URL; otherwise
        // the page at info.url is fetched.
        if (info.isContent()) {
            mWebView.loadDataWithBaseURL(serverUrl, info.content, "text/html", "UTF-8", serverUrl);
        } else {
            mWebView.loadUrl(info.url);
        }

        fab = (ImageButton) view.findViewById(R.id.fav);
        // The button is shown only when injection enables it and the item has an id, since every
        // FavManager call is keyed by mInforId.
        if (showFav && !TextUtils.isEmpty(mInforId)) {
            fab.setOnClickListener(onFabClick());
            checkFavourite();
        } else {
            fab.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * EventBus handler for the text-size panel: the page takes the stored size's zoom.
     */
    public void onEvent(TextSizeChangedEvent event) {
        // The view is null once unbound, so a late event is ignored.
        if (mWebView != null) {
            mWebView.getSettings().setTextZoom(ApplicationSettings.getInstance(getActivity()).textZoom());
        }
    }

    private void checkFavourite() {
        // The returned subscription is kept so onDestroy can cancel it; errors are dropped.
        mSubscription = module.isFavourite(mInforId, changeFabState(), onErrorNothing());
    }

    /**
     * Callback for the initial query: its result sets both the icon and what the next tap does.
     */
    private Action1<Boolean> changeFabState() {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean isFavourite) {
                checkFab(isFavourite);
                BrowserFragment.this.isFavourite = isFavourite;
            }
        };
    }

    private void checkFab(final boolean isFavourite) {
        this.isFavourite = isFavourite;
        if (fab != null) {
            // View.post runs the icon change on the UI thread, whichever thread delivers the
            // result. invalidate and requestLayout make the new drawable show.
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
     * Shared no-op error handler: a failed favourite call leaves the flag and the icon unchanged.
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
                // Example: with isFavourite true, a tap calls deleteFavourite, and the Boolean it
                // reports then becomes the new flag and icon through onDeletedFav.
                if (isFavourite) {
                    module.deleteFavourite(mInforId, onDeletedFav(), onErrorNothing());
                } else {
                    module.addFavourite(mInforId, onAddedFav(), onErrorNothing());
                }
            }
        };
    }

    private Action1<Boolean> onAddedFav() {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean favourite) {
                // The reported result is logged for analytics before the icon is updated.
                module.logAddToAnalytics(favourite);
                checkFab(favourite);
            }
        };
    }


    private Action1<Boolean> onDeletedFav() {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean favourite) {
                module.logDelToAnalytics(favourite);
                checkFab(favourite);
            }
        };
    }


    public static BrowserFragment newInstance(Intent intent) {
        BrowserFragment fragment = new BrowserFragment();
        // The parcel is copied from the Intent into a new arguments Bundle; without INFO the
        // fragment gets no arguments.
        if (intent.hasExtra(BrowserActivity.INFO)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(BrowserActivity.INFO, intent.getParcelableExtra(BrowserActivity.INFO));
            fragment.setArguments(bundle);
        }
        return fragment;
    }

}
