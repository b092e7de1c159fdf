// Plain stand-in for the game's channel framework (com.nirvana, not served here): the game's activity.
// It creates the channel agent its config names (channel_agent), forwards its callbacks to it and
// passes the game's calls on to it.
package com.nirvana.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.nirvana.channel.ChannelAgent;
import com.nirvana.channel.ConfigHelper;

public class GameActivity extends FragmentActivity {
    private ChannelAgent agent;

    public ChannelAgent getAgent() {
        return agent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.setActivity(this);
        String agentClass = ConfigHelper.getConfig("channel_agent");
        try {
            agent = (ChannelAgent) Class.forName(agentClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("channel agent " + agentClass + " can't be created", e);
        }
        agent.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        agent.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager.setActivity(this);
        agent.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        agent.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        agent.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        agent.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        agent.onDestroy();
        if (ActivityManager.getActivity() == this) {
            ActivityManager.setActivity(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        agent.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        agent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        agent.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        agent.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        agent.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        agent.onWindowFocusChanged(hasFocus);
    }

    // The game's calls
    public void initialize() {
        agent.initialize();
    }

    public void login(String userInfo) {
        agent.login(userInfo);
    }

    public void logout(String userInfo) {
        agent.logout(userInfo);
    }

    public void pay(String userInfo, String orderID, String productID, double amount) {
        agent.pay(userInfo, orderID, productID, amount);
    }

    public void exit() {
        agent.onExit();
    }

    public void reportCreateRole(String userInfo) {
        agent.reportCreateRole(userInfo);
    }

    public void reportLoginRole(String userInfo) {
        agent.reportLoginRole(userInfo);
    }

    public void reportLevelUp(String userInfo) {
        agent.reportLevelUp(userInfo);
    }

    public void reserveCallback(String message) {
        agent.reserveCallback(message);
    }
}
