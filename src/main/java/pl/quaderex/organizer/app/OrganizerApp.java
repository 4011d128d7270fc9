/*
 * Application entry point that, when created, starts Crashlytics through Fabric, stores itself in
 * a static field and builds the Dagger ContentComponent from new favourites and ads modules.
 * Through that static field, the static helpers reach system services and resources without a
 * Context being passed in. Every static helper here therefore depends on onCreate having already
 * run.
 */
package pl.quaderex.organizer.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import pl.quaderex.organizer.di.ContentComponent;
import pl.quaderex.organizer.di.DaggerContentComponent;
import pl.quaderex.organizer.di.ads.AdsModule;
import pl.quaderex.organizer.di.favourites.FavModule;
import pl.quaderex.organizer.utils.InforUtils;

public class OrganizerApp extends Application {

    private ContentComponent mContentComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Until this assignment runs, getInstance and getApp return null, and the static helpers
        // fail with a NullPointerException when they use them.
        sInstance = this;
        mContentComponent = DaggerContentComponent.builder()
                .favModule(new FavModule())
                .adsModule(new AdsModule())
                .build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Installs the secondary dex files before the base context is attached, so classes
        // packaged in them can load.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    private static OrganizerApp sInstance;

    public static String getImei() {
        final TelephonyManager tm = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo returns null, which counts as
        // disconnected.
        return netInfo != null && netInfo.isConnected();
    }

    public static Context getInstance() {
        return sInstance;
    }

    public static String getAdMobDeviceId() {
        // Uppercases the hash that InforUtils.toMD5 returns for the ANDROID_ID setting.
        return InforUtils.toMD5(getAndroidSecureId()).toUpperCase();
    }

    private static String getAndroidSecureId() {
        return Settings.Secure.getString(getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public ContentComponent getContentComponent() {
        return mContentComponent;
    }

    public static OrganizerApp getApp() {
        return sInstance;
    }

    public static int getDpInPixels(int dp) {
        // Scales by the display density and truncates the result: 10 dp at density 2.625 gives
        // 26.25, returned as 26.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getApp().getResources().getDisplayMetrics());
    }
}
