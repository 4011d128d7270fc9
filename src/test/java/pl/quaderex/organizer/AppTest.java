package pl.quaderex.organizer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import de.greenrobot.event.EventBus;
import pl.quaderex.organizer.dao.ServerImpl;
import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.db.DbHelper;
import pl.quaderex.organizer.inapps.Purchase;
import pl.quaderex.organizer.main.splash.InforSplashActivity;
import pl.quaderex.organizer.utils.Cache;
import rx.Subscription;
import stubserver.StubServer;

/**
 * Base of the job tests: the app runs in Robolectric against the stub server, which the
 * organizer.server setting points it at; each test starts from fresh app state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty(ServerImpl.SERVER_PROPERTY, server.url());
        }
    }

    /**
     * A bought subscription, in the PURCHASE row that the app keeps of the store's purchases. The
     * billing stand-in owns none, and each screen's inventory answer replaces the stored purchases,
     * so it is stored just before the screen or tap that needs it.
     */
    protected static void ownSku(String sku, long purchaseTime) throws Exception {
        DbHelper.obtainDao(Purchase.class).executeRaw(
                "INSERT OR REPLACE INTO PURCHASE (mSku, mPurchaseTime, mPurchaseState) VALUES (?, ?, 0)",
                sku, String.valueOf(purchaseTime));
    }

    /**
     * Points the app at a stub server on the tests' own data, where anna.nowak@example.pl's access
     * window is open for the next year; the shipped data gives no one access.
     */
    protected static StubServer useServerWithAccess() throws Exception {
        return useServer(data -> {
            long now = System.currentTimeMillis() / 1000;
            JsonObject access = data.getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonObject("access");
            access.addProperty("from_timestamp", now - 86400);
            access.addProperty("to_timestamp", now + 365 * 86400);
        });
    }

    /** Points the app at a stub server on the shipped data as the test changes it. */
    protected static StubServer useServer(Consumer<JsonObject> change) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        StubServer other = StubServer.start(0, file);
        System.setProperty(ServerImpl.SERVER_PROPERTY, other.url());
        return other;
    }

    @After
    public void restoreServer() {
        System.setProperty(ServerImpl.SERVER_PROPERTY, server.url());
    }

    /** The app keeps singletons in static fields; Robolectric gives each test a new app and data. */
    @Before
    public void resetAppState() throws Exception {
        String[][] singletons = {
                {"pl.quaderex.organizer.dao.model.Config", "sCurrentConfig"},
                {"pl.quaderex.organizer.dao.DatabaseHandler", "mInstance"},
                {"pl.quaderex.organizer.dao.news.NewsApi", "sInstance"},
                {"pl.quaderex.organizer.main.search.SearchAdapter", "sInstance"},
                {"pl.quaderex.organizer.db.DbHelper", "sInstance"},
                {"pl.quaderex.organizer.core.ApiProvider", "sInstance"},
                {"pl.quaderex.organizer.utils.ApplicationSettings", "sInstance"},
                {"pl.quaderex.organizer.utils.Cache", "sInstance"},
                {"pl.quaderex.organizer.utils.ShortcutBadgerHandler", "sInstance"},
                {"de.greenrobot.event.EventBus", "defaultInstance"},
        };
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        EventBus.clearCaches();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper while background threads work, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a screen's fragment has the server's answer on whether its document is a favourite. */
    protected static void waitForFavouriteAnswer(FragmentActivity activity, String tag) throws Exception {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        Field field = fragment.getClass().getDeclaredField("mSubscription");
        field.setAccessible(true);
        waitUntil(() -> {
            try {
                return ((Subscription) field.get(fragment)).isUnsubscribed();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Waits for the next activity that the app starts, and returns its intent. */
    protected static Intent nextActivity() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf((Application) context()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Runs the launcher activity as the manifest declares it and returns the intent that it starts
     * next, once the category icons that it stores in the background can be read (Robolectric
     * throws on a half-written PNG where a device returns null).
     */
    protected static Intent startApp() {
        Activity splash = launch(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        assertTrue(splash instanceof InforSplashActivity);
        assertNotNull(splash.findViewById(R.id.general_loading_id));
        Intent next = nextActivity();
        waitUntil(() -> Config.getCategories().stream().allMatch(c -> c.icon == null || decodes(Cache.instance().getBitmapPath(c.icon))));
        return next;
    }

    private static boolean decodes(String path) {
        try {
            return !new File(path).exists() || BitmapFactory.decodeFile(path) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Starts the activity that an intent of the app names, up to resumed and visible. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The texts that a user sees on the activity's screen. */
    protected static List<String> visibleTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    /** Adds the texts that a user sees in the view and its children to the list. */
    protected static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
