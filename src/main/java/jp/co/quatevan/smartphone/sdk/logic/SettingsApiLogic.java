/*
 * Downloads the spot's JSON settings with AdLogic.get. Only when the body parses as a JSON object
 * are they marked loaded and saved through SettingsUtil. Any failure is logged, and an unloaded
 * Settings is returned instead of null.
 */
package jp.co.quatevan.smartphone.sdk.logic;

import android.app.Activity;

import org.json.JSONObject;

import jp.co.quatevan.smartphone.sdk.common.log.MLog;
import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;
import jp.co.quatevan.smartphone.sdk.entity.Settings;

/**
 * 設定APIからスポットの設定情報を取得します.
 */
public class SettingsApiLogic {
    
    /** 設定サーバーのアドレスを指定するシステムプロパティ */
    public static final String SETTINGS_SERVER_PROPERTY = "quatevan.settings.server";
    
    /**
     * @return 取得した設定情報. 応答を読めた場合だけロード済みになり、保存されます.
     */
    public Settings loadSettings(Activity activity, String spotId) {
        Settings settings = new Settings();
        try {
            // For spot S1 the path is "/quatevan/settings/S1.json" under the configured server.
            String json = AdLogic.get(System.getProperty(SETTINGS_SERVER_PROPERTY, "https://settings.quatevan.example")
                    + "/quatevan/settings/" + spotId + ".json");
            // 読めない応答はここで例外になり、ロード済みにしない
            new JSONObject(json);
            settings.load(json);
            settings.setLoaded(true);
            SettingsUtil.save(activity, settings);
        } catch (Exception e) {
            MLog.e("failed to load settings.", e);
        }
        MLog.d(settings.toString());
        return settings;
    }
}
