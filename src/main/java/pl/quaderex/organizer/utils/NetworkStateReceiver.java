/*
 * Turns connectivity changes into app-wide on/off notifications, each sent both as an
 * INTERNET_IS_ON or INTERNET_IS_OFF broadcast intent and as a ConnectivityChangeEvent on EventBus.
 * Before Lollipop, each received broadcast is checked against the active network; from Lollipop
 * on, the first broadcast only registers a NetworkCallback that reports later changes. Both paths
 * share the static last-known state, so a notification goes out only when the state flips. The
 * first result after the process starts is always sent, because that state begins as null.
 */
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

import java.util.HashSet;
import java.util.Set;

import pl.quaderex.organizer.events.ConnectivityChangeEvent;

public class NetworkStateReceiver extends BroadcastReceiver {

    public static final String INTERNET_IS_ON = "pl.quaderex.organizer.INTERNET_IS_ON";
    public static final String INTERNET_IS_OFF = "pl.quaderex.organizer.INTERNET_IS_OFF";

    /**
     * Has three states: null before any report, then the last state that was posted. It is static,
     * so every receiver instance and the callback share it.
     */
    private static Boolean IS_INTERNET_CONNECTION_ON = null;
    private static ConnectivityManager.NetworkCallback sNetworkCallback;
    /**
     * Holds each network the callback has reported available and not yet reported lost.
     */
    private static final Set<Network> sNetworks = new HashSet<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            // Broadcasts without extras are ignored, since the no-connectivity flag is read from
            // them below.
            if (intent == null || intent.getExtras() == null)
                return;

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = manager.getActiveNetworkInfo();

            // A network that is still connecting also counts as on.
            if (ni != null && ni.isConnectedOrConnecting()) {
                if (IS_INTERNET_CONNECTION_ON == null || !IS_INTERNET_CONNECTION_ON) {
                    context.sendBroadcast(new Intent(INTERNET_IS_ON));
                    EventBus.getDefault().post(new ConnectivityChangeEvent(ConnectivityChangeEvent.ON));
                    IS_INTERNET_CONNECTION_ON = true;
                }
            }

            // The off state comes from the broadcast's own flag, not from the active-network
            // lookup above.
            if (intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                if (IS_INTERNET_CONNECTION_ON == null || IS_INTERNET_CONNECTION_ON) {
                    context.sendBroadcast(new Intent(INTERNET_IS_OFF));
                    EventBus.getDefault().post(new ConnectivityChangeEvent(ConnectivityChangeEvent.OFF));
                    IS_INTERNET_CONNECTION_ON = false;
                }
            }
        } else {
            connectivityActionLollipop(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void connectivityActionLollipop(final Context context) {
        // One callback follows every later change, so it is registered only once.
        if (sNetworkCallback != null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // The static field is assigned inside this call, so every later broadcast returns early
        // from the check above; the callback keeps the context of this first call and reports
        // through it.
        connectivityManager.registerNetworkCallback(builder.build(), sNetworkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                sNetworks.add(network);
                if (IS_INTERNET_CONNECTION_ON == null || !IS_INTERNET_CONNECTION_ON) {
                    context.sendBroadcast(new Intent(INTERNET_IS_ON));
                    EventBus.getDefault().post(new ConnectivityChangeEvent(ConnectivityChangeEvent.ON));
                    IS_INTERNET_CONNECTION_ON = true;
                }
            }

            @Override
            public void onLost(Network network) {
                // Internet is off only when no other network is left.
                sNetworks.remove(network);
                // Example: with Wi-Fi and mobile both available, losing Wi-Fi leaves one network
                // and sends nothing; losing mobile then empties the set and sends OFF once.
                if (sNetworks.isEmpty() && (IS_INTERNET_CONNECTION_ON == null || IS_INTERNET_CONNECTION_ON)) {
                    context.sendBroadcast(new Intent(INTERNET_IS_OFF));
                    EventBus.getDefault().post(new ConnectivityChangeEvent(ConnectivityChangeEvent.OFF));
                    IS_INTERNET_CONNECTION_ON = false;
                }
            }
        });
    }
}
