/*
 * Robolectric tests drive the search flow from the news list's search box through the result list,
 * the detail page and ad rows. They check both what is on screen and the requests the stub server
 * recorded. Most tests start the app, type a phrase, click the search button and launch the
 * activity from the intent that click started. Helpers then read the rows straight from the
 * recycler view, counting a row whose ad image is visible as "AD". searches() reduces the recorded
 * GetSearch calls for one phrase to their "page=N&order=X" tails, kept in call order, so paging
 * and ordering are asserted as plain strings.
 */
package pl.quaderex.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.model.WebGate;
import pl.quaderex.organizer.db.DbHelper;
import pl.quaderex.organizer.main.ads.AdsActivity;
import pl.quaderex.organizer.main.browser.BrowserActivity;
import pl.quaderex.organizer.main.news.NewsListActivity;
import pl.quaderex.organizer.main.search.SearchActivity;
import pl.quaderex.organizer.main.search.SearchActivityFragment;
import pl.quaderex.organizer.main.search.SearchDetailsActivity;
import pl.quaderex.organizer.main.search.SearchDetailsFragment;
import stubserver.StubServer;

/** J12 search, J13 search result, J14 ad details. */
public class SearchTest extends AppTest {
    /**
     * Title of the result that appears for the "vat", "długi" and "terminy" searches, and the row
     * most tests click.
     */
    private static final String ULGA = "Ulga na złe długi – zmiany w przepisach";

    @Test
    public void searchBoxListsTheMatchesPageByPage() throws Exception {
        NewsListActivity list = newsList();
        EditText input = list.findViewById(R.id.search_view_input);
        input.setText("vat");
        list.findViewById(R.id.search_view_button).performClick();
        Intent intent = nextActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("vat", intent.getStringExtra(SearchActivity.PHARSE));
        // A search that starts clears the box; in the offline case of the next test the typed text
        // stays.
        assertEquals("", input.getText().toString());

        SearchActivity search = launch(intent);
        // three rows fill less than the screen, so the list asks for the next page at once
        waitUntil(() -> titles(search).size() == 4);
        assertEquals(List.of("Amortyzacja środków trwałych a VAT", "Nowe stawki VAT od lipca",
                "KSeF – obowiązkowe e-faktury", ULGA), titles(search));
        // the second page is the last: no more are asked for
        assertEquals(List.of("page=0&order=r", "page=1&order=r"), searches("vat"));
        // After searching, exactly one WebGate row is stored; a later test sees the same pair sent
        // as a WebView header, with the key in lower case.
        List<WebGate> gates = DbHelper.obtainDao(WebGate.class).queryForAll();
        assertEquals(1, gates.size());
        assertEquals("X-Gate2Web", gates.get(0).getKey());
        assertEquals("organizer-mobile", gates.get(0).getValue());
    }

    @Test
    public void searchBoxRefusesAnEmptyPhraseAndOffline() {
        NewsListActivity list = newsList();
        EditText input = list.findViewById(R.id.search_view_input);
        list.findViewById(R.id.search_view_button).performClick();
        assertEquals(list.getString(R.string.plase_provide_phase), dismissDialog());
        goOffline();
        input.setText("vat");
        list.findViewById(R.id.search_view_button).performClick();
        assertEquals(list.getString(R.string.no_internet), dismissDialog());
        assertEquals("vat", input.getText().toString());
        // Null here means neither click queued an activity start.
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
    }

    @Test
    public void orderTabsAndPullToRefreshReloadInTheirOrder() throws Exception {
        SearchActivity search = search("vat");
        waitUntil(() -> titles(search).size() == 4);
        assertTrue(visibleTexts(search).containsAll(List.of("Trafność", "Data wydania")));
        // Only the first three rows are compared, so rows appended below by later pages don't
        // affect the check.
        List<String> byDate = List.of("Nowe stawki VAT od lipca", ULGA, "KSeF – obowiązkowe e-faktury");
        tab(search, "Data wydania").performClick();
        // Both conditions are polled together: the request must have been sent and the rows
        // redrawn in date order.
        waitUntil(() -> searches("vat").contains("page=0&order=dw") && firstThree(search).equals(byDate));

        pullToRefresh(search);
        waitUntil(() -> Collections.frequency(searches("vat"), "page=0&order=dw") == 2 && firstThree(search).equals(byDate));
    }

    @Test
    public void aNewPhraseAfterASinglePageAndARotationStillPage() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, searchIntent("długi")).setup();
        waitUntil(() -> titles(controller.get()).size() == 1);
        // Counting from this index means the slice checks below look only at the "vat" searches
        // this test makes.
        int before = searches("vat").size();
        View fragment = controller.get().getSupportFragmentManager().findFragmentByTag(SearchActivityFragment.TAG).getView();
        ((EditText) fragment.findViewById(R.id.search_view_input)).setText("vat");
        fragment.findViewById(R.id.search_view_button).performClick();
        waitUntil(() -> titles(controller.get()).size() == 4);
        assertEquals(List.of("page=0&order=r", "page=1&order=r"), searches("vat").subList(before, before + 2));
        // No third page is requested once page 1 has been loaded.
        assertEquals(before + 2, searches("vat").size());

        // recreate destroys and rebuilds the activity as a configuration change does;
        // controller.get() then returns the new instance, so no reference to the old one is kept.
        controller.recreate();
        pullToRefresh(controller.get());
        waitUntil(() -> searches("vat").size() > before + 2);
        // Because searches() filters by "vat", this entry shows the rebuilt activity kept the new
        // phrase and restarted paging from page 0 in relevance order.
        assertEquals("page=0&order=r", searches("vat").get(before + 2));
    }

    @Test
    public void nothingFoundShowsTheEmptyView() {
        SearchActivity search = search("xyzzy");
        waitUntil(() -> visibleTexts(search).contains(search.getString(R.string.empty_content)));
        assertTrue(titles(search).isEmpty());
    }

    @Test
    public void paidResultAsksForLoginThenOpensItsPageWithTheAutologinToken() throws Exception {
        StubServer access = useServerWithAccess();
        try {
            SearchActivity search = search("długi");
            waitUntil(() -> titles(search).size() == 1);
            row(search, ULGA).performClick();
            logIn("anna.nowak@example.pl", "Podatki7");
            Intent intent = nextActivity();
            assertEquals(SearchDetailsActivity.class.getName(), intent.getComponent().getClassName());
            SearchDetailsActivity details = launch(intent);
            WebView web = details.findViewById(R.id.webView);
            String url = shadowOf(web).getLastLoadedUrl();
            // The URL is passed as the failure message so a mismatch shows the actual address.
            assertTrue(url, url.startsWith(access.url() + "/web/doc?id=N1002&tmp_token="));
            assertTrue(access.requests().contains("POST /mobile/user/AccessToDoc"));

            ImageButton fav = details.findViewById(R.id.fav);
            waitForFavouriteAnswer(details, SearchDetailsFragment.TAG);
            // Each click flips the drawable, first to full and then back to border, and each flip
            // is polled by its resource id.
            fav.performClick();
            waitUntil(() -> image(fav) == R.drawable.ic_favorite_full);
            fav.performClick();
            waitUntil(() -> image(fav) == R.drawable.ic_favorite_border);

            prevAndNext(details, web);
        } finally {
            access.stop();
        }
    }

    @Test
    public void paidResultOffersBuyingToAUserWithoutAccess() {
        SearchActivity search = search("długi");
        waitUntil(() -> titles(search).size() == 1);
        row(search, ULGA).performClick();
        logIn("jan.kowalski@example.pl", "Organizer2024");
        // The login dialog is the latest dialog until another replaces it, so the poll also checks
        // that the message has changed.
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && search.getString(R.string.no_access_bought).equals(message(ShadowDialog.getLatestDialog())));
        assertTrue(server.requests().contains("POST /mobile/user/AccessToDoc"));
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
    }

    @Test
    public void boughtAccessOpensResultsWithoutCheckAndSendsTheWebGate() throws Exception {
        SearchActivity search = search("terminy");
        waitUntil(() -> titles(search).size() == 2);
        // Ownership is set once the rows have loaded, and set again before the second click.
        ownSku("pl.quaderex.organizer.access.month", 0);
        row(search, ULGA).performClick();
        Intent intent = nextActivity();
        assertEquals(SearchDetailsActivity.class.getName(), intent.getComponent().getClassName());
        WebView web = launch(intent).findViewById(R.id.webView);
        assertEquals(server.url() + "/web/doc?id=N1002", shadowOf(web).getLastLoadedUrl());
        // Map equality means the gate pair is the only extra header sent.
        assertEquals(Map.of("x-gate2web", "organizer-mobile"), shadowOf(web).getLastAdditionalHttpHeaders());

        // a result with an internal link goes the document way
        ownSku("pl.quaderex.organizer.access.month", 0);
        row(search, "Sprawozdanie finansowe – terminy").performClick();
        intent = nextActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(server.requests().contains("GET /mobile/GetDocument?docId=N1006&isFree=0"));
    }

    @Test
    public void adRowInTheNewsListOpensTheAdPage() {
        NewsListActivity list = newsList();
        clickAd(list);
        Intent intent = nextActivity();
        assertEquals(AdsActivity.class.getName(), intent.getComponent().getClassName());
        AdsActivity ads = launch(intent);
        WebView web = ads.findViewById(R.id.webView);
        assertEquals(server.url() + "/web/doc?id=AD01", shadowOf(web).getLastLoadedUrl());
        prevAndNext(ads, web);
    }

    @Test
    public void adRowInSearchOpensTheAdAndOfflineOnlyToasts() {
        SearchActivity search = search("premium");
        waitUntil(() -> titles(search).size() == 1);
        row(search, "AD").performClick();
        Intent intent = nextActivity();
        assertEquals(AdsActivity.class.getName(), intent.getComponent().getClassName());
        News ad = Parcels.unwrap(intent.getParcelableExtra(SearchDetailsActivity.ITEM_NEWS));
        assertEquals("AD01", ad.getInforid());

        NewsListActivity list = newsList();
        goOffline();
        clickAd(list);
        waitUntil(() -> list.getString(R.string.ad_no_internet).equals(lastToast()));
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
    }

    // ---- helpers ----

    private NewsListActivity newsList() {
        // Each call starts the app and a new list activity, so tests that call it twice get
        // separate lists.
        startApp();
        return launch(new Intent(context(), NewsListActivity.class));
    }

    private SearchActivity search(String phrase) {
        return launch(searchIntent(phrase));
    }

    private Intent searchIntent(String phrase) {
        // The intent comes from the real search box path, so its extras are the ones the app
        // itself puts there.
        NewsListActivity list = newsList();
        ((EditText) list.findViewById(R.id.search_view_input)).setText(phrase);
        list.findViewById(R.id.search_view_button).performClick();
        return nextActivity();
    }

    private static void pullToRefresh(SearchActivity activity) throws Exception {
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, the same callback a swipe fires, with no touch events. getDeclaredField throws
        // if the field is absent, hence the throws clause.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list(activity).mSwipeRefreshLayout)).onRefresh();
    }

    private static List<String> searches(String phrase) {
        // The trailing "&" ends the phrase, so "vat" doesn't match a longer phrase. Example: "GET
        // /mobile/GetSearch?search=vat&page=1&order=r" becomes "page=1&order=r".
        String prefix = "GET /mobile/GetSearch?search=" + phrase + "&";
        return server.requests().stream().filter(r -> r.startsWith(prefix)).map(r -> r.substring(prefix.length()))
                .collect(Collectors.toList());
    }

    private static UltimateRecyclerView list(SearchActivity activity) {
        // This returns the UltimateRecyclerView wrapper; results() and pullToRefresh reach its
        // inner RecyclerView and SwipeRefreshLayout through its public fields.
        return activity.findViewById(R.id.search_list);
    }

    private static RecyclerView results(SearchActivity activity) {
        return list(activity).mRecyclerView;
    }

    /** The rows on screen: a news row by its title, an ad row as "AD". */
    private static List<String> titles(SearchActivity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = results(activity);
        // Only attached children are read, in screen order, so rows scrolled out of the layout are
        // not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            titles.add(row.findViewById(R.id.ad_image).getVisibility() == View.VISIBLE ? "AD"
                    : ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        }
        return titles;
    }

    private static List<String> firstThree(SearchActivity activity) {
        List<String> titles = titles(activity);
        // With fewer than three rows the whole list is returned: the comparison then just fails
        // and polling goes on, instead of subList throwing.
        return titles.size() < 3 ? titles : titles.subList(0, 3);
    }

    private static View row(SearchActivity activity, String title) {
        // A missing title gives indexOf -1, and getChildAt then returns null, so the caller's
        // click fails. With duplicate titles the first row wins.
        return results(activity).getChildAt(titles(activity).indexOf(title));
    }

    private static TextView tab(SearchActivity activity, String title) {
        View tabs = activity.findViewById(R.id.search_order_list);
        ArrayList<View> out = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the title, ignoring case; the first
        // match is taken, and get(0) throws when none match.
        tabs.findViewsWithText(out, title, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) out.get(0);
    }

    private static void clickAd(NewsListActivity activity) {
        ListView list = activity.findViewById(R.id.news_list_view);
        waitUntil(() -> adPosition(list) >= 0);
        int position = adPosition(list);
        // ListView children are indexed from the first visible position. Example: first visible 2
        // and ad at adapter position 3 gives child index 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static int adPosition(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.ad_image).getVisibility() == View.VISIBLE) {
                // This turns the child index back into an adapter position; -1 means no ad row is
                // attached yet, which clickAd polls on.
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    private static void logIn(String login, String password) {
        // The latest AlertDialog must be the showing login prompt; its fields are filled and its
        // positive button clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.email)).setText(login);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String dismissDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is read before dismiss, while the dialog's views are still in use.
        String message = message(dialog);
        dialog.dismiss();
        waitUntil(() -> true);
        return message;
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the TextView in which AlertDialog shows its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The user followed a link on the page: prev goes back, next forward again. */
    private static void prevAndNext(Activity activity, WebView web) {
        // Two history entries make both back and forward possible. Each menu item must then cause
        // exactly one goBack or goForward call.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(server.url() + "/web/news");
        shadowOf(activity).clickMenuItem(R.id.menu_web_prev);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(activity).clickMenuItem(R.id.menu_web_next);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
    }

    private static int image(ImageButton button) {
        // This returns the resource id the current drawable was created from, so it can be
        // compared with R.drawable ids.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
