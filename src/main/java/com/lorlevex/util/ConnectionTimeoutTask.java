/*
 * Timer task that, when it fires, shuts down the given client's connections and sets LorleVexState
 * to ENABLED, ending a stalled stats request.
 */
package com.lorlevex.util;

import com.lorlevex.EnabledState;
import com.lorlevex.LorleVexState;

import java.util.TimerTask;

import org.apache.http.client.HttpClient;

final class ConnectionTimeoutTask extends TimerTask {

    private HttpClient client;

    public ConnectionTimeoutTask(HttpClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.getConnectionManager().shutdown();
        LorleVexState.setState(EnabledState.ENABLED);
    }

}
