/*
 * Drives the news details, browser, video, share and dialog screens against the stub server,
 * checking how taps on links inside a news page are routed and what the server is asked. Each test
 * opens a screen with start or openNews, then follows the app's own requests with next. next reads
 * the started intent and backgrounds the screen below before building the new one. Helpers walk
 * view trees to find web views and texts, and Posted gathers EventBus events for tests to wait on.
 * Tests that need an extra server or proxy properties stop or clear them in finally blocks.
 */
package pl.quaderex.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import pl.quaderex.organizer.core.ApiProvider;
import pl.quaderex.organizer.core.CoreActivity;
import pl.quaderex.organizer.dao.DatabaseHandler;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.utils.ApiUtils;
import pl.quaderex.organizer.events.SearchAdapterItemClick;
import pl.quaderex.organizer.events.VideoErrorEvent;
import pl.quaderex.organizer.main.browser.BrowserActivity;
import pl.quaderex.organizer.main.browser.BrowserFragment;
import pl.quaderex.organizer.main.login.LoginDialog;
import pl.quaderex.organizer.main.news.NewsDetailsActivity;
import pl.quaderex.organizer.main.news.NewsListActivity;
import pl.quaderex.organizer.main.payments.BuyAccessActivity;
import pl.quaderex.organizer.main.payments.BuyDialog;
import pl.quaderex.organizer.main.video.VideoActivity;
import stubserver.StubServer;

/** J9 links in content, J10 document access, J11 browser screen, J18 video, J23 share by mail, J24 login and buy dialogs. */
public class DocumentTest extends AppTest {
    /**
     * Jan logs in but has no access to paid documents in the shipped data; Anna's access window is
     * opened by useServerWithAccess.
     */
    private static final String JAN = "jan.kowalski@example.pl";
    private static final String ANNA = "anna.nowak@example.pl";

    /** Events the app posts, as a listener elsewhere in the app would get them. */
    public static class Posted {
        /**
         * Tests wait until this list is non-empty to know that the app has posted an event.
         */
        public final List<Object> events = new ArrayList<>();

        /**
         * EventBus finds subscriber methods by the onEvent name and the parameter type, so each
         * event type needs its own overload here.
         */
        public void onEvent(VideoErrorEvent event) {
            events.add(event);
        }

        public void onEvent(SearchAdapterItemClick event) {
            events.add(event);
        }
    }

    /**
     * Runs the tasks queued on the main looper, so click handlers and UI updates finish before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible; the idle
        // then runs work that those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Starts the screen the app asked for; the screen below goes to the background as on a device. */
    private static <T extends Activity> ActivityController<T> next(ActivityController<?> below, Class<T> type) {
        // Fails after the base helper's timeout if the app started no activity.
        Intent intent = nextActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the screen below mirrors a device, so a later restart().resume()
        // runs its resume path again.
        below.pause().stop();
        return start(type, intent);
    }

    /** The news list, then a tap on the row of the given news: its details screen. */
    private static ActivityController<NewsDetailsActivity> openNews(String inforId) {
        ActivityController<NewsListActivity> list = start(NewsListActivity.class, new Intent(context(), NewsListActivity.class));
        ListView view = (ListView) list.get().findViewById(R.id.news_list_view);
        // Rows in the adapter are not enough; the test also waits until the news is stored in the
        // database.
        waitUntil(() -> view.getAdapter().getCount() > 0 && DatabaseHandler.getInstance().getNewsByInforId(inforId) != null);
        // Clicks every row whose infor id matches; with no match nothing starts, and next then
        // fails waiting for an activity.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (inforId.equals(((News) view.getAdapter().getItem(i)).getInforid())) {
                view.performItemClick(view.getAdapter().getView(i, null, view), i, view.getAdapter().getItemId(i));
            }
        }
        idle();
        return next(list, NewsDetailsActivity.class);
    }

    /**
     * Depth-first collection of every view of the type, the root included; unlike the base texts
     * helper, it does not skip hidden views.
     */
    private static List<View> views(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    private static WebView webView(Activity activity, String shows) {
        for (View view : views(activity.getWindow().getDecorView(), WebView.class, new ArrayList<>())) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            // A web view matches when its last HTML load contains the text, or when its last
            // loaded URL equals the text exactly; && binds tighter than ||, so a missing HTML load
            // still allows the URL check.
            if (page != null && page.data.contains(shows) || shows.equals(shadowOf((WebView) view).getLastLoadedUrl())) {
                return (WebView) view;
            }
        }
        throw new AssertionError("no web view shows " + shows);
    }

    /** A tap on a link in the page of the details screen that shows the given text. */
    private static void tapLink(Activity activity, String page, String url) {
        WebView view = webView(activity, page);
        // Calls the screen's WebViewClient as a WebView would on a tap; true means the app handles
        // the link itself instead of letting the page navigate.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        idle();
    }

    /**
     * Collects every TextView, empty and hidden ones too, so dialog titles and messages are found
     * whatever their state.
     */
    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (View view : views(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    private static String str(int id) {
        return context().getString(id);
    }

    /** The login dialog of the access flow: fills it in and taps its login button. */
    private static void logInWithDialog(String login, String password) {
        // The login dialog of the access flow must be the latest AlertDialog and must be showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.email)).setText(login);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Idles first so a menu built after loading is in place; findItem gives null for an item the
     * screen left out.
     */
    private static boolean inMenu(Activity activity, int id) {
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
    }

    @Test
    public void freeDocumentLinkOpensBrowserScreen() {
        ActivityController<NewsDetailsActivity> details = openNews("N1002");
        // isFree=1 opens the browser screen without any login, and the browser asks the server for
        // the document with the same query.
        tapLink(details.get(), "Ulga na złe długi", "infor://document?docId=N1001&isFree=1");
        ActivityController<BrowserActivity> browser = next(details, BrowserActivity.class);
        assertTrue(server.requests().contains("GET /mobile/GetDocument?docId=N1001&isFree=1"));
        WebView page = webView(browser.get(), "Od lipca obniżona stawka VAT");
        assertTrue(inMenu(browser.get(), R.id.menu_share));
        shadowOf(browser.get()).clickMenuItem(R.id.menu_share);
        Intent share = nextActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the document's title, a dash, and the server's web address for the
        // document id.
        assertEquals("Nowe stawki VAT od lipca – " + server.url() + "/web/doc?id=N1001", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(browser.get()).clickMenuItem(R.id.menu_text_size);
        // idleFor also runs tasks posted with delays of up to one second, which a plain idle would
        // leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        browser.get().findViewById(R.id.text_button_plus).performClick();
        idle(); // ButterKnife takes clicks again only once the main looper has run
        assertEquals(110, page.getSettings().getTextZoom());
    }

    @Test
    public void mailAndOtherLinks() {
        ActivityController<NewsDetailsActivity> details = openNews("N1001");
        // With checkActivities on, starting an activity that nothing resolves throws, and the app
        // answers with the no_email_app toast.
        shadowOf((Application) context()).checkActivities(true);
        tapLink(details.get(), "Nowe stawki VAT", "mailto:redakcja@organizer.example");
        assertEquals(str(R.string.no_email_app), lastToast());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:redakcja@organizer.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        // A resolver for the exact mailto intent lets the same tap start the mail app instead.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        tapLink(details.get(), "Nowe stawki VAT", "mailto:redakcja@organizer.example");
        Intent started = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("mailto:redakcja@organizer.example", started.getDataString());

        // An ordinary web link opens in the app's browser screen, which offers the text size item
        // but no share item.
        tapLink(details.get(), "Nowe stawki VAT", "https://www.podatki.gov.pl/vat/");
        ActivityController<BrowserActivity> browser = next(details, BrowserActivity.class);
        webView(browser.get(), "https://www.podatki.gov.pl/vat/");
        assertFalse(inMenu(browser.get(), R.id.menu_share));
        assertTrue(inMenu(browser.get(), R.id.menu_text_size));
        shadowOf(browser.get()).clickMenuItem(R.id.menu_text_size);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, browser.get().findViewById(R.id.text_size_view).getVisibility());
    }

    @Test
    public void paidLinkWithoutLoginAsksToLogInThenOffersBuying() {
        ActivityController<NewsDetailsActivity> details = openNews("N1001");
        String paid = "infor://document?docId=N1002&isFree=0";
        tapLink(details.get(), "Nowe stawki VAT", paid);
        // An empty login, and then an email with an empty password, are each refused with a toast,
        // and the user stays logged out.
        logInWithDialog("", "");
        assertEquals(str(R.string.supply_login), lastToast());
        tapLink(details.get(), "Nowe stawki VAT", paid);
        logInWithDialog(JAN, "");
        assertEquals(str(R.string.supply_password), lastToast());
        assertFalse(AuthManager.isLogged());

        tapLink(details.get(), "Nowe stawki VAT", paid);
        logInWithDialog(JAN, "Organizer2024");
        // The access answer arrives asynchronously, so the test waits for both the AccessToDoc
        // request and the buy dialog.
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /mobile/user/AccessToDoc"))
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(JAN, AuthManager.getCurrentCustomerEmail());
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        // The buy dialog says that the logged-in user has bought no access, and its positive
        // button leads to the purchase screen.
        assertTrue(texts(buy).contains(str(R.string.no_access_bought)));
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BuyAccessActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void paidLinkWithAccessShowsDocumentAndLogsInAgainWhenSessionExpired() throws Exception {
        // Anna reaches the document only through this server's open access window; the base @After
        // points the app back at the shared server.
        StubServer withAccess = useServerWithAccess();
        try {
            ActivityController<NewsDetailsActivity> details = openNews("N1001");
            String paid = "infor://document?docId=N1002&isFree=0";
            tapLink(details.get(), "Nowe stawki VAT", paid);
            logInWithDialog(ANNA, "Podatki7");
            ActivityController<BrowserActivity> browser = next(details, BrowserActivity.class);
            webView(browser.get(), "Ulga na złe długi pozwala");
            assertFalse(inMenu(browser.get(), R.id.menu_share));
            ImageButton fav = (ImageButton) browser.get().findViewById(R.id.fav);
            // Waits for the favourite-state request to finish before tapping, so the button starts
            // from the server's answer.
            waitForFavouriteAnswer(browser.get(), BrowserFragment.TAG);
            fav.performClick();
            // Each tap toggles the drawable between the full icon and the border icon; removing
            // the favourite sends DelClipboard.
            waitUntil(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_full);
            fav.performClick();
            waitUntil(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_border);
            assertTrue(withAccess.requests().stream().anyMatch(r -> r.startsWith("GET /mobile/user/DelClipboard")));
            browser.pause().stop();
            details.restart().resume();

            // The session has expired on the server: a silent login with the stored password, then the document.
            String password = AuthManager.getCurrentUser().getPassword();
            // Keeps the real password with a token the server rejects, so the next protected
            // request triggers a silent login.
            AuthManager.saveUser(ANNA, "expired", password);
            long logins = withAccess.requests().stream().filter("POST /mobile/user/Login"::equals).count();
            tapLink(details.get(), "Nowe stawki VAT", paid);
            next(details, BrowserActivity.class).pause().stop();
            // Exactly one more Login request shows that the silent login ran once and replaced the
            // stored token.
            assertEquals(logins + 1, withAccess.requests().stream().filter("POST /mobile/user/Login"::equals).count());
            assertFalse("expired".equals(AuthManager.getCurrentUserToken()));
            details.restart().resume();

            // The silent login fails: logged out, and the news list tells why.
            AuthManager.saveUser(ANNA, "expired", "WRONG");
            // With a wrong stored password the silent login fails: the app logs out and sends the
            // user to the news list instead of the browser.
            tapLink(details.get(), "Nowe stawki VAT", paid);
            Intent list = nextActivity();
            assertEquals(NewsListActivity.class.getName(), list.getComponent().getClassName());
            assertFalse(AuthManager.isLogged());
            details.pause().stop();
            // The list screen must actually run before its logged-out dialog appears.
            start(NewsListActivity.class, list);
            assertTrue(texts(ShadowDialog.getLatestDialog()).contains(str(R.string.logged_out_cause)));
        } finally {
            withAccess.stop();
        }
    }

    @Test
    public void multiscreenLinkPlaysVideoOrReportsError() {
        // The port comes from the stub server's URL, so plain HTTP requests to multiscreen.tv go
        // through the stub server as a proxy.
        String port = server.url().substring(server.url().lastIndexOf(':') + 1);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        Posted posted = new Posted();
        try {
            ActivityController<NewsDetailsActivity> details = openNews("N1005");
            // Registered after the details screen opens, so only events from the link taps are
            // gathered.
            EventBus.getDefault().register(posted);
            tapLink(details.get(), "KSeF – obowiązkowe", "http://multiscreen.tv/multiscreen/wideo-1");
            ActivityController<VideoActivity> video = next(details, VideoActivity.class);
            VideoView view = (VideoView) video.get().findViewById(R.id.video);
            // The player gets the stub server's video address, taken from the source tag of the
            // multiscreen page.
            assertEquals(server.url() + "/video/wideo-1.mp4", shadowOf(view).getVideoURIString());
            video.recreate(); // as on rotation
            // Recreation builds a new activity and layout, so the video view is looked up again;
            // the address must survive the recreation.
            view = (VideoView) video.get().findViewById(R.id.video);
            assertEquals(server.url() + "/video/wideo-1.mp4", shadowOf(view).getVideoURIString());
            video.pause().stop();
            details.restart().resume();

            // A page without a source tag gives no address, so no player opens; a missing page is an error.
            tapLink(details.get(), "KSeF – obowiązkowe", "http://multiscreen.tv/web/buy-info");
            // Only the request is awaited, since a page without a source tag starts no player and
            // posts no event.
            waitUntil(() -> server.requests().contains("GET /web/buy-info"));
            tapLink(details.get(), "KSeF – obowiązkowe", "http://multiscreen.tv/multiscreen/brak");
            // A missing page posts a VideoErrorEvent and shows the invalid_data toast.
            waitUntil(() -> !posted.events.isEmpty());
            assertEquals(str(R.string.invalid_data), lastToast());
            // Neither the page without a source nor the missing page started an activity.
            assertNull(shadowOf((Application) context()).getNextStartedActivity());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void shareByMailAnswers() {
        ActivityController<NewsDetailsActivity> details = openNews("N1001");
        CoreActivity activity = details.get();
        // A malformed sender, then a malformed recipient, each give their own toast.
        share(activity, "jan", ANNA, "N1001");
        waitUntil(() -> str(R.string.error_invalid_email_from).equals(lastToast()));
        share(activity, JAN, "anna", "N1001");
        waitUntil(() -> str(R.string.error_invalid_email_to).equals(lastToast()));
        // An unknown document id makes the send fail, and the failure shows as an error dialog,
        // which is dismissed before the last call.
        share(activity, JAN, ANNA, "N9999");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        List<String> texts = texts(ShadowDialog.getLatestDialog());
        assertTrue(texts.contains(str(R.string.error)));
        assertTrue(texts.contains(str(R.string.error_send_failed)));
        ShadowDialog.getLatestDialog().dismiss();

        share(activity, JAN, ANNA, "N1001");
        // A successful share finishes the activity that handled the answer.
        waitUntil(activity::isFinishing);
    }

    private static void share(CoreActivity activity, String from, String to, String inforId) {
        // The answer goes to ApiUtils.handleShare as the app's own screens would pass it, so the
        // toasts, dialogs and finishing all come from app code.
        ApiProvider.obtain().userApi().share(from, to, "Nowe stawki VAT od lipca", inforId)
                .subscribe(answer -> ApiUtils.handleShare(activity, answer, "Nowe stawki VAT od lipca"));
    }

    @Test
    public void loginAndBuyDialogs() {
        ActivityController<NewsListActivity> list = start(NewsListActivity.class, new Intent(context(), NewsListActivity.class));
        // The login dialog needs a stored news item, so the test waits until the list's load has
        // written N1002.
        waitUntil(() -> DatabaseHandler.getInstance().getNewsByInforId("N1002") != null);
        FragmentActivity activity = list.get();
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        LoginDialog login = new LoginDialog();
        // The dialog is built and shown directly, with the news whose opening it resumes after
        // login.
        login.setNews(DatabaseHandler.getInstance().getNewsByInforId("N1002"));
        login.show(activity.getSupportFragmentManager(), LoginDialog.TAG);
        idle();
        View form = login.getDialog().getWindow().getDecorView();
        EditText email = (EditText) form.findViewById(R.id.email_dialog);
        EditText password = (EditText) form.findViewById(R.id.password_dialog);
        View button = form.findViewById(R.id.email_sign_in_button);
        // An empty email, and then an empty password, are each refused with a toast before any
        // login request.
        button.performClick();
        idle();
        assertEquals(str(R.string.supply_login), lastToast());
        email.setText(JAN);
        button.performClick();
        idle();
        assertEquals(str(R.string.supply_password), lastToast());
        password.setText("Organizer2024");
        button.performClick();
        // A successful login posts a SearchAdapterItemClick for the same news and dismisses the
        // dialog.
        waitUntil(() -> !posted.events.isEmpty());
        assertEquals("N1002", ((SearchAdapterItemClick) posted.events.get(0)).getNews().getInforid());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LoginDialog.TAG));
        assertEquals(JAN, AuthManager.getCurrentCustomerEmail());

        BuyDialog buy = new BuyDialog();
        buy.show(activity.getSupportFragmentManager(), BuyDialog.TAG);
        idle();
        // buy_access starts the purchase screen and dismisses the dialog.
        buy.getDialog().findViewById(R.id.buy_access).performClick();
        idle();
        assertEquals(BuyAccessActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(BuyDialog.TAG));
        buy = new BuyDialog();
        buy.show(activity.getSupportFragmentManager(), BuyDialog.TAG);
        idle();
        // dont_buy starts the news list and finishes the current activity.
        buy.getDialog().findViewById(R.id.dont_buy).performClick();
        idle();
        assertEquals(NewsListActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
