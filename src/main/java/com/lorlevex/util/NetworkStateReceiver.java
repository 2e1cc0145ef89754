/*
 * Reacts to connectivity broadcasts by having the NetworkController refresh visibility and by
 * setting the library state to enabled.
 */
package com.lorlevex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorlevex.EnabledState;
import com.lorlevex.LorleVexState;
import com.lorlevex.NetworkController;

public final class NetworkStateReceiver extends BroadcastReceiver {

    private final NetworkController controller;

    public NetworkStateReceiver(NetworkController controller) {
        this.controller = controller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkInfo network = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        NetworkInfo.State state = network.getState();
        
        // Only CONNECTED and DISCONNECTED act, and both take the same steps; transitional states
        // such as CONNECTING or SUSPENDED fall to default and are ignored.
        switch (state) {
         
        case CONNECTED:
            controller.updateVisibility();
            LorleVexState.setState(EnabledState.ENABLED);
            break;
        case DISCONNECTED:
            controller.updateVisibility();
            LorleVexState.setState(EnabledState.ENABLED);
            break;
        default:
            break;
        }
    }
    
}
