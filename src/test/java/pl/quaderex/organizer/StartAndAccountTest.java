/*
 * Robolectric tests that drive the app's start, tutorial, login, fullscreen ad, logout and about
 * screens against the test server in `server`. They check which activity is started next, what
 * AuthManager and the DbHelper tables hold afterwards, and which requests the server logged. The
 * helpers wrap the repeated steps: saving or signing in a user, reading stored rows, finding a
 * side-menu row by its text, reading the dialog on screen, and clicking a view and then idling the
 * main looper. Several tests record the server's request count before acting and then look only at
 * the requests made after that mark.
 */
package pl.quaderex.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import de.greenrobot.event.EventBus;
import pl.quaderex.organizer.core.ApiProvider;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.Access;
import pl.quaderex.organizer.dao.model.Category;
import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.dao.user.login.LoginResponse;
import pl.quaderex.organizer.db.DbHelper;
import pl.quaderex.organizer.events.EnableSkipTutorialButton;
import pl.quaderex.organizer.main.about.AboutActivity;
import pl.quaderex.organizer.main.ads.FullscreenAdsActivity;
import pl.quaderex.organizer.main.login.LoginActivity;
import pl.quaderex.organizer.main.news.NewsListActivity;
import pl.quaderex.organizer.main.tutorial.TutorialActivity;
import pl.quaderex.organizer.main.tutorial.TutorialAdapter;
import pl.quaderex.organizer.service.UpdateAlarmService;
import pl.quaderex.organizer.utils.ApplicationSettings;
import pl.quaderex.organizer.utils.InforUtils;

/** J1 start, J2 tutorial, J3 login screen, J4 fullscreen ad, J16 logout, J22 about. */
public class StartAndAccountTest extends AppTest {
    /**
     * Logins used in the tests. JAN with JAN_PASSWORD and ANNA with "Podatki7" are expected to be
     * accepted by the server, while "wrong" and "stale" are expected to be refused.
     */
    private static final String JAN = "jan.kowalski@example.pl";
    private static final String JAN_PASSWORD = "Organizer2024";
    private static final String ANNA = "anna.nowak@example.pl";

    /** Counts the EnableSkipTutorialButton events that reach the bus. */
    public static class SkipEvents {
        public int count;

        /**
         * EventBus finds this handler by its onEvent name and EnableSkipTutorialButton parameter
         * type, so renaming the method would stop the count.
         */
        public void onEvent(EnableSkipTutorialButton event) {
            count++;
        }
    }

    /**
     * Clears the first-launch flag so that startApp takes the later-start path instead of opening
     * the tutorial.
     */
    private static void laterLaunch() {
        ApplicationSettings.getInstance(context()).firstLaunchWithTutorial(false);
    }

    /**
     * Stores a user locally without asking the server, using the placeholder token "old-token".
     * The first-start test relies on that placeholder to prove the app logged in again.
     */
    private static void saveUser(String login, String password) {
        AuthManager.saveUser(login, "old-token", InforUtils.getEncryptedPassword(login, password));
    }

    /** Logs in at the server through the app's UserApi and saves the user as the login screen does. */
    private static void signIn(String login, String password) {
        // The one-element array lets the lambda hand the reply out. waitUntil then polls until
        // subscribe has delivered it, so the token read below is never taken from a null reply.
        LoginResponse[] reply = new LoginResponse[1];
        ApiProvider.obtain().userApi().login(null, login, password).subscribe(r -> reply[0] = r);
        waitUntil(() -> reply[0] != null);
        AuthManager.saveUser(login, reply[0].getToken(), InforUtils.getEncryptedPassword(login, password));
    }

    /**
     * Turns the checked SQLException into an AssertionError, so a database failure fails the test
     * without every caller declaring the exception.
     */
    private static <T> List<T> stored(Class<T> type) {
        try {
            return DbHelper.obtainDao(type).queryForAll();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only meaningful for explicit intents, which name a target class.
     */
    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * requests() returns a copy that only grows, so a mark taken earlier is never past its end.
     * For example, with mark 5 and 8 requests logged, this returns the last 3.
     */
    private static List<String> requestsSince(int mark) {
        List<String> all = server.requests();
        return all.subList(mark, all.size());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main thread, so asserts that follow see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView menu(NewsListActivity activity) {
        return (ListView) activity.findViewById(R.id.menu_list_view);
    }

    private static String menuText(NewsListActivity activity, int position) {
        ListView list = menu(activity);
        // Builds a fresh row view from the adapter, so a row's text can be read even when that row
        // is not laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.menu_text)).getText().toString();
    }

    /** Taps the side-menu row that reads the given title. */
    private static void tapMenu(NewsListActivity activity, int titleId) {
        ListView list = menu(activity);
        String title = context().getString(titleId);
        // Searches the rows in order and clicks the first one whose text matches. If no row
        // matches, the loop ends and an AssertionError names the missing title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(menuText(activity, i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    private static NewsListActivity openNewsList() {
        return launch(new Intent(context(), NewsListActivity.class));
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has already been dismissed counts as none. This lets waitUntil wait for a
        // new dialog to appear, and callers expect a dialog to be showing before they read its
        // message.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String dialogMessage() {
        return ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void typeAndSignIn(LoginActivity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        click(activity, R.id.email_sign_in_button);
    }

    @Test
    public void firstStartSavesConfigLogsInAgainSetsAlarmAndOpensTutorial() {
        // A saved user before the first start makes the app log in again with the stored password.
        saveUser(JAN, JAN_PASSWORD);
        int mark = server.requests().size();

        Intent next = startApp();

        assertEquals(TutorialActivity.class.getName(), component(next));
        assertTrue(next.getBooleanExtra(TutorialActivity.HIDE_TOOLBAR, false));
        assertTrue(next.getBooleanExtra(TutorialActivity.REDIRECT_TO_LOGIN, false));
        List<String> requests = requestsSince(mark);
        // containsAll ignores the order of the requests and any extra ones. The message prints the
        // whole list if the check fails.
        assertTrue(requests.toString(), requests.containsAll(List.of("GET /mobile/GetConfig", "POST /mobile/user/Login", "POST /mobile/user/Info")));
        // The stored config holds the server's categories, with their icon URLs.
        for (Category category : stored(Config.class).get(0).categories) {
            assertTrue(category.icon, category.icon.startsWith(server.url() + "/img/cat_"));
        }
        // A token other than the placeholder shows the login request replaced the saved session.
        assertFalse("old-token".equals(AuthManager.getCurrentUserToken()));
        assertEquals(JAN, AuthManager.getCurrentCustomerEmail());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
        assertEquals(60 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(UpdateAlarmService.class.getName(), component(shadowOf(alarm.operation).getSavedIntent()));
        // The FirebaseMessaging stub logs under its simple class name and writes
        // "subscribeToTopic: <topic>, topics: …", so finding this text shows the app subscribed to
        // "release".
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").toString().contains("subscribeToTopic: release"));
    }

    @Test
    public void laterStartsGoToNewsListWhenLoggedInOrOfflineAndToTheAdAfterABadSavedLogin() {
        laterLaunch();
        saveUser(JAN, JAN_PASSWORD);
        // The three starts share state and must run in this order: a good saved login, then a
        // refused one that logs the user out, then an offline start with no logged-in user.
        assertEquals(NewsListActivity.class.getName(), component(startApp()));

        // A saved password the server rejects logs the user out, so the ad comes next.
        saveUser(JAN, "stale");
        assertEquals(FullscreenAdsActivity.class.getName(), component(startApp()));
        assertFalse(AuthManager.isLogged());

        goOffline();
        assertEquals(NewsListActivity.class.getName(), component(startApp()));
    }

    @Test
    public void tutorialPagesPostSkipOnLastPageAndSkipOpensLogin() {
        SkipEvents events = new SkipEvents();
        Intent intent = startApp();
        TutorialActivity activity = launch(intent);
        // The listener is registered only after launch, so it counts only the page changes made
        // below.
        EventBus.getDefault().register(events);

        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        // A rebuilt activity from the same intent must keep the toolbar hidden, as after a
        // rotation.
        TutorialActivity rotated = Robolectric.buildActivity(TutorialActivity.class, intent).setup().recreate().get();
        assertEquals(View.GONE, rotated.findViewById(R.id.toolbar).getVisibility());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorial_view_pager);
        assertTrue(pager.getAdapter() instanceof TutorialAdapter);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.tutorial_indicator) instanceof CirclePageIndicator);
        // Moving to page 1 of the three pages posts nothing. Only reaching the last page (index 2)
        // posts one event.
        pager.setCurrentItem(1);
        assertEquals(0, events.count);
        pager.setCurrentItem(2);
        assertEquals(1, events.count);

        click(activity, R.id.tutorial_skip);
        assertEquals(LoginActivity.class.getName(), component(nextActivity()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goodLoginFromMenuSavesUserAndInfoAndOpensNewsWithDialog() {
        tapMenu(openNewsList(), R.string.action_sign_in);
        Intent loginIntent = nextActivity();
        // Opened from the menu, the login screen shows its action bar and hides its skip button.
        assertTrue(loginIntent.getBooleanExtra(LoginActivity.SHOW_ACTION_BAR, false));
        LoginActivity login = launch(loginIntent);
        assertEquals(View.GONE, login.findViewById(R.id.login_skip).getVisibility());

        typeAndSignIn(login, ANNA, "Podatki7");

        Intent next = nextActivity();
        assertEquals(NewsListActivity.class.getName(), component(next));
        assertTrue(login.isFinishing());
        assertTrue(AuthManager.isLogged());
        assertEquals(ANNA, AuthManager.getCurrentCustomerEmail());
        // The Access row is saved from the Info reply, which is requested with get_access.
        assertEquals(Integer.valueOf(1704067199), stored(Access.class).get(0).getTo());
        // The success dialog belongs to the news list started by the login screen, so that list is
        // launched before the dialog is read.
        launch(next);
        assertEquals(context().getString(R.string.login_success_message), dialogMessage());
    }

    @Test
    public void loginScreenRejectsEmptyFieldsWrongPasswordAndOffline() {
        saveUser(ANNA, "Podatki7");
        LoginActivity activity = launch(new Intent(context(), LoginActivity.class).putExtra(LoginActivity.SHOW_ACTION_BAR, true));

        // Empty fields are caught on the device and reported by toast, while server refusals and
        // network failures come back as dialogs.
        typeAndSignIn(activity, "", "");
        assertEquals(context().getString(R.string.supply_login), lastToast());
        typeAndSignIn(activity, JAN, "");
        assertEquals(context().getString(R.string.supply_password), lastToast());

        typeAndSignIn(activity, JAN, "wrong");
        waitUntil(() -> shownDialog() != null);
        assertEquals(context().getString(R.string.wrong_email_or_password), dialogMessage());
        assertFalse(AuthManager.isLogged());
        // Dismissing the dialog matters here: otherwise the next waitUntil would return at once on
        // this old dialog.
        shownDialog().dismiss();

        goOffline();
        typeAndSignIn(activity, JAN, JAN_PASSWORD);
        waitUntil(() -> shownDialog() != null);
        assertEquals(context().getString(R.string.no_internet), dialogMessage());
        // When offline, no screen is started and the login screen stays open for another try.
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginWithoutActionBarLetsTheUserGoOn() {
        // Without SHOW_ACTION_BAR the toolbar is hidden and the user can skip past the login
        // screen.
        LoginActivity activity = launch(new Intent(context(), LoginActivity.class));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

        click(activity, R.id.login_skip);

        assertEquals(FullscreenAdsActivity.class.getName(), component(nextActivity()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullscreenAdLoadsAdUrlOpensLinksOutsideIgnoresBackAndClosesToNews() {
        // On a later start with no saved user, the app opens the fullscreen ad.
        laterLaunch();
        FullscreenAdsActivity activity = launch(startApp());
        WebView web = (WebView) activity.findViewById(R.id.ads_webView);
        String adUrl = server.url() + "/mobile/ads/fullscreen";
        assertEquals(adUrl, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The ad URL, even rewritten to https, stays in the WebView and starts nothing. Any other
        // URL is handed to an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, adUrl.replace("http://", "https://")));
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.pl/organizer/premium"));
        Intent outside = nextActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.pl/organizer/premium", outside.getDataString());

        // Back is ignored, so only the close button leaves the ad.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        click(activity, R.id.ad_close);
        assertEquals(NewsListActivity.class.getName(), component(nextActivity()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutFromMenuLogsOutAtServerAndLocally() {
        // Signing in gets a token the server issued, so the server's Logout call can succeed for
        // it.
        signIn(JAN, JAN_PASSWORD);
        NewsListActivity activity = openNewsList();
        assertEquals(context().getString(R.string.logout), menuText(activity, 0));
        int mark = server.requests().size();

        tapMenu(activity, R.string.logout);
        // The loading dialog is kept in a variable because shownDialog returns null once it is
        // hidden.
        Dialog loading = shownDialog();
        assertTrue(loading.findViewById(R.id.general_loading_id) != null);
        waitUntil(() -> !loading.isShowing());

        assertTrue(requestsSince(mark).contains("POST /mobile/user/Logout"));
        assertFalse(AuthManager.isLogged());
        assertEquals(context().getString(R.string.logged_out_info), lastToast());
        // The first menu row switches from logout back to sign-in once the user is logged out.
        assertEquals(context().getString(R.string.action_sign_in), menuText(activity, 0));
    }

    @Test
    public void aboutShowsTextAndVersionAndOpensTutorialWithoutLoginRedirect() {
        tapMenu(openNewsList(), R.string.about_app);
        Intent aboutIntent = nextActivity();
        assertEquals(AboutActivity.class.getName(), component(aboutIntent));
        AboutActivity about = launch(aboutIntent);
        List<String> texts = visibleTexts(about);
        assertTrue(texts.toString(), texts.contains("Wersja 2.1.0 (63)"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Organizer to aplikacja z wiadomościami")));

        click(about, R.id.go_to_tutorial);
        Intent tutorialIntent = nextActivity();
        assertEquals(TutorialActivity.class.getName(), component(tutorialIntent));
        // Opened from About, the tutorial carries no login redirect, so skipping it only finishes
        // the screen.
        TutorialActivity tutorial = launch(tutorialIntent);
        assertEquals(View.GONE, tutorial.findViewById(R.id.toolbar).getVisibility());
        click(tutorial, R.id.tutorial_skip);
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
    }
}
