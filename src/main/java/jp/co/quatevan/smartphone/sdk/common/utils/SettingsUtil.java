/*
 * Keeps the last settings as strings in a static map with defaults, loads them from the app's
 * private preferences and writes them back on save. get reads only the map, so load or save must
 * run first to see stored values.
 */
package jp.co.quatevan.smartphone.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import jp.co.quatevan.smartphone.sdk.entity.Settings;

/**
 * 前回取得した設定情報をSharedPreferencesに保存し、読み込みます.
 */
public class SettingsUtil {
    
    /** SDKが使うSharedPreferencesの名前 */
    public static final String PREFERENCES = "quatevan_sdk";
    
    /**
     * Holds exactly the three keys put in the static block; load and save only ever touch these
     * keys.
     */
    private static final Map<String, String> values = new HashMap<String, String>();
    
    static {
        values.put(Settings.BACKGROUND_COLOR, "");
        values.put(Settings.GPS_FLG, "false");
        values.put(Settings.ROTATION_INTERVAL, "0");
    }
    
    /**
     * 保存された設定情報を読み込みます. 保存されていない項目は既定値のままです.
     */
    public static void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Each stored string replaces the value in the map; a key never saved keeps its default,
        // so ROTATION_INTERVAL stays "0".
        for (String key : values.keySet().toArray(new String[0])) {
            values.put(key, preferences.getString(key, values.get(key)));
        }
    }
    
    /**
     * 設定情報を保存します.
     */
    public static void save(Context context, Settings settings) {
        // The map is updated before writing, so get returns the new values at once; a gpsFlag of
        // true is stored as "true".
        values.put(Settings.BACKGROUND_COLOR, settings.backgroundColor);
        values.put(Settings.GPS_FLG, String.valueOf(settings.gpsFlag));
        values.put(Settings.ROTATION_INTERVAL, String.valueOf(settings.rotationInterval));
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply writes in the background, so the call returns before the file is on disk.
        editor.apply();
    }
    
    public static String get(String key) {
        return values.get(key);
    }
}
