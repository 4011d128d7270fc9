package pl.quaderex.organizer.utils;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import de.greenrobot.event.EventBus;

import pl.quaderex.organizer.events.ConnectivityChangeEvent;

public class NetworkStateReceiver extends BroadcastReceiver {

    public static final String INTERNET_IS_ON = "pl.quaderex.organizer.INTERNET_IS_ON";
    public static final String INTERNET_IS_OFF = "pl.quaderex.organizer.INTERNET_IS_OFF";

    private static Boolean IS_INTERNET_CONNECTION_ON = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            if (intent == null || intent.getExtras() == null)
                return;

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = manager.getActiveNetworkInfo();

            if (ni != null && ni.isConnectedOrConnecting()) {
                if (IS_INTERNET_CONNECTION_ON == null || !IS_INTERNET_CONNECTION_ON) {
                    context.sendBroadcast(new Intent(INTERNET_IS_ON));
                    EventBus.getDefault().post(new ConnectivityChangeEvent(0));
                    IS_INTERNET_CONNECTION_ON = true;
                }
            }

            if (intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                if (IS_INTERNET_CONNECTION_ON == null || IS_INTERNET_CONNECTION_ON) {
                    context.sendBroadcast(new Intent(INTERNET_IS_OFF));
                    EventBus.getDefault().post(new ConnectivityChangeEvent(1));
                    IS_INTERNET_CONNECTION_ON = false;
                }
            }
        } else {
            connectivityActionLollipop(context);
        }
    }

    @TargetApi(21)
    private void connectivityActionLollipop(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        connectivityManager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                if (IS_INTERNET_CONNECTION_ON == null || !IS_INTERNET_CONNECTION_ON) {
                    context.sendBroadcast(new Intent(INTERNET_IS_ON));
                    EventBus.getDefault().post(new ConnectivityChangeEvent(0));
                    IS_INTERNET_CONNECTION_ON = true;
                }
            }

            @Override
            public void onLost(Network network) {
                if (IS_INTERNET_CONNECTION_ON == null || IS_INTERNET_CONNECTION_ON) {
                    context.sendBroadcast(new Intent(INTERNET_IS_OFF));
                    EventBus.getDefault().post(new ConnectivityChangeEvent(1));
                    IS_INTERNET_CONNECTION_ON = false;
                }
            }
        });
    }
}
