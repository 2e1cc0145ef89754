/*
 * Waits for a network connection and, if the library is still preloading when one appears, starts
 * the inbox preload and stops listening. register must be called before any broadcast arrives, and
 * the receiver unregisters itself from the context it was built with.
 */
package com.lorlevex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorlevex.LorleVex;

public final class ConnectivityReceiver extends BroadcastReceiver {

    private final Context context;
    
    public ConnectivityReceiver(Context context) {
        this.context = context;
    }

    private void unregister() {
        try {
            // Unregistering twice, or before register, throws IllegalArgumentException; the
            // exception is only printed, so a repeated call does not crash.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
    }
    
    public final void register() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkInfo network = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        NetworkInfo.State state = network.getState();
        
        if (state.equals(NetworkInfo.State.CONNECTED)) {
            LorleVex lorlevex = LorleVex.getInstance(context);
            if (lorlevex.isPreloading()) {
                if (lorlevex.isWifiOnly()) {
                    // Keep listening until a Wi-Fi connection is available
                    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);                   
                    // A connection of another type still triggers the Wi-Fi-only preload below,
                    // but the receiver stays registered for later broadcasts.
                    if (wifi.isConnected()) {
                        unregister();
                    }
                    lorlevex.preloadInboxWifiOnly();
                } else {
                    lorlevex.preloadInbox();
                    // Any connection type is enough here, so the receiver stops after the first
                    // preload.
                    unregister();
                }
            }
        }
    }
    
}
