/*
 * Base activity that the app's screens extend. It locks portrait orientation, starts in-app
 * billing on create, mirrors the billing inventory into a local Purchase table, and answers
 * owned-SKU queries from memory or from that table. It registers on EventBus in onResume and
 * unregisters in onPause, so the onEvent handlers run only while the screen is in the foreground;
 * they cover menu clicks, toasts, dialogs, video, mail and browser launches. An internal link
 * opens in one of three ways: it loads directly when free or unchecked, it loads after a server
 * access check when the user is logged in, and otherwise it shows a login dialog that re-posts the
 * link once login succeeds. Requests in mSubscription are cancelled in onStop, and the access
 * check in mAccessSubscription is cancelled in onDestroy.
 */
package pl.quaderex.organizer.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.ActiveProduct;
import pl.quaderex.organizer.dao.model.BrowserInfo;
import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.user.ApiResponse;
import pl.quaderex.organizer.dao.user.UserApi;
import pl.quaderex.organizer.dao.user.access_to_doc.AccessResponse;
import pl.quaderex.organizer.dao.user.info.InfoResponse;
import pl.quaderex.organizer.dao.user.login.LoginResponse;
import pl.quaderex.organizer.dao.utils.ApiUtils;
import pl.quaderex.organizer.db.DbHelper;
import pl.quaderex.organizer.events.ConnectivityChangeEvent;
import pl.quaderex.organizer.events.HideTextSizeEvent;
import pl.quaderex.organizer.events.LaunchBrowserActivityEvent;
import pl.quaderex.organizer.events.LaunchMailToEvent;
import pl.quaderex.organizer.events.LoadInternalLinkEvent;
import pl.quaderex.organizer.events.MakeMessageDialogEvent;
import pl.quaderex.organizer.events.MenuEntryClickEvent;
import pl.quaderex.organizer.events.OpenVideoEvent;
import pl.quaderex.organizer.events.ShowToastEvent;
import pl.quaderex.organizer.events.VideoErrorEvent;
import pl.quaderex.organizer.inapps.IabHelper;
import pl.quaderex.organizer.inapps.IabResult;
import pl.quaderex.organizer.inapps.Inventory;
import pl.quaderex.organizer.inapps.Purchase;
import pl.quaderex.organizer.main.about.AboutActivity;
import pl.quaderex.organizer.main.browser.BrowserActivity;
import pl.quaderex.organizer.main.favourites.FavouritesActivity;
import pl.quaderex.organizer.main.login.LoginActivity;
import pl.quaderex.organizer.main.news.NewsListActivity;
import pl.quaderex.organizer.main.payments.BuyAccessActivity;
import pl.quaderex.organizer.main.tutorial.TutorialActivity;
import pl.quaderex.organizer.main.video.VideoActivity;
import pl.quaderex.organizer.menu.MenuProvider;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.ApplicationSettings;
import pl.quaderex.organizer.utils.InforUtils;
import pl.quaderex.organizer.utils.Links;
import pl.quaderex.organizer.utils.Logger;
import pl.quaderex.organizer.utils.VideoFragment;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

/**
 * Subclasses must say through isOnlyOnline whether they need a network. They may override the
 * empty hooks purchased, hideDrawer and manageLoading, and the overridable onSetupQuery.
 */
public abstract class CoreActivity extends AppCompatActivity {

    private static final String TAG = CoreActivity.class.getSimpleName();

    /**
     * Log tag for billing messages, taken from the billing helper's simple class name and public
     * so other classes can reuse it.
     */
    public final static String INAPP_TAG = IabHelper.class.getSimpleName();

    /**
     * Any broadcast delivered to this receiver triggers redirectOffline, whatever the intent
     * carries.
     */
    private BroadcastReceiver onInternetDisconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            redirectOffline();
        }
    };


    /**
     * Loading dialog shown during logout, kept so hideLogoutDialog can dismiss it later; assigned
     * only when it was actually shown.
     */
    private Dialog mDialogHandle;
    /**
     * True from show until dismiss or cancel of a dialog routed through manageDialog; it stops a
     * second message dialog from opening over the first.
     */
    private boolean mDialogVisible;

    /**
     * User API obtained once when the activity object is constructed and used for logout and
     * access checks.
     */
    private UserApi api = ApiProvider.obtain().userApi();

    /**
     * Latest logout, document-load or login request; each new request overwrites the reference,
     * and onStop unsubscribes whichever is current.
     */
    private Subscription mSubscription;

    /**
     * Pending access check for an internal link, cancelled when a new link arrives or in
     * onDestroy, so unlike mSubscription it survives onStop.
     */
    private Subscription mAccessSubscription;

    /**
     * Null until onCreate builds it.
     */
    @Nullable
    private IabHelper mIabHelper;

    /**
     * SKUs from the last successful inventory query; null until one completes.
     */
    @Nullable
    private List<String> mOwnedSkus;

    /**
     * Optional drawer toggle that subclasses assign; onPostCreate syncs it when present.
     */
    protected ActionBarDrawerToggle mDrawerToggle;

    /**
     * When true, onResume with no connection or a connectivity-off event sends the user to the
     * news list.
     */
    public abstract boolean isOnlyOnline();

    /**
     * Returning false leaves up navigation unhandled here; the toolbar home button is handled in
     * onOptionsItemSelected instead.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initInApps();
        AnalyticsHandler.Initialize(this);
    }

    /**
     * Builds the helper with the public key from string resources and starts asynchronous setup,
     * whose result arrives in the listener from onIabSetup. A NullPointerException during setup is
     * only logged, which leaves mIabHelper set but not set up.
     */
    private void initInApps() {
        mIabHelper = new IabHelper(this,
                getString(R.string.google_inapps_key));

        try {
            mIabHelper.enableDebugLogging(false);
            mIabHelper.startSetup(onIabSetup());
        } catch (NullPointerException npe) {
            Logger.e(TAG, npe.getMessage(), npe);
        }
    }

    /**
     * A failed setup only shows a toast. A successful one queries the inventory through
     * onSetupQuery, provided the helper still exists.
     */
    private IabHelper.OnIabSetupFinishedListener onIabSetup() {
        return new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Logger.d(INAPP_TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    makeToast(R.string.inapp_setup_failed);
                } else if (mIabHelper != null) {

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    onSetupQuery(result);
                }
            }
        };
    }

    /**
     * Queries owned items asynchronously and hands them to gotInventory; callers must ensure
     * mIabHelper is non-null.
     */
    protected void onSetupQuery(IabResult pResult) {
        mIabHelper.queryInventoryAsync(gotInventory());
    }

    /**
     * Collects the IDs of the active products in the current config. Any exception along the
     * getter chain is logged, and the IDs gathered so far are returned, possibly none.
     */
    protected ArrayList<String> getProducts() {
        ArrayList<String> products = new ArrayList<>();
        try {
            for (ActiveProduct activeProduct : Config.getCurrentConfig().getAppInfo().getPaymentsInfo().getActiveProducts()) {
                products.add(activeProduct.getId());
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        return products;
    }

    /**
     * Resolves the event URL through InforUtils.getUrl wrapped in CoreApi.async. A non-empty
     * result opens VideoActivity with it under VIDEO_SOURCE, and an empty one does nothing. An
     * error shows a toast and posts VideoErrorEvent so the waiting screen can react.
     */
    public void onEventMainThread(OpenVideoEvent event) {
        CoreApi.async(InforUtils.getUrl(event.getUrl())).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, e.getMessage(), e);
                makeToast(R.string.invalid_data);
                EventBus.getDefault().post(new VideoErrorEvent());
            }

            @Override
            public void onNext(String url) {
                Logger.e(TAG, "url:" + url);
                if (!TextUtils.isEmpty(url)) {
                    Bundle args = new Bundle();
                    args.putString(VideoFragment.VIDEO_SOURCE, url);
                    Intent intent = new Intent(CoreActivity.this, VideoActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * On failure it only logs, leaving mOwnedSkus and the database untouched. On success it stores
     * the owned SKUs in memory and replaces the stored purchases.
     */
    private IabHelper.QueryInventoryFinishedListener gotInventory() {
        return new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inv) {

                if (result.isFailure()) {
                    Logger.e(TAG, result.toString());
                } else {
                    List<String> ownedSkus = inv.getAllOwnedSkus();
                    setOwnedSkus(ownedSkus);

                    savePurchases(inv);
                }
            }
        };
    }

    /**
     * Makes the Purchase table mirror the inventory by deleting every row and then calling
     * createOrUpdate for each purchase. A failed insert is logged and the loop moves on, so the
     * table may end up holding only part of the inventory.
     */
    protected void savePurchases(Inventory inv) {


        List<Purchase> purchases = inv.getAllPurchases();
        Iterator<Purchase> purchaseIterator = purchases.iterator();

        Dao purchaseDao = null;
        try {
            purchaseDao = DbHelper.obtainDao(Purchase.class);
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        try {
            purchaseDao.deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.e(INAPP_TAG, e.getMessage(), e);
        }

        // The dao check ends the loop at once when no dao could be obtained.
        while (purchaseIterator.hasNext() && purchaseDao != null) {
            Purchase purchase = purchaseIterator.next();

            try {
                purchaseDao.createOrUpdate(purchase);
            } catch (SQLException e) {
                Logger.e(INAPP_TAG, e.getMessage(), e);
            }
        }
    }


    /**
     * Purchase flow results come back here. The billing helper gets the first chance, and super
     * receives the result only when a helper exists and does not recognise the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(INAPP_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mIabHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Logger.d(INAPP_TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Nullable
    protected IabHelper getIabHelper() {
        return mIabHelper;
    }


    /**
     * Called from gotInventory after a successful query; subclasses may set it too.
     */
    protected void setOwnedSkus(List<String> pOwnedSkus) {
        mOwnedSkus = pOwnedSkus;
    }

    /**
     * Gives the SKUs from the last inventory query, or the stored purchases' SKUs when none are
     * known in memory.
     */
    public List<String> getOwnedSkus() {
        return fillIfEmpty(mOwnedSkus);
    }

    /**
     * A null list becomes a new list, and an empty one is filled with the SKU of every stored
     * Purchase. When the argument is the empty mOwnedSkus, it is filled in place. A null
     * mOwnedSkus is not replaced, so each call queries the database again; for example, two stored
     * purchases give a two-element list while the field stays null. A database error prints its
     * stack trace and returns what was collected.
     */
    private List<String> fillIfEmpty(List<String> pOwnedSkus) {
        if (pOwnedSkus == null){
            pOwnedSkus = new ArrayList<>();
        }

        if (pOwnedSkus.isEmpty()){
            try {
                List<Purchase> all = DbHelper.obtainDao(Purchase.class).queryForAll();

                for (Purchase purchase : all){
                    pOwnedSkus.add(purchase.getSku());
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return pOwnedSkus;
    }

    /**
     * Unregistering here limits event delivery to the span between onResume and onPause. The
     * isRegistered checks keep register and unregister calls paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks connectivity on every resume, so an online-only screen left while offline
        // redirects without needing a connectivity event.
        if (isOnlyOnline() && !OrganizerApp.isConnected()) {
            redirectOffline();
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Hides the title and shows the up arrow. getSupportActionBar must already return a bar, so
     * the toolbar has to be installed as the action bar before this call; the toolbar argument is
     * only invalidated.
     */
    protected void prepareToolbar(Toolbar pToolbar) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(null);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        pToolbar.invalidate();

    }

    /**
     * OFF redirects only online-only screens, while ON refreshes the config on any screen; other
     * status values do nothing.
     */
    public void onEventMainThread(ConnectivityChangeEvent pEvent) {
        if (isOnlyOnline() && pEvent.getStatus() == ConnectivityChangeEvent.OFF) {
            redirectOffline();
        }

        if (pEvent.getStatus() == ConnectivityChangeEvent.ON) {
            refreshConfig();
        }
    }

    /**
     * A non-null config from the server replaces the global current config that getProducts reads;
     * errors are only logged.
     */
    private void refreshConfig() {
        ApiProvider.obtain().newsApi().config().
                subscribe(new Subscriber<Config>() {
                    @Override
                    public void onCompleted() {
                        Logger.e(TAG, "onConfigRefreshCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "onConfigRefreshError");
                    }

                    @Override
                    public void onNext(Config t) {
                        if (t != null) {
                            Config.setCurrentConfig(t);
                        }
                    }
                });
    }

    /**
     * Opens the news list with a flag asking it to show the no-internet message. It then finishes
     * this activity and those below it sharing its affinity, so back cannot return to an
     * online-only screen.
     */
    private void redirectOffline() {
        Intent intentRedirect = new Intent(this, NewsListActivity.class);
        intentRedirect.addFlags(0);
        intentRedirect.putExtra(NewsListActivity.SHOW_NO_INTERNET_MESSAGE, true);
        startActivity(intentRedirect);
        ActivityCompat.finishAffinity(this);
    }

    /**
     * Swaps the fragment in content_frame unless the activity is finishing.
     * commitAllowingStateLoss avoids an exception when this runs after state was saved, at the
     * cost of the change possibly being lost on restore.
     */
    public void replaceFragment(CoreFragment pFragment, String tag) {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, pFragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Syncing after restore makes the drawer indicator match the drawer's restored open state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    /**
     * The OK button only dismisses; manageDialog decides whether the dialog is shown at all.
     */
    public void makeMessageDialog(int resId) {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(resId)
                .setPositiveButton(R.string.main_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        manageDialog(dialog);
    }

    /**
     * Uses the application context, so the toast does not hold this activity.
     */
    public void makeToast(int resId) {
        Toast.makeText(OrganizerApp.getInstance(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * The access check is cancelled only here, so its result can still arrive while the activity
     * is stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAccessSubscription != null) {
            mAccessSubscription.unsubscribe();
            mAccessSubscription = null;
        }
    }

    /**
     * Tracks visibility through show, dismiss and cancel listeners set before show, so onShow
     * fires. It shows the dialog only if the activity is not finishing and no managed dialog is
     * already visible; a message arriving while one is open is dropped, not queued.
     */
    private void manageDialog(Dialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mDialogVisible = true;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialogVisible = false;
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDialogVisible = false;
            }
        });

        if (!isFinishing()) {
            if (!isDialogShown()) {
                dialog.show();
            }
        }
    }

    protected boolean isDialogShown() {
        return mDialogVisible;
    }

    public void makeMessageDialogWithTitle(String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.main_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        manageDialog(dialog);
    }

    /**
     * Resolves both string resources and delegates to the String overload.
     */
    public void makeMessageDialogWithTitle(int titleRes, int messageRes) {
        makeMessageDialogWithTitle(getString(titleRes), getString(messageRes));
    }

    /**
     * Cancels any pending logout, document load or login, so their callbacks do not run after the
     * screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    /**
     * Catch-all handler that accepts posted events of any type and does nothing with them.
     */
    public void onEvent(Object o) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Acts on the clicked menu element's ID; an unrecognised ID starts nothing. Every path ends
     * with the hideDrawer hook.
     */
    public void onEventMainThread(MenuEntryClickEvent event) {
        long id = event.elementId();
        if (id == MenuProvider.LOGOUT_ID) {

            // The loading dialog goes up before the request; onLogout hides it.
            showLogoutDialog();
            mSubscription = api.logout(AuthManager.getCurrentUserToken()).subscribe(onLogout());
            AnalyticsHandler.sendAction(this, AnalyticsHandler.ACTION_LOGOUT, AnalyticsHandler.ACTION_LOGOUT_LABEL);

        } else if (id == MenuProvider.ABOUT_ID) {

            Intent intent = new Intent(this, AboutActivity.class);
            AnalyticsHandler.sendAction(this, AnalyticsHandler.ACTION_ABOUT, AnalyticsHandler.ACTION_ABOUT_LABEL);
            startActivity(intent);

        } else if (id == MenuProvider.LOGIN_ID) {

            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra(LoginActivity.SHOW_ACTION_BAR, true);
            AnalyticsHandler.sendAction(this, AnalyticsHandler.ACTION_LOGIN_TAP, AnalyticsHandler.ACTION_LOGIN_TAP_LABEL);
            startActivity(intent);

        } else if (id == MenuProvider.FAVOURITES_ID) {

            // Favourites need a logged-in user; otherwise a dialog offers to open login. That
            // dialog bypasses manageDialog, so mDialogVisible does not track it.
            if (AuthManager.isLogged()) {
                Intent intent = new Intent(this, FavouritesActivity.class);
                AnalyticsHandler.sendAction(this, AnalyticsHandler.ACTION_FAVOURITES);
                startActivity(intent);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.favourites_login)
                        .setNegativeButton(R.string.main_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).setPositiveButton(R.string.title_activity_login, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(CoreActivity.this, LoginActivity.class);
                                intent.putExtra(LoginActivity.SHOW_ACTION_BAR, true);
                                AnalyticsHandler.sendAction(CoreActivity.this, AnalyticsHandler.ACTION_LOGIN_TAP, AnalyticsHandler.ACTION_LOGIN_TAP_LABEL);
                                startActivity(intent);

                            }
                        }).create();
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        } else if (id == MenuProvider.TUTORIAL_ID) {
            Intent intent = new Intent(this, TutorialActivity.class);
            AnalyticsHandler.sendAction(this, AnalyticsHandler.ACTION_TUTORIAL);
            startActivity(intent);
        } else if (id == MenuProvider.SHOP_ID) {
            Intent intent = new Intent(this, BuyAccessActivity.class);
            AnalyticsHandler.sendAction(this, AnalyticsHandler.ACTION_BUY,
                    AnalyticsHandler.ACTION_BUY_LABEL);
            startActivity(intent);
        }

        hideDrawer();
    }


    public void onEventMainThread(ShowToastEvent pEvent) {
        makeToast(pEvent.getStringId());
    }

    public void onEventMainThread(MakeMessageDialogEvent event) {
        makeMessageDialog(event.getMessageId());
    }

    /**
     * Tapping the logo restarts at the news list and finishes this activity and those below it
     * sharing its affinity. Layouts without toolbar_logo get no handler.
     */
    protected void initLogoClick() {
        View view = findViewById(R.id.toolbar_logo);

        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent i = new Intent(v.getContext(), NewsListActivity.class);
                    i.addFlags(0);
                    startActivity(i);
                    ActivityCompat.finishAffinity(CoreActivity.this);
                }
            });
        }
    }

    /**
     * Payload attached to purchases, taken from InforUtils; subclasses may override it.
     */
    protected String developerPayload() {
        return InforUtils.developerPayload();
    }


    /**
     * Forwards each purchase result to purchased, which subclasses override to react.
     */
    protected IabHelper.OnIabPurchaseFinishedListener onPurchaseFinished() {
        return new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                purchased(result, info);
            }
        };
    }

    /**
     * Default ignores purchase results.
     */
    public void purchased(IabResult result, Purchase info) {

    }

    /**
     * Hook that the menu handler calls after every click; it is empty by default.
     */
    protected void hideDrawer() {

    }

    /**
     * The home button reuses onBackPressed, so an open text-size panel is closed before any
     * navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Back first closes a visible text-size panel and only then navigates.
     */
    @Override
    public void onBackPressed() {
        if (textSizeVisible()) {
            hideTextSizeView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fades the panel from opaque to transparent over 400 ms and sets it GONE when the fade ends.
     * Until then it stays VISIBLE, so pressing back during the fade restarts the fade instead of
     * navigating.
     */
    private void hideTextSizeView() {
        final View view = findViewById(R.id.text_size_view);
        int height = view.getHeight();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        view.setAlpha(1f);

        view.animate().alpha(0).setDuration(400L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Declared as onEvent rather than onEventMainThread, so EventBus delivers it on the posting
     * thread.
     */
    public void onEvent(HideTextSizeEvent hideTextSizeEvent) {
        hideTextSizeView();
    }

    /**
     * Positions the seek bar from the stored size offset by MIN, so a stored size of MIN+3 gives
     * progress 3. It then fades the panel in over 400 ms, making it visible when the animation
     * starts.
     */
    public void showTextSizeView() {
        final View view = findViewById(R.id.text_size_view);
        int height = view.getHeight();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int current = ApplicationSettings.getInstance(this).textSize();
        SeekBar seekBar = (SeekBar) findViewById(R.id.text_size_progress);
        // progress 0 corresponds to the smallest font size (17)
        seekBar.setProgress(current - ApplicationSettings.MIN);
        view.setAlpha(0);
        view.animate().alpha(1f).setDuration(400L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }
        }).start();
    }

    /**
     * False when the layout has no text-size panel, so back and home act normally there.
     */
    private boolean textSizeVisible() {
        View view = findViewById(R.id.text_size_view);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * A full-screen translucent loading dialog that cannot be cancelled, so the user waits for the
     * logout result.
     */
    protected void showLogoutDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.general_loading_dialog_content);
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
            mDialogHandle = dialog;
        }
    }

    /**
     * Dismiss failures, for example after the window is gone, are logged rather than thrown.
     */
    protected void hideLogoutDialog() {
        if (mDialogHandle != null && mDialogHandle.isShowing()) {
            try {
                mDialogHandle.dismiss();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Success and failure both clear the local session and show the logged-out toast, so a server
     * error does not keep the user logged in. onNext does not hide the dialog; onCompleted or
     * onError does.
     */
    private Subscriber<? super ApiResponse> onLogout() {
        return new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {
                hideLogoutDialog();
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, e.getMessage(), e);
                hideLogoutDialog();
                AuthManager.logout();
                makeToast(R.string.logged_out_info);
            }

            @Override
            public void onNext(ApiResponse t) {
                makeToast(R.string.logged_out_info);
                AuthManager.logout();
            }
        };
    }

    /**
     * Ignores a missing event or link data. Free links, or all links when access checking is off,
     * load directly. Otherwise a logged-in user gets a server access check and a guest gets the
     * login dialog.
     */
    public void onEventMainThread(LoadInternalLinkEvent event) {
        if (event == null || event.linkData == null) {
            return;
        }

        if (event.linkData.isFree || !AuthManager.shouldCheckAccess()) {
            loadDocument(event.linkData);
        } else {
            final String documentId = event.linkData.docId;
            if (AuthManager.isLogged()) {

                // Cancels the previous check, so only the latest tapped link can open.
                if (mAccessSubscription != null) {
                    mAccessSubscription.unsubscribe();
                    mAccessSubscription = null;
                }

                // Fetches access data for the document, then lets ApiUtils.access process it for
                // that document. switchMap chains the two so onAccess receives only the processed
                // response.
                mAccessSubscription = CoreApi.async(access(documentId).switchMap(new Func1<AccessResponse, Observable<ApiResponse>>() {
                    @Override
                    public Observable<ApiResponse> call(AccessResponse pAccessResponse) {
                        return CoreApi.async(ApiUtils.access(CoreActivity.this, pAccessResponse, documentId));
                    }
                })).subscribe(onAccess(event.linkData));
            } else {
                showLoginDialog(event.linkData);
            }
        }
    }

    /**
     * A logged-in user with access loads the document, and one without access is offered to buy.
     * Any other AccessResponse logs out and returns to the news list, while non-AccessResponse
     * values are ignored. A ForceLogoutException returns to the news list, and other errors show a
     * data-error dialog.
     */
    protected Subscriber<ApiResponse> onAccess(final Links.LinkData pNews) {
        return new Subscriber<ApiResponse>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, e.getMessage(), e);
                if (e instanceof ApiUtils.ForceLogoutException) {
                    returnToNewsList();
                } else {
                    makeMessageDialog(R.string.data_error);
                }
            }

            @Override
            public void onNext(ApiResponse t) {
                if (t instanceof AccessResponse) {
                    if (((AccessResponse) t).isLogged() && ((AccessResponse) t).hasAccess()) {
                        loadDocument(pNews);
                    } else if (((AccessResponse) t).isLogged() && !((AccessResponse) t).hasAccess()) {
                        showBuyDialog();
                    } else {
                        AuthManager.logout();
                        returnToNewsList();
                    }
                }
            }
        };
    }

    /**
     * Built with the framework AlertDialog and outside manageDialog, so it can appear alongside a
     * tracked message dialog.
     */
    protected void showBuyDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CoreActivity.this).setMessage(R.string.no_access_bought)
                .setCancelable(true)
                .setPositiveButton(R.string.buy_access, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(CoreActivity.this, BuyAccessActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.main_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        android.app.AlertDialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Clears the session, then restarts the news list with extras asking it to show a logged-out
     * dialog with title and cause. It finishes the activities sharing this affinity.
     */
    protected void returnToNewsList() {
        AuthManager.logout();
        Intent intent = new Intent(this, NewsListActivity.class);
        intent.putExtra(NewsListActivity.MAKE_DIALOG, true);
        intent.putExtra(NewsListActivity.DIALOG_TITLE, getString(R.string.logged_out));
        intent.putExtra(NewsListActivity.DIALOG_MESSAGE, getString(R.string.logged_out_cause));
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    /**
     * Parses the event link as the URI for ACTION_SENDTO; when no app handles it, a toast replaces
     * the crash.
     */
    public void onEventMainThread(LaunchMailToEvent event) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(event.link));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            makeToast(R.string.no_email_app);
        }
    }

    /**
     * Fetches the document and builds BrowserInfo from the news content, share text and ID, plus
     * the link's own isFree flag, then opens the browser screen. Errors show a toast.
     */
    private void loadDocument(final Links.LinkData eventData) {
        mSubscription = ApiProvider.obtain().newsApi().getDocument(eventData).subscribe(new
                                                                                               Subscriber<News>() {
                                                                                                   @Override
                                                                                                   public void onCompleted() {

                                                                                                   }

                                                                                                   @Override
                                                                                                   public void onError(Throwable e) {
                                                                                                       Logger.e(TAG, e.getMessage(), e);
                                                                                                       makeToast(R.string.data_error);
                                                                                                   }

                                                                                                   @Override
                                                                                                   public void onNext(News news) {

                                                                                                       BrowserInfo info = new BrowserInfo();
                                                                                                       info.content = news.getContent();
                                                                                                       info.shareContent = news.getShareContent();
                                                                                                       info.isFree = eventData.isFree;
                                                                                                       info.inforId = news.getInforid();
                                                                                                       launchBrowserActivity(info);
                                                                                                   }
                                                                                               });
    }


    /**
     * Parceler wraps the info, since BrowserInfo travels as a Parcelable extra.
     */
    public void launchBrowserActivity(BrowserInfo info) {
        Intent intent = new Intent(CoreActivity.this, BrowserActivity.class);
        intent.putExtra(BrowserActivity.INFO, Parcels.wrap(info));
        startActivity(intent);
    }

    /**
     * Unlike loadDocument, this path also passes a URL taken from the event.
     */
    public void onEventMainThread(LaunchBrowserActivityEvent event) {
        BrowserInfo info = new BrowserInfo();
        info.content = event.content;
        info.url = event.url;
        info.shareContent = event.shareContent;
        info.isFree = event.isFree;
        info.inforId = event.inforId;
        launchBrowserActivity(info);
    }

    /**
     * Prefills the login field with the last used login when there is one. On valid input it logs
     * in, validates the response, saves the user and fetches account info; onLogin then re-posts
     * the link event so the access check runs again with the new session.
     */
    private void showLoginDialog(final Links.LinkData pNews) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_login_alert, null, false);
        final EditText login = (EditText) view.findViewById(R.id.email);
        final EditText password = (EditText) view.findViewById(R.id.password);
        String lastLogin = ApplicationSettings.getInstance(OrganizerApp.getInstance()).lastLogin();
        if (!TextUtils.isEmpty(lastLogin)) {
            login.setText(lastLogin);
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog_Alert))
                .setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Both fields must be non-empty; a missing login is reported before a
                        // missing password.
                        boolean validLogin = !TextUtils.isEmpty(login.getText().toString());
                        boolean validPassword = !TextUtils.isEmpty(password.getText().toString());

                        if (validLogin && validPassword) {
                            InforUtils.hideKeyboard(view);

                            // Subclass hook that shows progress; onLogin turns it off on
                            // completion or error.
                            manageLoading(true);

                            mSubscription = CoreApi.async(login(login, password).switchMap(new Func1<LoginResponse, Observable<InfoResponse>>() {
                                @Override
                                public Observable<InfoResponse> call(final LoginResponse t) {

                                    // Both an OK status and a passing validation are required.
                                    // Otherwise the chain emits InvalidApiResponse, which reaches
                                    // onLogin.onError and shows the login-error toast.
                                    ApiUtils.LoginValidationResult loginValidationResult = ApiUtils.validateLogin(CoreActivity.this, false, t);
                                    Observable<InfoResponse> observable;
                                    if (ApiUtils.isStatusOk(t) && loginValidationResult.valid) {
                                        // The password is stored encrypted with the login through
                                        // InforUtils, together with the token from the response,
                                        // before user info is requested.
                                        String encryptedPassword = InforUtils.getEncryptedPassword(login.getText().toString(),
                                                password.getText().toString());
                                        AuthManager.saveUser(login.getText().toString(), t.getToken()
                                                , encryptedPassword);
                                        observable = info(t.getToken());
                                    } else {
                                        observable = Observable.error(new ApiUtils.InvalidApiResponse("Login is null or invalid"));
                                    }

                                    return observable;
                                }
                            })).subscribe(onLogin(pNews));

                            AnalyticsHandler.sendAction(CoreActivity.this, AnalyticsHandler.ACTION_DIALOG_LOGIN, AnalyticsHandler.ACTION_DIALOG_LOGIN_LABEL);
                            dialog.dismiss();

                        } else if (!validLogin) {

                            EventBus.getDefault().post(new ShowToastEvent(R.string.supply_login));

                        } else if (!validPassword) {

                            EventBus.getDefault().post(new ShowToastEvent(R.string.supply_password));
                        }

                    }
                })
                .setView(view)
                .setNeutralButton(R.string.buy_access, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsHandler.sendAction(OrganizerApp.getInstance(), AnalyticsHandler.ACTION_DIALOG_BUY_PRODUCTS);
                        Intent intent = new Intent(CoreActivity.this, BuyAccessActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .setNegativeButton(R.string.main_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsHandler.sendAction(CoreActivity.this, AnalyticsHandler.ACTION_DIALOG_CANCEL, AnalyticsHandler.ACTION_DIALOG_CANCEL_LABEL);
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.login);

        final android.app.AlertDialog dialog = builder.create();

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Sends the current token, the should-check-access flag and the document ID.
     */
    protected Observable<AccessResponse> access(final String pInforid) {
        return api.accessToDocument(AuthManager.getCurrentUserToken(), AuthManager
                .shouldCheckAccess(), pInforid);
    }

    /**
     * Sends the current token along with the typed login and password, using a userApi freshly
     * obtained from ApiProvider.
     */
    protected Observable<LoginResponse> login(EditText login, EditText password) {
        return ApiProvider.obtain().userApi().login(AuthManager.getCurrentUserToken(), login
                .getText().toString(), password.getText().toString());
    }

    /**
     * onNext applies the info response and re-posts LoadInternalLinkEvent for the same link. This
     * activity receives it again on the main thread while registered.
     */
    private Subscriber<? super InfoResponse> onLogin(final Links.LinkData pNews) {
        return new Subscriber<InfoResponse>() {

            @Override
            public void onCompleted() {
                manageLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                manageLoading(false);
                Logger.e(TAG, e.getMessage(), e);
                makeToast(R.string.login_error);
            }

            @Override
            public void onNext(InfoResponse t) {
                ApiUtils.handleInfoResponse(t);
                EventBus.getDefault().post(new LoadInternalLinkEvent(pNews));
            }
        };
    }

    /**
     * Default shows nothing; subclasses override it to toggle a progress indicator during login.
     */
    protected void manageLoading(boolean show) {

    }

    /**
     * Requests account info for the given token; the login chain uses it after saving the user.
     */
    protected Observable<InfoResponse> info(String pToken) {
        return ApiProvider.obtain().userApi().info(pToken);
    }
}
