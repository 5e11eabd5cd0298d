package cc.selsanix.listener;

import android.content.Intent;

import cc.selsanix.app.AppState;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.broadcast.LoginStatusBroadcast;

import io.rong.imlib.RongIMClient;

/**
 * Keeps AppState.rongConnected current; being signed in on another device brings up the
 * "logged in elsewhere" prompt.
 */
public class ConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
    @Override
    public void onChanged(ConnectionStatus status) {
        AppState.rongConnected = status == ConnectionStatus.CONNECTED;
        if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            SelsaNixApp.instance.sendBroadcast(new Intent(SelsaNixApp.instance, LoginStatusBroadcast.class));
        }
    }
}
