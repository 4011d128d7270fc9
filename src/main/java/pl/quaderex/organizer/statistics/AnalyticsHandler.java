/*
 * Sends named analytics events to Firebase Analytics and reads this app's version name and code
 * from the package manager. The string constants serve as event names or as labels. sendAction
 * puts the label into a Bundle as the item name and adds a numeric value that defaults to 0. It
 * then logs the event through one FirebaseAnalytics instance kept in a static field, which it
 * creates on first use if Initialize has not been called. The shorter overloads pass null for the
 * label and the value.
 */
package pl.quaderex.organizer.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHandler {

	private final static String SYSTEM = "android";
    private final static String TRACKER_ID = "&tid" ;

    /**
     * Constants without the _LABEL suffix are passed as the action, which becomes the logged event
     * name; the _LABEL constants are passed as the label.
     */
    public static final String ACTION_OPEN_ARICLE_IN_WEB = "open_article_in_webbrowser";
    public static final String ACTION_SHARE_SEND = "news_share_send";
    public static final String ACTION_SHARE = "news_share";
    public static final String ACTION_CHOOSE_MENU_CATEGORY = "choose_menu_category";
    public static final String ACTION_FAVOURITES_ADD = "favorites_add";
    public static final String ACTION_FAVOURITES_REMOVE = "favorites_remove";
    public static final String ACTION_FAVOURITES = "favorites";
    public static final String ACTION_MAIN_ZOOM_IN = "main_view_zoom_in";
    public static final String ACTION_MAIN_ZOOM_OUT = "main_view_zoom_out";
    public static final String ACTION_MAIN_ARTICLE_IN_WEB = "open_android_in_webbrowser";
    public static final String ACTION_DIALOG_LOGIN = "dialog_login";
    public static final String ACTION_DIALOG_LOGIN_LABEL = "Dialog action Login in search";
    public static final String ACTION_DIALOG_CANCEL = "dialog_cancel";
    public static final String ACTION_DIALOG_CANCEL_LABEL = "Dialog action Cancel in search";
    public static final String ACTION_BUY_SUCSCRIPTION = "buy_subscription";
    public static final String ACTION_DIALOG_BUY_PRODUCTS = "dialog_buy_products";
    /**
     * Null, so events sent with this label carry a null item name.
     */
    public static final String ACTION_BUY_LABEL = null;
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_LOGOUT_LABEL = "Logout";
    public static final String ACTION_SEARCH = "search";
    public static final String ACTION_SEARCH_LABEL = "Searched pharse: ";
    public static final String ACTION_APP_CLOSE = "app_close";
    public static final String ACTION_ACCURACY = "accuracy";
    public static final String ACTION_TELL_A_FRIEND = "tell_a_friend";
    public static final String ACTION_ABOUT = "app_about";
    public static final String ACTION_ABOUT_APP_OPEN = "about_app_open";
    public static final String ACTION_CLICKED_ON_URL_IN_ARTICLE = "clicked_on_url_in_article";
    public static final String ACTION_APP_WENT_TO_BG = "app_went_to_bg";
    public static final String ACTION_APP_OPEN_FROM_BG = "app_open_from_bg";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_LOGIN_LABEL = "Login successful";
    public static final String ACTION_LOGIN_CANCEL = "login_cancel";
    public static final String ACTION_LOGIN_CANCEL_LABEL = "Login cancel";
    public static final String ACTION_LOGIN_SKIP = "login_skip";
    public static final String ACTION_LOGIN_SKIP_LABEL = "Login skip";
    public static final String ACTION_LOGIN_TAP = "login_tap";
    public static final String ACTION_LOGIN_TAP_LABEL = "Menu login tap";
    public static final String ACTION_APP_CLOSE_LABEL = "application closed";
    public static final String ACTION_APP_OPEN = "app_open";
    public static final String ACTION_APP_OPEN_FROM_PUSH_NOTYFICATION = "app_open_from_push_notyfication";
    public static final String ACTION_APP_OPEN_LABEL = "application opened";
    public static final String ACTION_ABOUT_LABEL = "About opened";
    public static final String ACTION_ZOOM_CHANGED = "zoom_changed";
    public static final String ACTION_ZOOM_IN = "zoom_in";
    public static final String ACTION_ZOOM_OUT = "zoom_out";
    public static final String ACTION_BUY = "open_tab_access";
    public static final String ACTION_SEARCH_DETAILS = "search_details";
    public static final String ACTION_CHOOSE_NEWS_CATEGORY = "choose_news_category";
    public static final String ACTION_TUTORIAL = "tutorial";
    public static final String ACTION_INFOR_AD = "infor_ad";


    public static final String ACTION_NEWS_OPEN = "news_details";
    public static final String CONTACT_WITH_REDACTION = "contact_with_the_editors";
    public static final String ACTION_RELEASE_DATE = "release_date";

    /**
     * Shared by all calls; null until Initialize or the first sendAction creates it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Only the first call creates the instance; later calls keep it, whatever context they pass.
     */
    public static void Initialize(Context context) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static void sendAction(Context context, String action, String label, @Nullable Long value) {

        // A null value becomes 0, so every event has a VALUE parameter; for example
        // sendAction(ctx, ACTION_LOGOUT, ACTION_LOGOUT_LABEL) logs the value 0.
        Long lValue = 0L;
        if (value != null) {
            lValue = value;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
        bundle.putLong(FirebaseAnalytics.Param.VALUE, lValue);
        // Lazy creation here lets callers skip Initialize; the context is used only when no
        // instance exists yet.
        if (mFirebaseAnalytics == null) {
            Initialize(context);
        }
        mFirebaseAnalytics.logEvent(action, bundle);
    }

    /**
     * Returns the manifest versionName, which may itself be null if the manifest declares none.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Just return the empty string in this case
        }
        return appVersion;
    }

    /**
     * Returns the manifest versionCode, or 0 when the package lookup fails, so 0 means the code
     * could not be read.
     */
    public static Long getVersionCode(Context pContext)
    {
        try
        {
            PackageManager pm = pContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pContext.getPackageName(), 0);
            // The int versionCode is boxed into a Long.
            return new Long(pi.versionCode);
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            return 0L;
        }
    }

    /**
     * Logs the event with a null item name and the value 0.
     */
    public static void sendAction(Context pContext, String pAction) {
        sendAction(pContext, pAction, null, null);
    }

    /**
     * Sends the label only; the value falls back to 0.
     */
    public static void sendAction(Context pContext, String pAction, String label) {
        sendAction(pContext, pAction, label, null);
    }

}
