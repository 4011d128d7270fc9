/*
 * Robolectric tests drive the favourites, buy-access and push-notification screens end to end
 * against a stub HTTP server, using helpers inherited from AppTest such as launch, nextActivity,
 * waitUntil and context. logIn fills the login form and blocks until AuthManager reports a login.
 * tapMenu and tapRow simulate taps and then drain the main looper. launchHolding and launchSettled
 * queue the RxJava new-thread work a screen starts, so its first state can be recorded before the
 * server's answer changes it. Tests that must see only their own favourites start a private
 * StubServer, point ServerImpl.SERVER_PROPERTY at it and stop it at the end. Push tests hand a
 * data map to the push service and launch the intent of the notification it posts.
 */
package pl.quaderex.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.quaderex.organizer.dao.DatabaseHandler;
import pl.quaderex.organizer.dao.ServerImpl;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.firebase.PushNotificationService;
import pl.quaderex.organizer.main.browser.BrowserActivity;
import pl.quaderex.organizer.main.favourites.FavouritesActivity;
import pl.quaderex.organizer.main.login.LoginActivity;
import pl.quaderex.organizer.main.marketing.MarketingActivity;
import pl.quaderex.organizer.main.news.EmptyContentFragment;
import pl.quaderex.organizer.main.news.NewsDetailsActivity;
import pl.quaderex.organizer.main.news.NewsDetailsFragment;
import pl.quaderex.organizer.main.news.NewsDetailsPagerFragment;
import pl.quaderex.organizer.main.news.NewsListActivity;
import pl.quaderex.organizer.main.news.PlaceholderLoadingFragment;
import pl.quaderex.organizer.main.news.PushEmptyNewsActivity;
import pl.quaderex.organizer.main.payments.BuyAccessActivity;
import pl.quaderex.organizer.main.search.SearchActivity;
import pl.quaderex.organizer.main.search.SearchDetailsActivity;
import pl.quaderex.organizer.main.splash.InforSplashActivity;
import pl.quaderex.organizer.menu.MenuEntry;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import stubserver.StubServer;

/** J15 favourites, J17 buy access, J19 push messages. */
public class FavouritesBuyPushTest extends AppTest {

    /**
     * Only starts the list; callers wait on DatabaseHandler themselves before tapping rows.
     */
    private static NewsListActivity openList() {
        return launch(new Intent(context(), NewsListActivity.class));
    }

    /** Logs in on the login screen that the side menu's login row opens. */
    private static void logIn(String login, String password) {
        // SHOW_ACTION_BAR is set because the side menu's login row sends it, as the menu test in
        // NewsTest asserts.
        Intent intent = new Intent(context(), LoginActivity.class);
        intent.putExtra(LoginActivity.SHOW_ACTION_BAR, true);
        LoginActivity activity = launch(intent);
        ((EditText) activity.findViewById(R.id.email)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // Login runs in the background, so the form is only submitted here; waitUntil blocks until
        // AuthManager says the user is logged. nextActivity then takes the screen the login starts
        // off the queue of started intents, so the caller's next nextActivity() returns the intent
        // it expects.
        waitUntil(AuthManager::isLogged);
        nextActivity();
    }

    private static void tapRow(ListView list, int i) {
        // getView with a null convertView builds a fresh row, which is passed as the clicked view.
        // performItemClick calls the list's item click listener with the position and id. Idling
        // the main looper then runs whatever the listener posted, such as startActivity.
        View row = list.getAdapter().getView(i, null, list);
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the side menu row with the given title. */
    private static void tapMenu(NewsListActivity activity, int title) {
        // Linear search by title resource id; the first matching row is tapped. If no row matches,
        // an AssertionError names the title, so a menu that hides the row fails readably.
        ListView menu = (ListView) activity.findViewById(R.id.menu_list_view);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuEntry) menu.getAdapter().getItem(i)).getTitleId() == title) {
                tapRow(menu, i);
                return;
            }
        }
        throw new AssertionError("no menu row " + activity.getString(title));
    }

    /**
     * Every adapter item is cast to News, so a list holding any other row type throws
     * ClassCastException here.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((News) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** The current page of a news details pager. */
    private static View currentPage(AppCompatActivity activity) {
        // The page fragment is found by the tag FragmentPagerAdapter gives its pages,
        // "android:switcher:<pager view id>:<position>"; for position 0 that is
        // "android:switcher:" + R.id.news_pager + ":0". A position whose page was never
        // instantiated has no fragment, and getView() then throws.
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag(NewsDetailsPagerFragment.TAG);
        ViewPager viewPager = (ViewPager) pager.getView().findViewById(R.id.news_pager);
        return pager.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.news_pager + ":" + viewPager.getCurrentItem()).getView();
    }

    /** Starts a screen with the work that it starts in the background held back in the list. */
    private static <T extends Activity> T launchHolding(Intent intent, List<Runnable> held) {
        // The new-thread scheduler hook returns a scheduler whose Executor only appends each
        // Runnable to held. Work the screen schedules on Schedulers.newThread() during launch is
        // therefore queued, not run. The finally reset restores the default hooks even if launch
        // throws, so later code gets real threads again.
        RxJavaHooks.setOnNewThreadScheduler(scheduler -> Schedulers.from(held::add));
        try {
            return launch(intent);
        } finally {
            RxJavaHooks.reset();
        }
    }

    private static void runHeld(List<Runnable> held) {
        // Tasks run on the test thread in first-in, first-out order. The emptiness check is
        // repeated each pass, so a task that schedules more work on the already created held
        // worker appends it and has it run too.
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
    }

    /** Starts a screen and waits until each favourite button shows the state that the server answered. */
    private static <T extends Activity> T launchSettled(Intent intent) {
        // The whole sequence is: hold the background work, record the drawable each visible
        // favourite button shows, run the work, then wait until every recorded button shows a
        // different Drawable object. Drawables are compared by identity, not by resource. With no
        // visible favourite button the map is empty, allMatch is true and the method returns at
        // once.
        List<Runnable> held = new ArrayList<>();
        T activity = launchHolding(intent, held);
        Map<ImageButton, Drawable> shown = new HashMap<>();
        favButtons(activity.getWindow().getDecorView(), shown);
        runHeld(held);
        waitUntil(() -> shown.entrySet().stream().allMatch(fav -> fav.getKey().getDrawable() != fav.getValue()));
        return activity;
    }

    private static void favButtons(View view, Map<ImageButton, Drawable> out) {
        // Only a view that is itself VISIBLE is recorded; the visibility of its parents is not
        // checked. The loop condition tests instanceof first, so leaf views skip the recursion.
        if (view.getId() == R.id.fav && view.getVisibility() == View.VISIBLE) {
            out.put((ImageButton) view, ((ImageButton) view).getDrawable());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            favButtons(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static int icon(ImageButton fav) {
        // Robolectric's shadow reports the resource id the drawable was created from, which tells
        // ic_favorite_border from ic_favorite_full.
        return shadowOf(fav.getDrawable()).getCreatedFromResId();
    }

    /** Taps the favourite button and waits for the server's answer to flip its icon. */
    private static void toggleFav(View page, int from, int to) {
        ImageButton fav = (ImageButton) page.findViewById(R.id.fav);
        // The start icon is asserted before the tap so the test cannot pass on a button that
        // already showed the target icon. Waiting for a new Drawable object, rather than a
        // resource, makes sure the server's answer has arrived before the final icon is checked.
        assertEquals(from, icon(fav));
        Drawable before = fav.getDrawable();
        fav.performClick();
        waitUntil(() -> fav.getDrawable() != before);
        assertEquals(to, icon(fav));
    }

    /** A stub server of the app's own for one test, so that no other test's favourites show. */
    private static StubServer ownServer() throws Exception {
        // Port 0 lets the system pick a free port. The system property redirects the app's server
        // calls to this instance; the caller stops it when the test ends.
        StubServer own = StubServer.start(0);
        System.setProperty(ServerImpl.SERVER_PROPERTY, own.url());
        return own;
    }

    private static String message(AlertDialog dialog) {
        // Reads the dialog's body text through the framework's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String webContent(View page) {
        // Returns the HTML last passed to loadDataWithBaseURL, as Robolectric's WebView shadow
        // recorded it.
        return shadowOf((WebView) page.findViewById(R.id.details_web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void favouritesListWhatTheUserAddedAndOpenItFromTheServer() throws Exception {
        StubServer own = ownServer();
        logIn("jan.kowalski@example.pl", "Organizer2024");
        NewsListActivity list = openList();
        // Nine news in the database means the list's first load is stored, so row 0 opens a stored
        // item.
        waitUntil(() -> DatabaseHandler.getInstance().getNews().size() == 9);
        tapRow((ListView) list.findViewById(R.id.news_list_view), 0);
        // launchSettled ensures toggleFav starts from the icon the server reported, not the one
        // the page first drew.
        NewsDetailsActivity details = launchSettled(nextActivity());
        toggleFav(currentPage(details), R.drawable.ic_favorite_border, R.drawable.ic_favorite_full);

        tapMenu(list, R.string.favourites);
        // Built through a controller rather than launch so the test can pause and stop it while
        // the details screen covers it, then restart and resume it on return.
        ActivityController<FavouritesActivity> favourites = Robolectric.buildActivity(FavouritesActivity.class, nextActivity()).setup();
        ListView rows = (ListView) favourites.get().findViewById(R.id.news_list_view);
        // Favourites arrive from the server in the background, so the row count is polled.
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Nowe stawki VAT od lipca"), titles(rows));

        tapRow(rows, 0);
        Intent open = nextActivity();
        // A row tapped on the favourites screen marks the details intent as a favourite.
        assertTrue(open.getBooleanExtra(NewsDetailsActivity.IS_FAVOURITE, false));
        favourites.pause().stop();
        NewsDetailsActivity favourite = launchSettled(open);
        View favPage = currentPage(favourite);
        // Stub server request lines start with the method and path. The trailing "&" requires
        // docId=N1001 to be followed by more query parameters, showing the favourite's content was
        // fetched from GetDocument.
        waitUntil(() -> own.requests().stream().anyMatch(r -> r.startsWith("GET /mobile/GetDocument?docId=N1001&")));
        assertTrue(webContent(favPage).contains("<h1>Nowe stawki VAT od lipca</h1>"));
        toggleFav(favPage, R.drawable.ic_favorite_full, R.drawable.ic_favorite_border);
        favourite.finish();
        // Restarting and resuming the favourites screen reloads it; with the favourite just
        // removed the list must empty.
        favourites.restart().resume();
        waitUntil(() -> rows.getAdapter().getCount() == 0);
        own.stop();
    }

    @Test
    public void favouritesAskALoggedOutUserToLogIn() {
        NewsListActivity list = openList();
        tapMenu(list, R.string.favourites);
        // The favourites row opens only the login-prompt dialog while logged out; no screen is
        // started until the positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.favourites_login), message(dialog));
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = nextActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(LoginActivity.SHOW_ACTION_BAR, false));
    }

    @Test
    public void favouritesTakeWhatIsAddedOnTheBrowserAndSearchResultScreens() throws Exception {
        StubServer own = ownServer();
        logIn("jan.kowalski@example.pl", "Organizer2024");
        // A controller lets the list be paused while other screens are open and resumed before its
        // menu is tapped again.
        ActivityController<NewsListActivity> list = Robolectric.buildActivity(NewsListActivity.class).setup();
        waitUntil(() -> DatabaseHandler.getInstance().getNews().size() == 9);
        tapRow((ListView) list.get().findViewById(R.id.news_list_view), 2);
        list.pause();
        NewsDetailsActivity details = launch(nextActivity());
        WebView content = (WebView) currentPage(details).findViewById(R.id.details_web_view);
        // The user taps the content's link to the free document N1001.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "infor://document?docId=N1001&isFree=1");
        // The browser screen's favourite button lives under R.id.content_frame.
        BrowserActivity browser = launchSettled(nextActivity());
        toggleFav(browser.findViewById(R.id.content_frame), R.drawable.ic_favorite_border, R.drawable.ic_favorite_full);

        Intent search = new Intent(context(), SearchActivity.class);
        search.putExtra(SearchActivity.PHARSE, "KSeF");
        SearchActivity results = launch(search);
        // The UltimateRecyclerView wraps a plain RecyclerView, reached through its mRecyclerView
        // field.
        RecyclerView found = ((UltimateRecyclerView) results.findViewById(R.id.search_list)).mRecyclerView;
        // findViewHolderForAdapterPosition returns null until layout has run, so the wait needs
        // both data and a laid-out first row.
        waitUntil(() -> found.getAdapter().getItemCount() > 0 && found.findViewHolderForAdapterPosition(0) != null);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        SearchDetailsActivity result = launchSettled(nextActivity());
        toggleFav(result.findViewById(R.id.content_frame), R.drawable.ic_favorite_border, R.drawable.ic_favorite_full);

        list.resume();
        tapMenu(list.get(), R.string.favourites);
        FavouritesActivity favourites = launch(nextActivity());
        ListView rows = (ListView) favourites.findViewById(R.id.news_list_view);
        // Both favourites, the one added on the browser screen and the one from search results,
        // must show, in that order.
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Nowe stawki VAT od lipca", "KSeF – obowiązkowe e-faktury"), titles(rows));
        own.stop();
    }

    /** The buy buttons' title and price, or the info text, as the buy access screen shows them. */
    private static List<String> buyScreen(BuyAccessActivity activity) {
        // Collects texts with AppTest's texts helper, in the order that helper walks the content
        // view.
        return texts(activity.findViewById(R.id.buy_access_content), new ArrayList<>());
    }

    private static BuyAccessActivity openBuyAccess(NewsListActivity list, int row) {
        tapMenu(list, row);
        Intent buy = nextActivity();
        assertEquals(BuyAccessActivity.class.getName(), buy.getComponent().getClassName());
        BuyAccessActivity activity = launch(buy);
        // The content starts with one child; more than one means product buttons were added,
        // otherwise the missing-products text must show. Either outcome ends the wait.
        waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.buy_access_content)).getChildCount() > 1
                || activity.findViewById(R.id.missing_products_info).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void buyAccessOffersTheProductsAndThePurchaseEndsUnpaid() throws Exception {
        // startApp is AppTest's app start, run before the list opens.
        startApp();
        NewsListActivity list = openList();
        BuyAccessActivity buy = openBuyAccess(list, R.string.buy_access);
        List<String> products = Arrays.asList("Dostęp na 1 miesiąc", "24,99 zł", "Dostęp na 12 miesięcy", "219,00 zł");
        assertEquals(products, buyScreen(buy));

        ViewGroup content = (ViewGroup) buy.findViewById(R.id.buy_access_content);
        // Child 1 is the first product button. The test waits for the billing helper's log that
        // the purchase was not possible, then checks that the screen still offers both products.
        content.getChildAt(1).performClick();
        waitUntil(() -> ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(l -> l.msg.startsWith("Purchase not possible")));
        assertEquals(products, buyScreen(buy));

        // ownSku records the monthly product as owned from now, so tapping child 2 then shows the
        // already-owned subscription dialog.
        ownSku("pl.quaderex.organizer.access.month", System.currentTimeMillis());
        content.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(buy.getString(R.string.inapp_subscription_already_owned), message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    private static String day(long millis) {
        // Formats in the default time zone, so only the calendar day is compared and differences
        // of milliseconds within a day don't matter.
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date(millis));
    }

    @Test
    public void ownedSkuOrServerAccessShowTheAccessEndDate() throws Exception {
        // The server from useServerWithAccess gives one user open access, used after the login
        // below.
        StubServer withAccess = useServerWithAccess();
        startApp();
        ActivityController<NewsListActivity> list = Robolectric.buildActivity(NewsListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The store reports a month bought ten days ago; its inventory answer comes after the screen is drawn.
        long bought = System.currentTimeMillis() - 10 * 86400000L;
        ownSku("pl.quaderex.organizer.access.month", bought);
        // Pausing and resuming the list after the purchase is recorded lets the resumed screen run
        // with the owned product in place.
        list.pause().resume();
        // The immediate scheduler runs new-thread work synchronously inside openBuyAccess; the
        // finally reset keeps later code on real threads.
        RxJavaHooks.setOnNewThreadScheduler(scheduler -> Schedulers.immediate());
        BuyAccessActivity buy;
        try {
            buy = openBuyAccess(list.get(), R.string.check_access);
        } finally {
            RxJavaHooks.reset();
        }
        // The expected end is the purchase plus one calendar month, e.g. bought 5 March gives 5
        // April. Calendar.add clamps to a short month, so 31 January gives the last day of
        // February.
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(bought);
        end.add(Calendar.MONTH, 1);
        assertEquals(Arrays.asList(buy.getString(R.string.access_to, day(end.getTimeInMillis()))), buyScreen(buy));

        // The product bought ten days ago would end in about twenty days, yet the screen shows
        // only the server's end date. That is today plus 365 days of 86,400,000 ms each.
        logIn("anna.nowak@example.pl", "Podatki7");
        buy = openBuyAccess(openList(), R.string.check_access);
        assertEquals(Arrays.asList(buy.getString(R.string.access_to, day(System.currentTimeMillis() + 365 * 86400000L))),
                buyScreen(buy));
        withAccess.stop();
    }

    @Test
    public void buyAccessWithoutProductsSaysSo() throws Exception {
        // The stub data is copied with an empty app.buy.active_products array into a temporary
        // file, and a second server on a free port serves it. The finally stop runs even when an
        // assertion fails.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("app").getAsJsonObject("buy").add("active_products", new JsonArray());
        Path file = Files.createTempFile("data-without-products", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        StubServer noProducts = StubServer.start(0, file);
        System.setProperty(ServerImpl.SERVER_PROPERTY, noProducts.url());
        try {
            startApp();
            BuyAccessActivity buy = openBuyAccess(openList(), R.string.buy_access);
            assertEquals(Arrays.asList("Brak produktów do kupienia"), buyScreen(buy));
        } finally {
            noProducts.stop();
        }
    }

    /** Hands a message to the push service and returns the intent of the notification it posts. */
    private static Intent push(String... keysAndValues) {
        // Arguments are read as key, value pairs; an odd count throws on the last key.
        // Notifications already posted are snapshotted first, so only the one posted for this
        // message remains after removeAll, and exactly one is required. The returned intent is the
        // one saved in that notification's PendingIntent.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = new ArrayList<>(shadowOf(manager).getAllNotifications());
        Robolectric.setupService(PushNotificationService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> notifications = new ArrayList<>(shadowOf(manager).getAllNotifications());
        notifications.removeAll(posted);
        assertEquals(1, notifications.size());
        return shadowOf(notifications.get(0).contentIntent).getSavedIntent();
    }

    /**
     * The category value that marks a push as a news push.
     */
    private static final String NEWS = InforSplashActivity.NEWS_KEY;

    @Test
    public void newsPushOpensTheStoredNews() {
        NewsListActivity list = openList();
        // News 1003 must be stored before the push, so the splash can open it directly.
        waitUntil(() -> DatabaseHandler.getInstance().getNewsByNewsId(1003L) != null);
        list.finish();
        Intent splash = push("category", NEWS, "news_id", "1003", "title", "Płaca minimalna");
        assertEquals(InforSplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("1003", splash.getStringExtra("news_id"));
        // The splash finds the stored news and starts NewsDetailsActivity, not the empty-news
        // screen.
        launch(splash);
        Intent next = nextActivity();
        assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
        NewsDetailsActivity details = launch(next);
        assertTrue(webContent(currentPage(details)).contains("<h1>Płaca minimalna w 2025 roku</h1>"));
    }

    /**
     * Returns null when no fragment has the tag.
     */
    private static Fragment fragment(AppCompatActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void newsPushForAnUnstoredNewsFetchesItOrSaysItIsMissing() {
        // News 1003 is not stored here, so the splash sends the push to PushEmptyNewsActivity,
        // which fetches it.
        launch(push("category", NEWS, "news_id", "1003"));
        Intent next = nextActivity();
        assertEquals(PushEmptyNewsActivity.class.getName(), next.getComponent().getClassName());
        // The fetch is held back until the screen is up, so the placeholder can be seen.
        List<Runnable> held = new ArrayList<>();
        PushEmptyNewsActivity loading = launchHolding(next, held);
        assertTrue(fragment(loading, PlaceholderLoadingFragment.TAG).isVisible());
        runHeld(held);
        // Once the held fetch has run, the details fragment replaces the placeholder.
        waitUntil(() -> fragment(loading, NewsDetailsFragment.TAG) != null);
        assertTrue(webContent(fragment(loading, NewsDetailsFragment.TAG).getView())
                .contains("<h1>Płaca minimalna w 2025 roku</h1>"));

        // Id 9999 is unknown to the server, so the screen shows the empty-content fragment and the
        // not-found toast.
        launch(push("category", NEWS, "news_id", "9999"));
        PushEmptyNewsActivity missing = launch(nextActivity());
        waitUntil(() -> fragment(missing, EmptyContentFragment.TAG) != null);
        assertEquals(missing.getString(R.string.push_news_not_found), lastToast());
    }

    @Test
    public void marketingPushOpensItsPageWithPrevAndNext() {
        String url = server.url() + "/web/buy-info";
        launch(push("category", InforSplashActivity.MARKETING_KEY, "url", url));
        Intent next = nextActivity();
        // The URL from the push reaches MarketingActivity through OPEN_URL and is loaded as-is.
        assertEquals(url, next.getStringExtra(MarketingActivity.OPEN_URL));
        MarketingActivity marketing = launch(next);
        WebView page = (WebView) marketing.findViewById(R.id.webView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // The user follows a link on the page; the shadow web view keeps no history of its own.
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).pushEntryToHistory(server.url() + "/web/news");
        Menu menu = ((Toolbar) marketing.findViewById(R.id.toolbar)).getMenu();
        // The prev and next toolbar items must call goBack and goForward exactly once each.
        marketing.onOptionsItemSelected(menu.findItem(R.id.menu_web_prev));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        marketing.onOptionsItemSelected(menu.findItem(R.id.menu_web_next));
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
    }

    @Test
    public void pushWithoutItsIdOrUrlGivesThePushError() {
        // A news push without news_id and a marketing push without url each show one toast. The
        // count is polled because the toasts come from the launched splash.
        launch(push("category", NEWS));
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        launch(push("category", InforSplashActivity.MARKETING_KEY));
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(context().getString(R.string.push_error), lastToast());
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
    }
}
