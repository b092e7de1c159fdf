// Plain stand-in for the game's channel framework (com.nirvana, not served here): the channel agent
// the game activity creates and drives. Its trigger*Event calls are the events the game receives;
// they go to the game listeners registered here, so a game, a test or a run can print or record them.
package com.nirvana.channel;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ChannelAgent {
    /** The game's side: event is initialized ("true"/"false"), reserve (JSON), login (JSON), logout or exit (null). */
    public interface GameListener {
        void onGameEvent(String event, String data);
    }

    private static final List<GameListener> listeners = new CopyOnWriteArrayList<>();

    public static void addGameListener(GameListener listener) {
        listeners.add(listener);
    }

    public static void removeGameListener(GameListener listener) {
        listeners.remove(listener);
    }

    private static void deliver(String event, String data) {
        for (GameListener listener : listeners) {
            listener.onGameEvent(event, data);
        }
    }

    // The game's calls
    public abstract void initialize();

    public abstract void login(String userInfo);

    public abstract void logout(String userInfo);

    public abstract void pay(String userInfo, String orderID, String productID, double amount);

    public abstract void onExit();

    public abstract void reportCreateRole(String userInfo);

    public abstract void reportLoginRole(String userInfo);

    public abstract void reportLevelUp(String userInfo);

    public void reserveCallback(String message) {
    }

    // The game activity's callbacks
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    // Events to the game
    protected void triggerInitializedEvent(boolean success) {
        deliver("initialized", String.valueOf(success));
    }

    protected void triggerReserveEvent(String message) {
        deliver("reserve", message);
    }

    protected void triggerLoginEvent(String userInfo) {
        deliver("login", userInfo);
    }

    protected void triggerLogoutEvent() {
        deliver("logout", null);
    }

    protected void triggerExitEvent() {
        deliver("exit", null);
    }
}
