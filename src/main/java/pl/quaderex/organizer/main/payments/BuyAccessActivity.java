/*
 * Runs the subscription purchase screen. onCreate reads the product ids and builds a title and
 * price for each on a new thread from the local Play Store details and API product tables. Back on
 * the main thread, makePaymentsUI either adds one buy button per product or, when a subscription
 * is owned or the API grants access, shows the date access runs until. A button posts
 * LaunchPurchaseFlowEvent, which starts the billing flow; purchased then stores the purchase,
 * marks its SKU owned and rebuilds the screen. Both subscriptions are cancelled in onDestroy.
 */
package pl.quaderex.organizer.main.payments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreActivity;
import pl.quaderex.organizer.core.CoreToolbarActivity;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.Access;
import pl.quaderex.organizer.dao.model.ActiveProduct;
import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.dao.model.PlayStoreProductDetails;
import pl.quaderex.organizer.db.DbHelper;
import pl.quaderex.organizer.events.LaunchPurchaseFlowEvent;
import pl.quaderex.organizer.events.PurchaseCompletedEvent;
import pl.quaderex.organizer.inapps.IabResult;
import pl.quaderex.organizer.inapps.Purchase;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BuyAccessActivity extends CoreToolbarActivity {
  private static final String TAG = BuyAccessActivity.class.getSimpleName();
  /**
   * Milliseconds per day, held as a double so the period division in makePaymentsUI is done in
   * floating point.
   */
  private static final double DAY = 1000 * 60 * 60 * 24;
  private static final int PURCHASE_REQUEST_CODE = 51024;
  private static final String TEST_SUFFIX = "";
  /**
   * Product ids from getProducts; onCreate sets them before the first subscribe, and
   * getButtonsData and createPaymentsLayout both iterate them.
   */
  private ArrayList<String> mProducts;
  private Subscription mSubscription;
  private Subscription mDataSubscription;
  private Dialog mBuyDialog;
  private boolean mReadyState;

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mSubscription != null) {
      mSubscription.unsubscribe();
      mSubscription = null;
    }
    if (mDataSubscription != null) {
      mDataSubscription.unsubscribe();
      mDataSubscription = null;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mReadyState = isConfigValid();

    replaceFragment(new BuyAccessNativeFragment(), BuyAccessNativeFragment.TAG);

    hideSearch();
    mProducts = getProducts();
    mSubscription = getButtonsData().subscribe(new Action1<Map<String, String[]>>() {
      @Override
      public void call(Map<String, String[]> stringMap) {
        makePaymentsUI(stringMap);
      }
    }, onButtonsDataError());
  }

  /**
   * True only when the current config has an id other than -1 and a non-empty active product list;
   * the null checks run in order, so each getter is reached only after its parent is non-null.
   */
  private boolean isConfigValid() {
    final Config config = Config.getCurrentConfig();
    return config.getId().longValue() != -1L
        && config.getAppInfo() != null
        && config.getAppInfo().getPaymentsInfo() != null
        && config.getAppInfo().getPaymentsInfo().getActiveProducts() != null
        && !config.getAppInfo().getPaymentsInfo().getActiveProducts().isEmpty();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  private void makePaymentsUI(Map<String, String[]> map) {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout layout = (LinearLayout) findViewById(R.id.buy_access_content);
    final boolean hasApiAccess = hasApiAccess();
    // Buy buttons are shown only when nothing is owned and the API grants no access; otherwise the
    // end date is shown instead.
    if (getOwnedSkus().isEmpty() && !hasApiAccess){
      createPaymentsLayout(inflater, layout, map);
    } else {
      try {
        removeButtonsFromLayout(layout);
        if (hasApiAccess){
          // Picks an access row whose 'to' value, stored in seconds, is still in the future, then
          // converts it to milliseconds. If none matches, the null result throws inside the try
          // and is only logged.
          Access access = (Access) DbHelper.obtainDao(Access.class).queryBuilder().where()
              .gt("to", System.currentTimeMillis() / 1000).queryForFirst();
          showAccessInfo(access.getTo() * 1000L);
        } else {
          // Only the first owned SKU is used for the end date.
          final String sku = getOwnedSkus().get(0);
          Purchase purchase = (Purchase) DbHelper.obtainDao(Purchase.class).queryBuilder()
              .where()
              .eq("mSku", sku)
              .queryForFirst();
          ActiveProduct activeProduct = (ActiveProduct) DbHelper.obtainDao(ActiveProduct.class).queryForId(sku);

          if (purchase != null && activeProduct != null) {
            long from = purchase.getPurchaseTime();

            long currentTime = System.currentTimeMillis();
            int duration = activeProduct.duration;
            // Counts the periods started since purchase, rounded up. Bought 45 days ago with a
            // 30-day duration gives ceil(1.5) = 2, so two months are added to the purchase date,
            // giving the end of the current period.
            int occurrence = (int) Math.ceil((currentTime - from) * 1.0 / (duration * DAY));
            Calendar purchaseDate = Calendar.getInstance();
            purchaseDate.setTimeInMillis(from);

            purchaseDate = incrementCalendar(purchaseDate, duration, occurrence);

            showAccessInfo(purchaseDate.getTimeInMillis());
          }
        }
      } catch (Throwable e) {
        Logger.e(TAG, e.getMessage(), e);
      }
    }
  }

  /**
   * When at least two children exist, clears the buttons but keeps and re-adds the
   * missing_products_info view, which showAccessInfo writes into.
   */
  private void removeButtonsFromLayout(LinearLayout layout) {
    if (layout.getChildCount() >= 2) {
      View reservedView = layout.findViewById(R.id.missing_products_info);
      layout.removeAllViews();
      layout.addView(reservedView);
    }
  }

  private void showAccessInfo(long time) {
    Date data = new Date(time);
    // Uses the device's default locale and time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    String formattedTime = sdf.format(data);
    String accessInfo = String.format(getString(R.string.access_to), formattedTime);
    TextView missingProducts = (TextView) findViewById(R.id.missing_products_info);
    missingProducts.setText(accessInfo);
    missingProducts.setVisibility(View.VISIBLE);
  }

  private boolean hasApiAccess(){
    return AuthManager.hasApiAccess();
  }

  /**
   * Maps a duration in days to a calendar step and adds it occurrence times, changing and
   * returning the same Calendar. A duration of 30 adds months, 90 adds three months and 180 adds
   * six months per occurrence, and any other duration adds whole years; for example, 365 with
   * occurrence 2 adds two years.
   */
  private Calendar incrementCalendar(Calendar purchaseDate, int duration, int occurrence) {
    int type = Calendar.MONTH;
    int add = occurrence;

    if (duration == 30) {
      type = Calendar.MONTH;
    } else if (duration == 90) {
      type = Calendar.MONTH;
      add = occurrence * 3;
    } else if (duration == 180) {
      type = Calendar.MONTH;
      add = occurrence * 6;
    } else {
      type = Calendar.YEAR;
    }

    purchaseDate.add(type, add);
    return purchaseDate;
  }

  /**
   * A database error while the button texts are read is only logged.
   */
  private Action1<Throwable> onButtonsDataError() {
    return new Action1<Throwable>() {
      @Override
      public void call(Throwable e) {
        Logger.e(CoreActivity.INAPP_TAG, e.getMessage(), e);
      }
    };
  }

  /**
   * Runs on a new thread and delivers on the main thread, with one map entry per product id; any
   * throw ends the stream through onError. mProducts must be set before subscribing.
   */
  private Observable<Map<String, String[]>> getButtonsData() {
    return Observable.create(new Observable.OnSubscribe<Map<String, String[]>>() {
      @Override
      public void call(Subscriber<? super Map<String, String[]>> subscriber) {

        try {
          HashMap<String, String[]> buttonData = new HashMap<>();
          Dao<PlayStoreProductDetails, String> playStoreDao = DbHelper.obtainDao(PlayStoreProductDetails.class);
          Dao<ActiveProduct, String> activeProductsDao = DbHelper.obtainDao(ActiveProduct.class);

          for (final String productString : mProducts) {
            String[] productTitle = productButtonText(productString, playStoreDao, activeProductsDao);
            buttonData.put(productString, productTitle);
          }

          subscriber.onNext(buttonData);
          subscriber.onCompleted();
        } catch (Throwable e) {
          subscriber.onError(e);
        }
      }
    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
  }

  private void createPaymentsLayout(LayoutInflater inflater, LinearLayout layout, Map<String, String[]> map) {
    if (!mProducts.isEmpty()) {
      for (final String s : mProducts) {
        String[] titleAndPrice = map.get(s);
        View child = inflater.inflate(R.layout.dialog_buy_linear_button, layout, false);
        TextView buyTitle = (TextView) child.findViewById(R.id.buy_title);
        TextView buyPrice = (TextView) child.findViewById(R.id.buy_price);

        // Entries from productButtonText hold either a title and price or nothing; an empty array
        // leaves the layout's default texts.
        if (titleAndPrice.length > 1) {
          buyTitle.setText(map.get(s)[0]);
          buyPrice.setText(map.get(s)[1]);
        }
        child.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // onEventMainThread below handles this event with the chosen SKU.
            EventBus.getDefault().post(new LaunchPurchaseFlowEvent(s));
          }
        });
        layout.addView(child);
      }
    } else if (layout != null) {
      TextView textView = (TextView) layout.findViewById(R.id.missing_products_info);
      if (textView != null) {
        textView.setVisibility(View.VISIBLE);
        textView.requestLayout();
      }
    }
  }

  /**
   * Play Store details take precedence for both title and price, falling back to the API product
   * only when no store row exists; a failed query is logged and counts as no row. If either value
   * ends up empty, an empty array is returned, even when the other source had that value.
   */
  private String[] productButtonText(String productString, Dao<PlayStoreProductDetails, String> playStoreDao, Dao<ActiveProduct, String> activeProductsDao) {
    PlayStoreProductDetails fromStore = null;
    try {
      fromStore = playStoreDao.queryForFirst(playStoreDao.queryBuilder().where().eq("sku", productString).prepare());
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage(), e);
    }

    ActiveProduct fromApi = null;
    try {
      fromApi = activeProductsDao.queryForFirst(activeProductsDao.queryBuilder().where().eq("id", productString).prepare());
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage(), e);
    }

    String title = null;
    if (fromStore != null) {
      title = trimBrackets(fromStore.getTitle());
    } else if (fromApi != null) {
      title = fromApi.getTitle();
    }

    String price = null;
    if (fromStore != null) {
      price = fromStore.getPrice();
    } else if (fromApi != null) {
      try {
        price = fromApi.price();
      } catch (Exception e) {
        Logger.e(TAG, e.getMessage(), e);
      }
    }

    return (TextUtils.isEmpty(title) || TextUtils.isEmpty(price)) ? new String[]{} : new String[]{title, price};
  }

  /**
   * Remove from title string all string that are inside of brackets
   * for example : "Premium 6 months (Access to all content and guaranteed support)" -> "Premium 6 months"
   */
  private String trimBrackets(String str) {
    if (!TextUtils.isEmpty(str)) {
      try {
        // Non-greedy, so each bracketed group is removed separately and text between groups stays;
        // surrounding spaces are not trimmed.
        str = str.replaceAll("\\(.*?\\)", "");
      } catch (Throwable e) {
        Logger.e(TAG, e.getMessage(), e);
      }
    }
    return str;
  }

  @Override
  public void purchased(IabResult result, Purchase info) {
    if (!result.isSuccess()) {
      // The purchase JSON is logged when available, otherwise an empty detail.
      String err = info != null ? info.getOriginalJson() : "";
      Logger.e(CoreActivity.INAPP_TAG, "Failed purchase:" + err);
    } else {
      AnalyticsHandler.sendAction(this, AnalyticsHandler.ACTION_BUY_SUCSCRIPTION, info.getSku());
      // The SKU is added to the owned list and the purchase is saved before the rebuild, so the
      // reloaded screen can find the purchase row.
      getOwnedSkus().add(info.getSku());
      try {
        final Dao purchaseDao = DbHelper.obtainDao(Purchase.class);
        purchaseDao.createOrUpdate(info);
      } catch (SQLException e) {
        Logger.e(CoreActivity.INAPP_TAG, e.getMessage(), e);
      }
      recreateUI();
      EventBus.getDefault().post(new PurchaseCompletedEvent());
    }
  }

  private void recreateUI() {
    // Replaces mSubscription so onDestroy cancels the most recent load.
    mSubscription = getButtonsData().subscribe(new Action1<Map<String, String[]>>() {
      @Override
      public void call(Map<String, String[]> stringMap) {
        makePaymentsUI(stringMap);
      }
    }, onButtonsDataError());
  }

  public void onEventMainThread(LaunchPurchaseFlowEvent event) {

    // Any owned SKU blocks a new purchase with a message; without an IAB helper the event is
    // dropped.
    if (!getOwnedSkus().isEmpty()) {
      makeMessageDialog(R.string.inapp_subscription_already_owned);
    } else if (getIabHelper() != null) {
      // Launches a subscription ("subs") flow for the chosen SKU with this screen's request code
      // and the base class's callback and payload.
      getIabHelper().launchPurchaseFlow(this, event.getSku(), "subs",
          PURCHASE_REQUEST_CODE, onPurchaseFinished(), developerPayload());
    }
  }

  @Override
  public boolean isOnlyOnline() {
    return true;
  }
}
