/*
 * Robolectric tests cover the news list, side menu, category news, news details pager, background
 * update service and connectivity handling, all run against the stub server inherited from
 * AppTest. After each tap the helpers idle the main looper for 500 ms so posted and delayed work
 * settles. started() then pops the next intent from the shadow application, so screens are checked
 * in the order they were opened. field() reads or clears private fields by reflection, which lets
 * tests reset static state kept by the app and by libraries. Tests that need other server data
 * build a changed stub server with useServer and stop it in a finally block.
 */
package pl.quaderex.organizer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;
import pl.quaderex.organizer.core.ApiProvider;
import pl.quaderex.organizer.dao.DatabaseHandler;
import pl.quaderex.organizer.dao.ServerImpl;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.user.UserApi;
import pl.quaderex.organizer.dao.utils.ApiUtils;
import pl.quaderex.organizer.main.about.AboutActivity;
import pl.quaderex.organizer.main.ads.AdsActivity;
import pl.quaderex.organizer.main.category.CategoryActivity;
import pl.quaderex.organizer.main.category.CategoryNewsFragment;
import pl.quaderex.organizer.main.login.LoginActivity;
import pl.quaderex.organizer.main.news.NewsDetailsActivity;
import pl.quaderex.organizer.main.news.NewsDetailsFragment;
import pl.quaderex.organizer.main.news.NewsDetailsPagerFragment;
import pl.quaderex.organizer.main.news.NewsListFragment;
import pl.quaderex.organizer.main.news.NewsListActivity;
import pl.quaderex.organizer.main.payments.BuyAccessActivity;
import pl.quaderex.organizer.main.tutorial.TutorialActivity;
import pl.quaderex.organizer.service.UpdateAlarmService;
import pl.quaderex.organizer.utils.ApplicationSettings;
import pl.quaderex.organizer.utils.InforUtils;
import pl.quaderex.organizer.utils.NetworkStateReceiver;
import stubserver.StubServer;

/** J5 news list, J6 side menu, J7 category news, J8 news details, J20 background update, J21 connectivity. */
public class NewsTest extends AppTest {

    private static void idle() {
        // Advances Robolectric's paused main looper clock by 500 ms, running everything posted
        // with a delay up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Intent listIntent() {
        return new Intent(context(), NewsListActivity.class);
    }

    /** Opens the news list and waits for its nine rows (eight news and an ad). */
    private static NewsListActivity openList() {
        NewsListActivity activity = launch(listIntent());
        // Nine rows is the full first page from the stub server, so callers can index rows safely.
        waitUntil(() -> list(activity, R.id.news_list_view).getAdapter().getCount() == 9);
        return activity;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The texts of row i as the list shows it. */
    private static List<String> row(ListView list, int i) {
        // Builds a fresh row view each time, so the texts reflect the adapter's current data, not
        // a recycled view.
        return texts(list.getAdapter().getView(i, null, list), new ArrayList<>());
    }

    private static List<String> rows(ListView list) {
        // Rows with several texts add several entries, so the menu's single-text rows give one
        // entry per row.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(row(list, i));
        }
        return rows;
    }

    /** Taps row i as a user does: the row's view goes to the list's click handler. */
    private static void tapRow(ListView list, int i) {
        // A fresh row view is handed to the list's click listener as the clicked view, and idle()
        // lets the started intent be recorded.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static Intent started() {
        // Each call takes one started intent off the queue; null means no screen was started since
        // the last call.
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    private static void assertScreen(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static String string(int id) {
        return context().getString(id);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int button) {
        click(dialog().getButton(button));
    }

    private static int textSize() {
        return ApplicationSettings.getInstance(context()).textSize();
    }

    /** Lets a (stand-in) app answer an intent, as a mail app or a launcher would. */
    private static void installApp(Intent intent, String packageName) {
        // Registers a ResolveInfo so the package manager resolves the intent to this package, with
        // an activity named package + ".Main".
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static void logIn(String login, String password) {
        UserApi api = ApiProvider.obtain().userApi();
        // Logs in through the API instead of the login screen. The reply's token and the encrypted
        // password are saved, then the user info is fetched and handled as the app does. The wait
        // ends once AuthManager reports a customer email.
        api.login(null, login, password).subscribe(reply -> {
            AuthManager.saveUser(login, reply.getToken(), InforUtils.getEncryptedPassword(login, password));
            api.info(reply.getToken()).subscribe(ApiUtils::handleInfoResponse);
        });
        waitUntil(() -> AuthManager.getCurrentCustomerEmail() != null);
    }

    /** Calls the stub server's clipboard endpoint for the logged-in user. */
    private static String clipboard(String call, String inforid) throws Exception {
        // The stub's clipboard endpoints set or read a favourite directly, which lets tests
        // compare the server state with the icon. The stream is closed by try-with-resources, and
        // the body is decoded as UTF-8.
        try (InputStream in = new URL(server.url() + "/mobile/user/" + call + "?token="
                + AuthManager.getCurrentUserToken() + "&inforid=" + inforid).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int lastBadge() {
        List<Intent> sent = shadowOf((Application) context()).getBroadcastIntents();
        // Broadcasts are scanned newest first, so the latest badge wins. The result is -1 when no
        // badge broadcast was sent or it lacks badge_count.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    /** What the splash's hourly alarm starts. */
    private static void runUpdateService() {
        // handleIntent runs the service's work synchronously on the test thread, so its effects
        // are in place when the call returns.
        Robolectric.buildIntentService(UpdateAlarmService.class, new Intent(context(), UpdateAlarmService.class))
                .create().handleIntent();
    }

    private static Object field(Class<?> type, String name, Object target, boolean clear) throws Exception {
        // getDeclaredField looks only in the given class, not its superclasses, and target is null
        // for static fields. With clear set, the field is nulled first and null is returned;
        // otherwise its current value is returned.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (clear) {
            field.set(target, null);
        }
        return field.get(target);
    }

    // ---- J5 news list ----

    @Test
    public void newsListShowsServerNewsAndOpensThem() {
        NewsListActivity activity = openList();
        ListView list = list(activity, R.id.news_list_view);
        // Row 0's texts are category, date, title and lead, in that order, and the row shows a
        // category icon.
        assertEquals(asList("PODATKI", "2024-06-14 09:30", "Nowe stawki VAT od lipca",
                "Ministerstwo zapowiada zmiany stawek VAT na wybrane towary."), row(list, 0));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.news_category_icon).getVisibility());

        tapRow(list, 0);
        Intent details = started();
        assertScreen(NewsDetailsActivity.class, details);
        // The details intent carries the news' string id, and tapping marks the item read in the
        // adapter's data.
        assertEquals("N1001", details.getStringExtra("news_id"));
        assertTrue(((News) list.getAdapter().getItem(0)).isReaded());

        tapRow(list, 1); // the ad
        assertScreen(AdsActivity.class, started());

        // The open-in-browser button sends ACTION_VIEW for the server's web news page.
        click(activity.findViewById(R.id.main_open_in_browser_btn));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "/web/news", browser.getDataString());

        // The list's view is rebuilt while the fragment stays attached.
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentByTag(NewsListFragment.TAG);
        // commitNow runs the detach and attach synchronously; the new view must refill from the
        // fragment's data to show nine rows again.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        assertEquals(9, list(activity, R.id.news_list_view).getAdapter().getCount());
    }

    @Test
    public void aCategoryIconThatFailsToLoadIsHidden() throws Exception {
        // The first category's icon URL is pointed at an image the server doesn't have; the row
        // must hide the icon once loading fails.
        StubServer other = useServer(data -> data.getAsJsonArray("categories").get(0).getAsJsonObject()
                .addProperty("icon_url", "{base}/img/missing.png"));
        try {
            ListView list = list(openList(), R.id.news_list_view);
            View icon = list.getAdapter().getView(0, null, list).findViewById(R.id.news_category_icon);
            waitUntil(() -> icon.getVisibility() == View.GONE);
        } finally {
            other.stop();
        }
    }

    @Test
    public void storedNewsShowAtOnceAndAFailedRefreshKeepsThem() throws Exception {
        // A private server lets the test count exactly the requests these screens make.
        StubServer other = StubServer.start(0);
        System.setProperty(ServerImpl.SERVER_PROPERTY, other.url());
        openList();
        waitUntil(() -> DatabaseHandler.getInstance().getNews().size() == 9);
        NewsListActivity activity = launch(listIntent());
        ListView list = list(activity, R.id.news_list_view);
        // Asserted without waiting: the second screen shows the nine stored rows as soon as it is
        // launched.
        assertEquals(9, list.getAdapter().getCount());
        idle();
        // Only one GetNews request has reached the server across both launches, so the second
        // screen sent none.
        assertEquals(1, other.requests().stream().filter(r -> r.startsWith("GET /mobile/GetNews")).count());
        other.stop(); // the refresh finds no server

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.container);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", swipe, false)).onRefresh();
        waitUntil(() -> string(R.string.on_refresh_failed).equals(lastToast()));
        assertEquals(9, list.getAdapter().getCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void textSizeButtonsStepByTwoWithin11To23() {
        NewsListActivity activity = launch(listIntent());
        // The size starts at 17 and moves by 2 per tap: 19, 21, 23, then stays at 23. Shrinking
        // steps down to 11 and stays there.
        for (int size : new int[]{19, 21, 23, 23}) {
            click(activity.findViewById(R.id.main_enlarge_font_btn));
            assertEquals(size, textSize());
        }
        for (int size : new int[]{21, 19, 17, 15, 13, 11, 11}) {
            click(activity.findViewById(R.id.main_shrink_font_btn));
            assertEquals(size, textSize());
        }
        ApplicationSettings.getInstance(context()).textSize(25); // as the details' panel may store it
        click(activity.findViewById(R.id.main_shrink_font_btn));
        // A stored 25 lies outside the list's range, and one shrink gives 17, not 23.
        assertEquals(17, textSize());
    }

    @Test
    public void extrasShowDialogsAndBackAsksBeforeLeaving() {
        // The MAKE_DIALOG extras show a dialog with the given message, and
        // SHOW_NO_INTERNET_MESSAGE shows the internet_down dialog.
        launch(listIntent().putExtra(NewsListActivity.MAKE_DIALOG, true)
                .putExtra(NewsListActivity.DIALOG_TITLE, "Tytuł").putExtra(NewsListActivity.DIALOG_MESSAGE, "Treść"));
        assertEquals("Treść", message(dialog()));

        NewsListActivity activity = launch(listIntent().putExtra(NewsListActivity.SHOW_NO_INTERNET_MESSAGE, true));
        assertEquals(string(R.string.internet_down), message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);

        // Back asks first. The negative button keeps the screen; the positive one finishes it.
        activity.onBackPressed();
        idle();
        assertEquals(string(R.string.exit_question), message(dialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    // ---- J20 background update, and the list clearing the badge ----

    @Test
    public void backgroundUpdateStoresNewsAndBadgesTheUnreadCount() throws Exception {
        // A home app is registered under a launcher package for which the badge library sends the
        // BADGE_COUNT_UPDATE broadcast that lastBadge reads.
        installApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.lge.launcher2");
        field(ShortcutBadger.class, "mShortcutBadger", null, true); // the library keeps the first launcher it found

        runUpdateService(); // done by the time the service stops
        // All nine stored news are unread after the first update, so the badge shows 9.
        assertEquals(9, lastBadge());
        assertEquals(9, DatabaseHandler.getInstance().getUnreadNewsCount());

        // The list marks everything read and clears the badge; the next update keeps them read.
        openList();
        waitUntil(() -> lastBadge() == 0 && DatabaseHandler.getInstance().getUnreadNewsCount() == 0);
        // Old broadcasts are cleared, so lastBadge can only see the second update's broadcast;
        // otherwise the earlier 0 would pass the wait by itself.
        shadowOf((Application) context()).clearBroadcastIntents();
        runUpdateService();
        waitUntil(() -> lastBadge() == 0);
    }

    // ---- J6 side menu ----

    @Test
    public void sideMenuListsItsRowsAndOpensTheirScreens() {
        ActivityController<NewsListActivity> controller = Robolectric.buildActivity(NewsListActivity.class, listIntent()).setup();
        idle();
        ListView menu = list(controller.get(), R.id.menu_list_view);
        // There are ten rows: sign-in, five categories, favourites, buy access, tutorial and
        // about, at indices 0 to 9.
        assertEquals(asList(string(R.string.action_sign_in), "Podatki", "Kadry i płace", "Obrót gospodarczy",
                "Rachunkowość firm", "Ubezpieczenia", string(R.string.favourites), string(R.string.buy_access),
                string(R.string.tutorial), string(R.string.about_app)), rows(menu));
        TextView category = (TextView) menu.getAdapter().getView(1, null, menu).findViewById(R.id.menu_text);
        // The first category row's text colour and icon are asserted as the menu draws them.
        assertEquals(0xfff29400, category.getCurrentTextColor());
        ImageView icon = (ImageView) menu.getAdapter().getView(1, null, menu).findViewById(R.id.menu_icon);
        assertEquals(R.drawable.ic_podatki, shadowOf(icon.getDrawable()).getCreatedFromResId());

        tapRow(menu, 0);
        Intent login = started();
        assertScreen(LoginActivity.class, login);
        assertTrue(login.getBooleanExtra(LoginActivity.SHOW_ACTION_BAR, false));
        tapRow(menu, 7);
        assertScreen(BuyAccessActivity.class, started());
        tapRow(menu, 8);
        assertScreen(TutorialActivity.class, started());
        tapRow(menu, 9);
        assertScreen(AboutActivity.class, started());
        // The favourites row while logged out starts no screen and shows the login-prompt dialog.
        tapRow(menu, 6);
        assertNull(started());
        assertEquals(string(R.string.favourites_login), message(dialog()));

        logIn("jan.kowalski@example.pl", "Organizer2024");
        // Pausing and resuming rebuilds the menu for the logged-in user: row 0 becomes logout.
        controller.pause().resume();
        assertEquals(asList(string(R.string.logout)), row(menu, 0));
        assertEquals(asList(string(R.string.buy_access)), row(menu, 7)); // Jan has no access
    }

    @Test
    public void menuTakesTheConfigsCategoriesAndShowsAccess() throws Exception {
        // The server's config names one category, and Anna's access is open.
        StubServer other = useServer(data -> {
            // Only the third category is kept. The second user's access is set to end one day from
            // now, given in seconds since the epoch, which turns the buy row into check_access.
            JsonArray categories = new JsonArray();
            categories.add(data.getAsJsonArray("categories").get(2));
            data.add("categories", categories);
            data.getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonObject("access")
                    .addProperty("to_timestamp", System.currentTimeMillis() / 1000 + 86400);
        });
        try {
            ApiProvider.obtain().newsApi().config().subscribe(Config::setCurrentConfig);
            // The config id is -1 until the server's config is set, so the menu is only built from
            // the one-category config.
            waitUntil(() -> Config.getCurrentConfig().getId() != -1L);
            logIn("anna.nowak@example.pl", "Podatki7");
            ListView menu = list(launch(listIntent()), R.id.menu_list_view);
            assertEquals(asList(string(R.string.logout), "Obrót gospodarczy", string(R.string.favourites),
                    string(R.string.check_access), string(R.string.tutorial), string(R.string.about_app)), rows(menu));
            tapRow(menu, 3);
            assertScreen(BuyAccessActivity.class, started());
        } finally {
            other.stop();
        }
    }

    @Test
    public void mailButtonsSendMailOrSayThereIsNoMailApp() {
        // With checkActivities on, Robolectric fails a start for which no activity resolves, so
        // the app's no-mail-app branch runs.
        shadowOf((Application) context()).checkActivities(true);
        NewsListActivity activity = launch(listIntent());
        click(activity.findViewById(R.id.recommend_button));
        assertNull(started());
        assertEquals(string(R.string.no_email_app), lastToast());

        // Once a handler for message/rfc822 exists, contact mails the editorial address and
        // recommend fills in its subject.
        installApp(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), "com.example.mail");
        click(activity.findViewById(R.id.contact_button));
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(asList(string(R.string.redaction_email)), asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        click(activity.findViewById(R.id.recommend_button));
        assertEquals(string(R.string.recommend_title), started().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // ---- J7 category news ----

    @Test
    public void categoryRowOpensThatCategorysNewsAndNothingOffline() {
        ListView menu = list(launch(listIntent()), R.id.menu_list_view);
        // Menu row 2 is the second category; its intent carries the category id "02". The category
        // screen lists that category's two news, with the title third in each row's texts.
        tapRow(menu, 2);
        Intent intent = started();
        assertScreen(CategoryActivity.class, intent);
        assertEquals("02", intent.getStringExtra(CategoryNewsFragment.CATEGORY_ID));
        ListView news = list(launch(intent), R.id.news_list_view);
        waitUntil(() -> news.getAdapter().getCount() == 2);
        assertEquals("Płaca minimalna w 2025 roku", row(news, 0).get(2));
        assertEquals("Urlop wypoczynkowy a zwolnienie lekarskie", row(news, 1).get(2));

        // Offline, the same row starts no screen and shows the no-internet toast.
        goOffline();
        tapRow(menu, 2);
        assertNull(started());
        assertEquals(string(R.string.no_internet), lastToast());
    }

    // ---- J8 news details ----

    /** Stores the server's news through the list and opens row i (row 3 is N1003) as the list does. */
    private static NewsDetailsActivity openDetails(int i) {
        ListView list = list(openList(), R.id.news_list_view);
        waitUntil(() -> DatabaseHandler.getInstance().getNews().size() == 9);
        tapRow(list, i);
        // The details intent is the one the list started, and idle() lets the pager attach its
        // page fragments.
        NewsDetailsActivity activity = launch(started());
        idle();
        return activity;
    }

    /** The view of the page that the pager shows. */
    private static View page(NewsDetailsActivity activity) {
        return shownFragment(activity).getView();
    }

    /** The details fragment of the page that the pager shows. */
    private static Fragment shownFragment(NewsDetailsActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.news_pager);
        // Pages are found by the "android:switcher:<pager view id>:<position>" tag
        // FragmentPagerAdapter gives them.
        return activity.getSupportFragmentManager().findFragmentByTag(NewsDetailsPagerFragment.TAG).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.news_pager + ":" + pager.getCurrentItem());
    }

    private static String html(NewsDetailsActivity activity) {
        return shadowOf((WebView) page(activity).findViewById(R.id.details_web_view)).getLastLoadDataWithBaseURL().data;
    }

    private static int zoom(NewsDetailsActivity activity) {
        // The WebView text zoom, in percent, that the font buttons and text size panel change.
        return ((WebView) page(activity).findViewById(R.id.details_web_view)).getSettings().getTextZoom();
    }

    @Test
    public void newsDetailsPageThroughTheNewsWithZoomShareAndBrowser() {
        NewsDetailsActivity activity = openDetails(3);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.news_pager);
        // The pager holds as many pages as the list has rows, opens on the tapped position and
        // shows the stored content of N1003.
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals(DatabaseHandler.getInstance().getNewsByInforId("N1003").getContent(), html(activity));

        // Zoom starts at 100 and moves by 20 per tap: 120, 140, 160, then stays at 160. Shrinking
        // steps down to 40 and stays there.
        for (int zoom : new int[]{120, 140, 160, 160}) {
            click(page(activity).findViewById(R.id.enlarge_font_btn));
            assertEquals(zoom, zoom(activity));
        }
        for (int zoom : new int[]{140, 120, 100, 80, 60, 40, 40}) {
            click(page(activity).findViewById(R.id.shrink_font_btn));
            assertEquals(zoom, zoom(activity));
        }

        click(page(activity).findViewById(R.id.open_in_browser_btn));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser button opens the server's web page of the shown document.
        assertEquals(server.url() + "/web/doc?id=N1003", browser.getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a dash and the document's web URL.
        assertEquals("Płaca minimalna w 2025 roku – " + server.url() + "/web/doc?id=N1003", share.getStringExtra(Intent.EXTRA_TEXT));

        pager.setCurrentItem(4); // the next page is shared from then on
        idle();
        assertEquals(DatabaseHandler.getInstance().getNewsByInforId("N1004").getContent(), html(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        assertEquals(string(R.string.proposal) + " Urlop wypoczynkowy a zwolnienie lekarskie",
                started().getStringExtra(Intent.EXTRA_SUBJECT));

        // An id that no news has opens the first page, whatever was opened before.
        NewsDetailsActivity unknown = launch(new Intent(context(), NewsDetailsActivity.class).putExtra("news_id", "N9999"));
        assertEquals(0, ((ViewPager) unknown.findViewById(R.id.news_pager)).getCurrentItem());
    }

    @Test
    public void textSizePanelStepsTheStoredSizeWithin17To25AndHides() {
        NewsDetailsActivity activity = openDetails(0);
        View panel = activity.findViewById(R.id.text_size_view);
        shadowOf(activity).clickMenuItem(R.id.menu_text_size);
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Each plus tap raises the stored size by 1, capped at 25, and sets zoom to 100 + (size −
        // 17) × 10; for example size 21 gives 140, and 25 gives 180. Minus steps back down to 17.
        for (int size = 18; size <= 26; size++) {
            click(activity.findViewById(R.id.text_button_plus));
            assertEquals(Math.min(size, 25), textSize());
            assertEquals(100 + (Math.min(size, 25) - 17) * 10, zoom(activity));
        }
        for (int size = 24; size >= 16; size--) {
            click(activity.findViewById(R.id.text_button_minus));
            assertEquals(Math.max(size, 17), textSize());
        }
        click(activity.findViewById(R.id.text_size_close));
        assertEquals(View.GONE, panel.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_text_size);
        idle();
        // With the panel open, back hides the panel and leaves the screen open.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLoggedInUserTogglesTheFavouriteOnTheServer() throws Exception {
        NewsDetailsActivity activity = openDetails(0);
        click(page(activity).findViewById(R.id.fav));
        // While logged out, tapping the favourite button shows only the login toast.
        assertEquals(string(R.string.favourites_login), lastToast());

        logIn("jan.kowalski@example.pl", "Organizer2024");
        // The favourite is set on the server before the screen opens, so the page must show the
        // full icon from the server's state.
        clipboard("SetClipboard", "N1001"); // a favourite already
        ActivityController<NewsDetailsActivity> controller = Robolectric.buildActivity(NewsDetailsActivity.class,
                new Intent(context(), NewsDetailsActivity.class).putExtra("news_id", "N1001")).setup();
        activity = controller.get();
        ImageButton fab = (ImageButton) page(activity).findViewById(R.id.fav);
        waitUntil(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_full);
        fab.performClick();
        waitUntil(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_border);
        // After each toggle, GetClipboard's documents_found shows the server followed: 0 after
        // removal, 1 after adding again.
        assertTrue(clipboard("GetClipboard", "N1001").contains("\"documents_found\":0"));
        fab.performClick();
        waitUntil(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_full);
        assertTrue(clipboard("GetClipboard", "N1001").contains("\"documents_found\":1"));

        // The screen closes between the answer to a tap and the icon change that it posts.
        Fragment shown = shownFragment(activity);
        fab.performClick();
        // Main-looper tasks run one at a time, and the loop stops as soon as the fragment's
        // isFavourite turns false, leaving tasks posted after it queued. When the looper is idle
        // the server's answer is still in flight, so the test sleeps briefly.
        while ((Boolean) field(NewsDetailsFragment.class, "isFavourite", shown, false)) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Destroying the screen and then idling runs the queued work against the destroyed screen;
        // the test needs it not to throw.
        controller.destroy();
        idle();
    }

    // ---- J21 connectivity ----

    @Test
    public void connectivityChangesReachTheScreens() throws Exception {
        // NetworkStateReceiver's static state is reset, with no connection flag, no registered
        // callback and no tracked networks, so the test starts as if the receiver had never run.
        field(NetworkStateReceiver.class, "IS_INTERNET_CONNECTION_ON", null, true);
        field(NetworkStateReceiver.class, "sNetworkCallback", null, true);
        ((Set<?>) field(NetworkStateReceiver.class, "sNetworks", null, false)).clear();
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored after going offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        View banner = launch(listIntent()).findViewById(R.id.ad_view_list);
        banner.setVisibility(View.VISIBLE); // as if an ad had loaded
        CategoryActivity category = launch(new Intent(context(), CategoryActivity.class)
                .putExtra(CategoryNewsFragment.CATEGORY_ID, "01"));

        // The system's broadcast makes the receiver follow the network.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two broadcasts, yet exactly one network callback is registered afterwards.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        List<ConnectivityManager.NetworkCallback> callbacks = new ArrayList<>(shadowOf(cm).getNetworkCallbacks());
        assertEquals(1, callbacks.size());
        goOffline();
        // Losing the only network hides the ad banner and finishes the category screen. That
        // screen redirects to the news list, which shows the internet_down dialog.
        callbacks.get(0).onLost(ShadowNetwork.newInstance(1));
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(category.isFinishing());
        Intent redirect = started();
        assertScreen(NewsListActivity.class, redirect);
        launch(redirect);
        assertEquals(string(R.string.internet_down), message(dialog()));

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, onAvailable makes the app fetch the server's config again.
        callbacks.get(0).onAvailable(ShadowNetwork.newInstance(1));
        waitUntil(() -> Config.getCurrentConfig().getId() != -1L); // the server's config, fetched again

        // Losing one of two networks leaves the internet on.
        callbacks.get(0).onAvailable(ShadowNetwork.newInstance(2));
        // Broadcasts are cleared, so the emptiness check sees only what losing network 1 sends.
        // Network 2 still counts as up, so nothing is sent.
        shadowOf((Application) context()).clearBroadcastIntents();
        callbacks.get(0).onLost(ShadowNetwork.newInstance(1));
        assertTrue(shadowOf((Application) context()).getBroadcastIntents().isEmpty());
    }
}
