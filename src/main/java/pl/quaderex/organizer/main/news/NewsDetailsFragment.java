/*
 * Shows one news item's HTML in a WebView, with buttons to open its web address, step the text
 * zoom and toggle the item as a favourite. The item comes from setNews (newInstance unwraps it
 * from the NEWS parcel) or, if still unset, from the saved state; after loadFromApi(true),
 * attaching fetches a fresh copy through NewsApi and reloads the page. Favourite state is read and
 * changed through the injected FavManager, whose Boolean results set the star icon and the flag
 * that picks the next click's action.
 */
package pl.quaderex.organizer.main.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;

import javax.inject.Inject;

import org.parceler.Parcels;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.ApiProvider;
import pl.quaderex.organizer.core.CoreFragment;
import pl.quaderex.organizer.dao.favourites.FavManager;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.news.NewsApi;
import pl.quaderex.organizer.events.TextSizeChangedEvent;
import pl.quaderex.organizer.main.payments.FirstPagePreloaderWebViewClient;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.ApplicationSettings;
import pl.quaderex.organizer.utils.Links;
import pl.quaderex.organizer.utils.Logger;
import pl.quaderex.organizer.utils.VideoSupportedWebChromeClient;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewsDetailsFragment extends CoreFragment implements View.OnClickListener {

    public static final String TAG = NewsDetailsFragment.class.getName();
    /**
     * Key for saving and restoring the item and for the parcel newInstance reads; TAG is the full
     * class name, so the key is specific to this class.
     */
    public static final String NEWS = TAG + "_news_";
    /**
     * Read by NewsDetailsPagerFragment.newInstance to choose the starting page.
     */
    public static final String BUNDLE_NEWS_ID = "news_id";
    /**
     * Package-private so the members injector can assign it; onCreate requests the injection and
     * onDestroy clears it.
     */
    @Inject
    FavManager module;

    private WebView mWebView;
    private String mNewsInforId;
    private News mNews = null;
    private boolean mLoadFromApi;

    private Button mOpenInBrowserButton;
    private Button mEnlargeTextButton;
    private Button mShrinkTextButton;
    /**
     * Percent text zoom; the 100 default is replaced by the stored setting in onCreateView and
     * then moved only by the zoom buttons or a TextSizeChangedEvent.
     */
    private int mFontSize = 100;
    ApplicationSettings settings = ApplicationSettings.getInstance(OrganizerApp.getInstance());

    private Subscription mContentSubscription;
    private Subscription mSubscription;

    ImageButton fab;
    /**
     * Last favourite state FavManager reported; a fab click removes the item when this is true and
     * adds it when false.
     */
    boolean isFavourite = false;
    private AdView mAdViewDetails;
    public NewsDetailsFragment() {
        // Retaining keeps mNews, the zoom and the subscriptions across configuration changes; only
        // the view is rebuilt.
        setRetainInstance(true);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Parceler wraps the item so checkNews can unwrap it under the same key.
        outState.putParcelable(NEWS, Parcels.wrap(mNews));
        Logger.e(TAG, "onSaveInstanceState");
    }
    NewsApi mNewsApi = ApiProvider.obtain().newsApi();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here, before onCreateView uses module for the favourite check.
        OrganizerApp.getApp().getContentComponent().inject(this);
    }

    private VideoView mVideoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_details_fragment, container, false);
        // Hardware layers on KitKat and later, software layers below it.
        v.setLayerType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
        Logger.e(TAG, "onCreateView");
        mWebView = (WebView) v.findViewById(R.id.details_web_view);
        mVideoView = (VideoView) v.findViewById(R.id.video);
        mWebView.setWebChromeClient(new VideoSupportedWebChromeClient());
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // The starting zoom comes from settings, and the buttons step from it.
        mFontSize = settings.textZoom();
        mWebView.getSettings().setTextZoom(mFontSize);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // checkNews must run first: the analytics call dereferences mNews and setContent needs it,
        // so the item must already be set or saved by this point.
        checkNews(savedInstanceState);
        AnalyticsHandler.sendAction(this.getActivity(), AnalyticsHandler.ACTION_NEWS_OPEN, mNews.getTitle());
        setContent();

        mOpenInBrowserButton = (Button) v.findViewById(R.id.open_in_browser_btn);
        mOpenInBrowserButton.setOnClickListener(this);

        mEnlargeTextButton = (Button) v.findViewById(R.id.enlarge_font_btn);
        mEnlargeTextButton.setOnClickListener(this);

        mShrinkTextButton = (Button) v.findViewById(R.id.shrink_font_btn);
        mShrinkTextButton.setOnClickListener(this);

        fab = (ImageButton) v.findViewById(R.id.fav);
        fab.setOnClickListener(onFabClick());

        // Runs only after fab is found, because the result updates that button.
        checkFavourite();
        return v;
    }

    private void checkFavourite() {
        // The answer goes to changeFabState; an error is only logged and the icon keeps its
        // current image.
        mSubscription = module.isFavourite(mNews.getInforid(), changeFabState(), onErrorNothing());
    }

    private Action1<Boolean> changeFabState() {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean isFavourite) {
                checkFab(isFavourite);
            }
        };
    }

    private void checkFab(final boolean isFavourite) {
        // The flag changes at once, so a click landing before the posted redraw already uses the
        // new state.
        this.isFavourite = isFavourite;
        // The runnable keeps its own reference, because onDestroyView may null the field first.
        final ImageButton fab = this.fab;
        if (fab != null)
            fab.post(new Runnable() {
                @Override
                public void run() {
                    if (isFavourite){
                        fab.setImageResource(R.drawable.ic_favorite_full);
                    }else {
                        fab.setImageResource(R.drawable.ic_favorite_border);
                    }
                    fab.invalidate();
                    fab.requestLayout();
                }
            });
    }

    /**
     * Shared error handler for every request here: it logs and changes no state, so a failure
     * leaves the item, icon and flag as they were.
     */
    private Action1<Throwable> onErrorNothing() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.e(TAG, throwable.getMessage(), throwable);
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initData();
    }

    private void initData() {
        // onAttach(Context) also calls onAttach(Activity), so only the first call starts the request.
        if (mLoadFromApi && mContentSubscription == null) {
            // The request uses the item's inforid and free flag, so setNews and loadFromApi(true)
            // must both be called before the fragment is attached; it is subscribed on a new
            // thread.
            mContentSubscription = mNewsApi.getDocument(new Links.LinkData(mNews.getInforid(), mNews.getFree())).subscribeOn(Schedulers.newThread()).subscribe(onNewsRefreshed(), onErrorNothing());
        }
    }

    private Action1<? super News> onNewsRefreshed() {
        return new Action1<News>() {
            @Override
            public void call(News news) {
                // The fetched item replaces mNews whole; if no view exists yet, setContent does
                // nothing and onCreateView loads the new item later.
                mNews = news;
                setContent();
            }
        };
    }

    private View.OnClickListener onFabClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes when the last known state is favourite and adds otherwise; each result
                // goes through checkFab, which updates both the flag and the icon.
                if (isFavourite) {
                    mSubscription = module.deleteFavourite(mNews.getInforid(), onDeletedFav(), onErrorNothing());
                } else {
                    mSubscription = module.addFavourite(mNews.getInforid(), onAddedFav(), onErrorNothing());
                }

            }
        };
    }

    private Action1<Boolean> onAddedFav() {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean favourite) {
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

    private void checkNews(Bundle savedInstanceState) {
        // Only fills an empty mNews, so a retained instance or one given setNews ignores the saved
        // copy.
        if (mNews == null) {
            if (savedInstanceState != null) {
                mNews = Parcels.unwrap(savedInstanceState.getParcelable(NEWS));
            }
        }
    }

    private String getInforId(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(mNewsInforId)) {
            if (savedInstanceState != null) {
                return savedInstanceState.getString(BUNDLE_NEWS_ID);
            } else {
                return null;
            }
        }
        return mNewsInforId;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
        Logger.e(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e(TAG, "onResume");
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Runs only on final removal, since a retained instance skips it on configuration changes;
        // afterwards mNews, module and mNewsApi are null.
        super.onDestroy();
        module = null;
        mNewsApi = null;
        mNews = null;

    }

    public class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link tap goes to FirstPagePreloaderWebViewClient.handleUrl; a true result stops
            // the WebView from loading the URL itself.
            return FirstPagePreloaderWebViewClient.handleUrl(url, view);
        }
    }

    private void setContent() {
        if (mNews != null && mWebView != null) {
            // With a null base URL, relative links in the content resolve against about:blank; the
            // null checks make this a no-op before the view exists and after onDestroyView.
            mWebView.loadDataWithBaseURL(null, mNews.getContent(), "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_in_browser_btn:
                if (mNews != null) {
                    // Opens the item's own URL through an ACTION_VIEW intent, so the system picks
                    // the app, then logs the action with the title.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mNews.getUrl())));
                    AnalyticsHandler.sendAction(getActivity(), AnalyticsHandler.ACTION_OPEN_ARICLE_IN_WEB, mNews.getTitle());
                }
                break;
            case R.id.enlarge_font_btn:
                // Each press moves the zoom by 20 points; changeSize rejects a step that would
                // leave its range.
                changeSize(+20);
                break;
            case R.id.shrink_font_btn:
                changeSize(-20);
                break;
        }
    }

    /**
     * Steps of 20 from the starting zoom, kept within the 39..161 bounds. From the default 100 they
     * reach 40 to 160; a step past the bounds is rejected.
     */
    public void changeSize(int change) {
        // The stored setting is not written here, so a rebuilt view or a TextSizeChangedEvent puts
        // the zoom back to settings.textZoom().
        final int fontSize = mFontSize + change;
        if (fontSize >= 39 && fontSize <= 161) {
            mFontSize += change;
            if (mWebView != null) {
                mWebView.getSettings().setTextZoom(mFontSize);
                setContent();
            }
        }
    }

    /**
     * EventBus handler for the text-size panel: the page takes the stored size's zoom.
     */
    public void onEvent(TextSizeChangedEvent event) {
        // Unlike changeSize this does not reload the page; an event with no view is dropped, and
        // onCreateView reads the setting again anyway.
        if (mWebView != null) {
            mFontSize = settings.textZoom();
            mWebView.getSettings().setTextZoom(mFontSize);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.e(TAG, "onDestroyView");
        // Clears listeners and view references so the retained instance holds no views, and ends
        // both requests; with mContentSubscription back to null, a later attach with loading
        // enabled starts a new fetch.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView = null;
        }
        if (mOpenInBrowserButton != null) {
            mOpenInBrowserButton.setOnClickListener(null);
            mOpenInBrowserButton = null;
        }
        if (mEnlargeTextButton != null) {
            mEnlargeTextButton.setOnClickListener(null);
            mEnlargeTextButton = null;
        }
        if (mShrinkTextButton != null) {
            mShrinkTextButton.setOnClickListener(null);
            mShrinkTextButton = null;
        }
        if (fab != null) {
            fab.setOnClickListener(null);
            fab = null;
        }
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        if (mContentSubscription != null) {
            mContentSubscription.unsubscribe();
            mContentSubscription = null;
        }
    }

    /**
     * Asks before opening url outside the app: OK starts an ACTION_VIEW intent for it and Cancel
     * closes the dialog; the built dialog is made cancellable again, so back also dismisses it.
     */
    private void openBrowserAlert(final String url) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.delete_dialog_title);

        alertDialogBuilder
                .setMessage(R.string.delete_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.main_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.main_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    public static NewsDetailsFragment newInstance(Bundle bundle) {
        // Does not call loadFromApi, so the parcelled item is shown without a fetch; the bundle
        // should carry it under NEWS, since onCreateView needs it.
        NewsDetailsFragment newsDetailsFragment = new NewsDetailsFragment();
        News news = Parcels.unwrap(bundle.getParcelable(NEWS));
        newsDetailsFragment.setNews(news);
        return newsDetailsFragment;
    }

    private void setNewsId(String id) {
        mNewsInforId = id;
    }

    public void setNews(News news) {
        mNews = news;
    }

    public void loadFromApi(boolean loadFromApi) {
        mLoadFromApi = loadFromApi;
    }
}
