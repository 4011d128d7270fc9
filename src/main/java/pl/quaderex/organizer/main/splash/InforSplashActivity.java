/*
 * Splash screen that starts the hourly update alarm and subscribes to a push topic for the build
 * type. In parallel it fetches the app config and an auto-login, followed by a user info request.
 * The two results are zipped into one pair; the subscriber stores the config and hands the info
 * response to ApiUtils, then calls finishSplash on completion or error. finishSplash opens the
 * screen named by push extras if the launching intent carries them. Otherwise it opens the
 * tutorial on its first launch, or the news list through the ads dispatcher, and then finishes the
 * splash.
 */
package pl.quaderex.organizer.main.splash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collection;

import javax.inject.Inject;

import pl.quaderex.organizer.BuildConfig;
import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.ApiProvider;
import pl.quaderex.organizer.core.CoreActivity;
import pl.quaderex.organizer.core.CoreApi;
import pl.quaderex.organizer.dao.DatabaseHandler;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.Category;
import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.model.UserData;
import pl.quaderex.organizer.dao.user.ApiResponse;
import pl.quaderex.organizer.dao.user.info.InfoResponse;
import pl.quaderex.organizer.dao.user.login.LoginResponse;
import pl.quaderex.organizer.dao.utils.ApiUtils;
import pl.quaderex.organizer.firebase.PushNotificationService;
import pl.quaderex.organizer.main.marketing.MarketingActivity;
import pl.quaderex.organizer.main.news.NewsDetailsActivity;
import pl.quaderex.organizer.main.news.NewsListActivity;
import pl.quaderex.organizer.main.news.PushEmptyNewsActivity;
import pl.quaderex.organizer.main.tutorial.TutorialActivity;
import pl.quaderex.organizer.service.UpdateAlarmService;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.ApplicationSettings;
import pl.quaderex.organizer.utils.ImageHelper;
import pl.quaderex.organizer.utils.InforUtils;
import pl.quaderex.organizer.utils.Logger;
import pl.quaderex.organizer.utils.ads.AdsDispatcher;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.functions.Func2;

public class InforSplashActivity extends CoreActivity {

    /**
     * Intent extra keys read from push launches; CATEGORY selects between MARKETING_KEY and
     * NEWS_KEY.
     */
    public static final String NEWS_ID = "news_id";
    public static final String CATEGORY = "category";
    public static final String URL = "url";
    public static final String MARKETING_KEY = "MARKETING_MESSAGE_CATEGORY";
    public static final String NEWS_KEY = "NEWS_MESSAGE_CATEGORY";
    private static final String DEBUG = "debug";
    private static final String RELEASE = "release";
    private static final String ADHOC = "adhoc";
    private static final String EMPTY = "";
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), used as the repeat interval of the
     * update alarm.
     */
    private static final long TIME = 60 * 60 * 1000L;
    private static final String TAG = InforSplashActivity.class.getSimpleName();
    /**
     * Injected in onCreate, used by finishSplash to start the news list, and cleared in onDestroy.
     */
    @Inject
    AdsDispatcher dispatcher;
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first, so dispatcher is set before any result can reach finishSplash.
        OrganizerApp.getApp()
                .getContentComponent()
                .inject(this);
        setContentView(R.layout.activity_infor_splash);
        InforUtils.animateProgress(findViewById(R.id.general_loading_id));
        initAlarm();

        // The portrait lock comes from a boolean resource, so it can differ by resource qualifier.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AnalyticsHandler.sendAction(this, AnalyticsHandler.ACTION_APP_OPEN, AnalyticsHandler.ACTION_APP_OPEN_LABEL, AnalyticsHandler.getVersionCode(this));
        // zip pairs the first Config with the first InfoResponse; if either stream fails, onError
        // runs instead and still calls finishSplash. Both streams must emit for onNext to run,
        // which is why autoLoginWithInfo emits a placeholder response instead of nothing.
        mSubscription = CoreApi.async(config().zipWith(autoLoginWithInfo(), new Func2<Config, InfoResponse, Pair<Config, InfoResponse>>() {
            @Override
            public Pair<Config, InfoResponse> call(Config t1, InfoResponse t2) {
                return new Pair<>(t1, t2);
            }
        }))
                .subscribe(subscriber());

        // Only the three named build types subscribe to a topic; any other build type subscribes
        // to none.
        if (ADHOC.equals(BuildConfig.BUILD_TYPE)) {
            PushNotificationService.subscribeToTopic(ADHOC);
        } else if (DEBUG.equals(BuildConfig.BUILD_TYPE)) {
            PushNotificationService.subscribeToTopic(DEBUG);
        } else if (RELEASE.equals(BuildConfig.BUILD_TYPE)) {
            PushNotificationService.subscribeToTopic(RELEASE);
        }
    }

    private void handlePush(Bundle bundle) {
        String category = bundle.getString(CATEGORY);
        // Categories other than the two keys open nothing, but finishSplash still finishes the
        // splash afterwards.
        if (NEWS_KEY.equals(category)) {
            onNews(bundle.getString(NEWS_ID));
        } else if (MARKETING_KEY.equals(category)) {
            onMarketing(bundle.getString(URL));
        }
    }

    private void onMarketing(String url) {
        // A missing URL shows an error toast; when offline nothing opens and no message is shown.
        if (url == null) {
            Toast.makeText(this, getString(R.string.push_error), Toast.LENGTH_SHORT).show();
        } else {
            if (OrganizerApp.isConnected()) {
                Intent intent = new Intent(this, MarketingActivity.class);
                intent.putExtra(MarketingActivity.OPEN_URL, url);
                pushRedirect(this, MarketingActivity.class, intent);
            }
        }
    }

    private void onNews(String newsId) {
        if (newsId == null) {
            Toast.makeText(this, getString(R.string.push_error), Toast.LENGTH_SHORT).show();
        } else {
            News news = DatabaseHandler.getInstance().getNewsByNewsId(Long.valueOf(newsId));
            // An item not stored locally opens PushEmptyNewsActivity with the raw id; a stored one
            // opens NewsDetailsActivity with its inforid.
            if (news == null) {
                Intent intent = new Intent(this, PushEmptyNewsActivity.class);
                intent.putExtra(PushEmptyNewsActivity.PUSH_NEWS_ID, newsId);
                pushRedirect(this, PushEmptyNewsActivity.class, intent);
            } else {
                Intent intent = new Intent(this, NewsDetailsActivity.class);
                intent.putExtra(NEWS_ID, getInforId(newsId));
                pushRedirect(this, NewsDetailsActivity.class, intent);
            }
        }
    }

    /**
     * Looks the news up again by numeric id and returns its inforid. It returns null when the item
     * is not stored, or when any error such as a non-numeric id is thrown and logged.
     */
    public static String getInforId(String newsId) {
        try {
            News news = DatabaseHandler.getInstance().getNewsByNewsId(Long.valueOf(newsId));
            if (news != null) {
                return news.getInforid();
            }
        } catch (Throwable e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    private boolean isPush(Bundle bundle) {
        // A null bundle, as on a normal launch with no extras, is not a push.
        if (bundle != null) {
            String category = bundle.getString(CATEGORY);
            if (MARKETING_KEY.equals(category) || NEWS_KEY.equals(category)) {
                return true;
            }
        }
        return false;
    }

    private void pushRedirect(Context context, Class clazz, Intent activityIntent) {
        // addParentStack adds the parent activities declared for clazz, so Back from the opened
        // screen leads to its parent rather than straight out of the task.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(clazz);
        stackBuilder.addNextIntent(activityIntent);
        stackBuilder.startActivities();
    }

    private void initAlarm() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(OrganizerApp.getInstance(), UpdateAlarmService.class);
        if (alarmMgr != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
            // launch, so setRepeating replaces the existing alarm rather than adding another. The
            // alarm first fires now, then every TIME ms, and wakes the device.
            PendingIntent pendingIntent = PendingIntent.getService(OrganizerApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), TIME, pendingIntent);
        }
    }

    @Override
    public boolean isOnlyOnline() {
        return false;
    }

    public Observable<InfoResponse> autoLoginWithInfo() {
        // switchMap turns each login result into the info request; a newer login result would drop
        // the previous info request.
        return autoLogin().switchMap(new Func1<LoginResponse, Observable<InfoResponse>>() {
            @Override
            public Observable<InfoResponse> call(LoginResponse t) {
                UserData currentUser = AuthManager.getCurrentUser();
                String login = null;
                String password = null;
                Observable<InfoResponse> observable;
                // No result, no connection or a login error skips the info call and yields the
                // placeholder response.
                if (t == null || t.getInternalError() == ApiResponse.NO_INTERNET || t.getInternalError() == ApiResponse.LOGIN) {
                    observable = empty();
                } else {

                    // The stored credentials, or nulls when there is no current user, go to
                    // ApiUtils together with the login response.
                    if (currentUser != null) {
                        login = currentUser.getLogin();
                        password = currentUser.getPassword();
                    }

                    ApiUtils.handleLoginNoIntent(InforSplashActivity.this, t, login, password, true);
                    // The info request needs the login token; an empty token also falls back to
                    // the placeholder.
                    observable = !TextUtils.isEmpty(t.getToken()) ? info(t.getToken()) : empty();
                }

                return observable;
            }
        });
    }

    private Observable<InfoResponse> empty() {
        // The placeholder is marked NO_INTERNET with ERROR status, so zip still gets a second
        // value and the splash can continue.
        InfoResponse response = new InfoResponse(ApiResponse.NO_INTERNET);
        response.setStatus(ApiResponse.ERROR);
        return Observable.just(response);
    }

    private Subscriber<? super Pair<Config, InfoResponse>> subscriber() {
        return new Subscriber<Pair<Config, InfoResponse>>() {

            @Override
            public void onCompleted() {
                // Category icons are requested for the categories held by Config, which onNext may
                // just have replaced.
                Collection<Category> categories = Config.getCategories();
                ImageHelper.obtainCategoryIcons(categories);
                finishSplash();
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, e.getMessage(), e);
                // On failure the existing config is set again through setCurrentConfig before the
                // splash moves on.
                Config.setCurrentConfig(Config.getCurrentConfig());
                finishSplash();
            }

            @Override
            public void onNext(Pair<Config, InfoResponse> t) {
                // A missing Config keeps the previous one; the info response is handled either
                // way.
                if (t != null && t.first != null) {
                    Config.setCurrentConfig(t.first);
                }
                ApiUtils.handleInfoResponse(t.second);
            }
        };
    }


    Observable<Config> config() {
        return ApiProvider.obtain()
                .newsApi()
                .config();
    }

    Observable<LoginResponse> autoLogin() {
        return ApiProvider.obtain()
                .userApi()
                .autoLogin();
    }

    private void finishSplash() {
        // Push extras take priority: the target screen opens and the splash finishes without
        // showing the news list.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (isPush(bundle)) {
                handlePush(bundle);
                finish();
                return;
            }
        }

        Intent intent = new Intent(this, NewsListActivity.class);
        boolean useDispatcher = true;

        // The tutorial appears only while its first-launch setting is set, and it starts directly,
        // bypassing the ads dispatcher.
        if (showTutorial()) {
            //showTutorial
            intent = new Intent(this, TutorialActivity.class);
            intent.putExtra(TutorialActivity.HIDE_TOOLBAR, true);
            intent.putExtra(TutorialActivity.REDIRECT_TO_LOGIN, true);
            useDispatcher = false;
        }

        intent.addFlags(0);
        if(useDispatcher) {
            dispatcher.dispatch(this, intent);
        } else {
            startActivity(intent);
        }
        finish();
    }

    /**
     * Returns true only while the first-launch setting is still true, and clears it in the same
     * call, so later calls return false.
     */
    private boolean showLogin() {
        boolean result = false;
        ApplicationSettings manager = ApplicationSettings.getInstance(OrganizerApp.getInstance());
        boolean firstLaunch = manager.firstLaunch();
        if (firstLaunch) {
            manager.firstLaunch(false);
            result = true;
        }
        return result;
    }

    /**
     * Same one-shot pattern as showLogin, but using the tutorial setting.
     */
    private boolean showTutorial() {
        boolean result = false;
        ApplicationSettings manager = ApplicationSettings.getInstance(OrganizerApp.getInstance());
        boolean firstLaunch = manager.firstLaunchWithTutorial();
        if (firstLaunch) {
            manager.firstLaunchWithTutorial(false);
            result = true;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling keeps the config and login results, and so finishSplash, from running after
        // the activity is destroyed.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }

        dispatcher = null;
    }
}
