// Plain stand-in for the game's channel framework (com.nirvana, not served here): the framework's
// config, the properties file assets/channel_config.properties shipped with the app (channel_agent
// names the agent class, channel_sdk_debug turns the channel's debug on).
package com.nirvana.channel;

import com.nirvana.android.ActivityManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigHelper {
    public static final String CONFIG_FILE = "channel_config.properties";
    /** Settings a test puts over the file's before the game activity starts. */
    public static final Map<String, String> overrides = new HashMap<>();
    private static Properties config;

    /** The value of key, "" when the config has none. */
    public static synchronized String getConfig(String key) {
        if (overrides.containsKey(key)) {
            return overrides.get(key);
        }
        if (config == null) {
            Properties loaded = new Properties();
            try (InputStream in = ActivityManager.getActivity().getAssets().open(CONFIG_FILE)) {
                loaded.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("channel config " + CONFIG_FILE + " unreadable", e);
            }
            config = loaded;
        }
        return config.getProperty(key, "");
    }
}
