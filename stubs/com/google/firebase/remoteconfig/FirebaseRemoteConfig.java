// Stand-in for Firebase Remote Config: the defaults, overridden by the flat JSON file named by system property sgbauction.remoteconfig.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>(), active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * The settings are ignored here, while the real client applies them, such as the minimum fetch
     * interval.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
    }

    public Task<Boolean> fetchAndActivate() {
        active.clear();
        String file = System.getProperty("sgbauction.remoteconfig");
        if (file == null) return Tasks.forResult(false);
        try (Reader reader = Files.newBufferedReader(Paths.get(file))) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                active.put(entry.getKey(), entry.getValue().getAsString());
            return Tasks.forResult(true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public String getString(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.getOrDefault(key, "");
    }
}
