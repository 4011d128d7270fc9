/*
 * Hosts the news list screen: a toolbar with a drawer toggle, share and contact buttons,
 * launch-time dialogs, the exit confirmation, and syncing of in-app purchase data. onCreate builds
 * the toolbar and drawer, shows any dialog requested by the launch extras, and adds
 * NewsListFragment only on a fresh start. onResume and onPause clear the launcher badge and mark
 * every News row read on a background thread. When onSetupQuery runs, the inventory query records
 * owned SKUs and purchases, then writes product details to the database through a subscription
 * that onDestroy unsubscribes.
 */
package pl.quaderex.organizer.main.news;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreActivity;
import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.model.PlayStoreProductDetails;
import pl.quaderex.organizer.db.DbHelper;
import pl.quaderex.organizer.events.AuthorityChangedEvent;
import pl.quaderex.organizer.inapps.IabHelper;
import pl.quaderex.organizer.inapps.IabResult;
import pl.quaderex.organizer.inapps.Inventory;
import pl.quaderex.organizer.inapps.SkuDetails;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.ui.ActivityExtensions;
import pl.quaderex.organizer.utils.Logger;
import pl.quaderex.organizer.utils.ShortcutBadgerHandler;
import pl.quaderex.organizer.views.DrawerMenuListView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsListActivity extends CoreActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = NewsListActivity.class.getSimpleName();

    /**
     * Extras keys read by handleIntent. MAKE_DIALOG set to true shows a dialog built from
     * DIALOG_TITLE and DIALOG_MESSAGE, and SHOW_NO_INTERNET_MESSAGE set to true shows the
     * internet_down message, so one intent can trigger both dialogs.
     */
    public static final String MAKE_DIALOG = TAG + "_make_dialog_";
    public static final String DIALOG_MESSAGE = TAG + "_dialog_message_";
    public static final String DIALOG_TITLE = TAG + "_dialog_title_";
    public static final String SHOW_NO_INTERNET_MESSAGE = TAG + "_show_no_internet_message_";
    private boolean backDelegate;
    private DrawerMenuListView mMenuListView;
    private DrawerLayout mDrawerLayout;
    /**
     * Set to true in the exit dialog's show listener and back to false in its dismiss listener, so
     * repeated back presses while the dialog is up do not stack more dialogs.
     */
    private boolean mBackDialogVisible = false;

    /**
     * Holds only the most recent product-details subscription; a later inventory result overwrites
     * the reference, and onDestroy unsubscribes whichever one is held.
     */
    private Subscription mBuySubscription;

    @Override
    protected void hideDrawer() {
        // mDrawerLayout is assigned only in onCreate, so the null check covers calls made before
        // the layout exists.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerVisible(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public boolean isOnlyOnline() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearBadges();
        // The anonymous class's enclosing method gives the current method name, here "onResume",
        // for the log line.
        Logger.e(TAG, new Object() {
        }.getClass().getEnclosingMethod().getName());
        // Rebuilds the drawer menu on each resume; the null check covers a resume before onCreate
        // has found the view.
        if (mMenuListView != null) {
            mMenuListView.invalidateList();
        }
    }

    /**
     * Rebuilds the drawer menu whenever an AuthorityChangedEvent is delivered here; like onResume,
     * it skips the rebuild if the menu view is not yet set.
     */
    public void onEventMainThread(AuthorityChangedEvent event) {
        if (mMenuListView != null) {
            mMenuListView.invalidateList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearBadges();
        Logger.e(TAG, new Object() {
        }.getClass().getEnclosingMethod().getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.getCurrentConfig();
        Logger.e(TAG, new Object() {
        }.getClass().getEnclosingMethod().getName());
        setContentView(R.layout.activity_home_news);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mMenuListView = (DrawerMenuListView) findViewById(R.id.menu_list_view);
        prepareToolbar(toolbar);
        // Passes null when there is no intent; handleIntent treats that the same as an empty
        // bundle.
        handleIntent(getIntent() != null ? getIntent().getExtras() : null);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerToggle = toggle;
        mDrawerLayout = drawer;
        drawer.setDrawerListener(toggle);
        Drawable hamburgerDrawable = ContextCompat.getDrawable(this, R.drawable.ic_hamburger);
        hamburgerDrawable = DrawableCompat.wrap(hamburgerDrawable);
        DrawableCompat.setTint(hamburgerDrawable.mutate(), getResources().getColor(R.color.toolbar_button_icon_tint_color));
        toggle.setHomeAsUpIndicator(hamburgerDrawable);
        // With the drawer indicator off, the toolbar shows the tinted hamburger set as the
        // home-as-up indicator, and taps reach the custom navigation listener below, which opens
        // or closes the drawer.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerVisible(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });
        toggle.syncState();
        // After recreation the fragment manager restores the existing fragment, so adding one
        // again would create a duplicate.
        if (savedInstanceState == null) {
            NewsListFragment fragment = new NewsListFragment();
            replaceFragment(fragment, NewsListFragment.TAG);
        }
        prepareSearch();
        Button shareApp = (Button) findViewById(R.id.recommend_button);
        shareApp.setOnClickListener(shareApp());
        findViewById(R.id.contact_button).setOnClickListener(contactWithRedaction());
    }

    private View.OnClickListener contactWithRedaction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHandler.sendAction(NewsListActivity.this, AnalyticsHandler.CONTACT_WITH_REDACTION);
                mailIntent(getString(R.string.redaction_email), null, null);
            }
        };
    }

    private View.OnClickListener shareApp() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHandler.sendAction(NewsListActivity.this, AnalyticsHandler.ACTION_TELL_A_FRIEND);
                String subject = getString(R.string.recommend_title);
                Spanned content = Html.fromHtml(getString(R.string.recomend_text));
                mailIntent(null, subject, content);
            }
        };
    }

    /**
     * Closes the drawer, then sends an ACTION_SEND intent of type message/rfc822. The contact
     * button passes only the redaction address; the share button passes only a subject and an
     * HTML-parsed body. A null recipient still becomes a one-element array holding null. If no app
     * handles the intent, a long toast is shown instead.
     */
    public void mailIntent(String to, String subject, Spanned content) {
        try {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ane) {
            Toast.makeText(this, R.string.no_email_app, Toast.LENGTH_LONG).show();
        }
    }

    private void handleIntent(Bundle bundle) {
        // Copying into a fresh bundle lets a null input read as all defaults (false), so no dialog
        // is shown.
        Bundle args = new Bundle();
        if (bundle != null) {
            args.putAll(bundle);
        }
        if (args.getBoolean(MAKE_DIALOG, false)) {
            makeMessageDialogWithTitle(args.getString(DIALOG_TITLE), args.getString(DIALOG_MESSAGE));
        }
        if (args.getBoolean(SHOW_NO_INTERNET_MESSAGE, false)) {
            makeMessageDialog(R.string.internet_down);
        }
    }

    private void prepareSearch() {
        ActivityExtensions.setupSearch(this);
    }

    @Override
    protected void onSetupQuery(IabResult result) {
        // The true flag requests SKU details for every product in getProducts(); queryWithDetails
        // handles the result.
        getIabHelper().queryInventoryAsync(true, getProducts(), queryWithDetails());
    }

    private IabHelper.QueryInventoryFinishedListener queryWithDetails() {
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // On failure the result is only logged, and the owned SKUs and stored purchases
                // are left as they were.
                if (result.isFailure()) {
                    Logger.e(TAG, result.toString());
                } else {
                    List<String> allOwnedSkus = inv.getAllOwnedSkus();
                    setOwnedSkus(allOwnedSkus);
                    savePurchases(inv);
                    // Details are written only after the owned SKUs and purchases are saved; the
                    // returned subscription is kept so onDestroy can cancel the database write.
                    mBuySubscription = updateProductsDetails(inv)
                            .subscribe(noActionSubscriber());
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only a back press with the drawer closed asks whether
        // to exit.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            backClicked();
        }
    }

    private void backClicked() {
        if (!mBackDialogVisible) {
            Dialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.exit_question)
                    .setPositiveButton(R.string.main_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Calls CoreActivity's back handling directly, skipping this class's
                            // override, which would otherwise show the dialog again instead of
                            // leaving.
                            NewsListActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.main_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            mBackDialogVisible = false;
                        }
                    })
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    mBackDialogVisible = true;
                }
            });
            // Skips showing the dialog on an activity that is already finishing, since its window
            // is going away.
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBuySubscription != null) {
            mBuySubscription.unsubscribe();
        }
        // Reports app close with the version code from AnalyticsHandler each time this activity is
        // destroyed, including destruction for recreation.
        AnalyticsHandler.sendAction(this, AnalyticsHandler.ACTION_APP_CLOSE, AnalyticsHandler.ACTION_APP_CLOSE_LABEL, AnalyticsHandler.getVersionCode(this));
    }

    /**
     * Clears the launcher badge right away, then sets readed to true on every News row, because
     * the update builder has no where clause. builder.update() emits the number of rows changed.
     * SQL errors are logged and then passed to a subscriber that ignores them, so the screen is
     * unaffected.
     */
    private void clearBadges() {
        ShortcutBadgerHandler.getInstance().clear(this);
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    Dao<News, String> dao = DbHelper.obtainDao(News.class);
                    UpdateBuilder<News, String> builder = dao.updateBuilder();
                    builder.updateColumnValue("readed", true);
                    subscriber.onNext(builder.update());
                    subscriber.onCompleted();
                } catch (SQLException ex) {
                    Logger.e(TAG, ex.getMessage(), ex);
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noActionSubscriber());
    }

    /**
     * Runs only when subscribed, on a new thread, and delivers on the main thread. For each SKU in
     * getProducts() that has details in the inventory, it creates or updates a row with the price,
     * SKU and title, then emits how many rows were written. For example, three products with
     * details for two gives 2. Any throwable, including a database error, goes to onError.
     */
    private Observable<Integer> updateProductsDetails(final Inventory inventory) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    int counter = 0;
                    Dao<PlayStoreProductDetails, String> dao = DbHelper.obtainDao(PlayStoreProductDetails.class);
                    for (String sku : getProducts()) {
                        PlayStoreProductDetails details = new PlayStoreProductDetails();
                        SkuDetails skuDetails = inventory.getSkuDetails(sku);
                        if (skuDetails != null) {
                            details.setPrice(skuDetails.getPrice());
                            details.setSku(sku);
                            details.setTitle(skuDetails.getTitle());
                            dao.createOrUpdate(details);
                            ++counter;
                        }
                    }
                    subscriber.onNext(counter);
                    subscriber.onCompleted();
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Receives and ignores every result; supplying an onError keeps RxJava from raising an
     * error-not-implemented exception when the database work fails.
     */
    private Subscriber<? super Integer> noActionSubscriber() {
        return new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Integer integer) {

            }
        };
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();
        // Any selected item only closes the drawer, and returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }
}
