/*
 * Holds the ad settings, starting from values stored through SettingsUtil and overwritten field by
 * field from a JSON response by load. QuateVanLayout reads gpsFlag for location requests and
 * rotationInterval for the ad rotation. The loaded mark changes only through setLoaded; load
 * leaves it as it is.
 */
package jp.co.quatevan.smartphone.sdk.entity;

import jp.co.quatevan.smartphone.sdk.common.log.MLog;
import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリケーションの設定情報が格納されます.
 */
public class Settings {
    
    /**
     * JSON keys read by load(), and the names under which SettingsUtil keeps the values.
     */
    public static String BACKGROUND_COLOR = "backgroundColor";  // backgroundColor
    public static String GPS_FLG = "gpsFlag";                   // gpsFlag
    public static String ROTATION_INTERVAL = "rotationInterval";// rotationInterval
    public static String ANDROID_ID_FLG = "androidIdFlag";      // androidIdFlag

    /** 広告エリアの背景色 */
    public String backgroundColor = "";
    
    /** GPS情報の取得可否 */
    public boolean gpsFlag = false;
    
    /** 広告のローテーションインターバル */
    public int rotationInterval = 0;
    
    /** AndroidIdの利用可否 */
    public boolean isEffectiveAndroidId = false;
    
    /** ロードステータス */
    boolean loaded = false;
    
    /**
     * Reads stored color, GPS and rotation values; isEffectiveAndroidId and loaded keep their
     * false defaults.
     */
    public Settings() {
        this.backgroundColor = SettingsUtil.get(BACKGROUND_COLOR);
        this.gpsFlag = Boolean.parseBoolean(SettingsUtil.get(GPS_FLG));
        this.rotationInterval = Integer.parseInt(SettingsUtil.get(ROTATION_INTERVAL));
    }
    
    public void setLoaded(boolean loaded) {
        this.loaded = loaded; 
    }
    
    public boolean isLoaded() {
        return loaded;
    }
    
    /**
     * 設定情報をjsonから読み込みます.
     * 
     * @param json
     *            設定情報のjson文字列
     */
    public void load(String json) {
        MLog.d(json);
        try {
            // All four keys are read before any field changes, so malformed JSON or a missing key
            // leaves every field as it was.
            JSONObject obj = new JSONObject(json);
            String backgroundColor = obj.getString(BACKGROUND_COLOR);
            String gpsFlag = obj.getString(GPS_FLG);
            String rotationInterval = obj.getString(ROTATION_INTERVAL);
            String flg = obj.getString(ANDROID_ID_FLG);

            // An empty value or the literal text "null" keeps the current color.
            if(StringUtil.isNotEmpty(backgroundColor) && !"null".equals(backgroundColor)) {
                this.backgroundColor = backgroundColor;
            }
            
            // Only "1" turns these flags on; "true" or "0" turns them off.
            this.gpsFlag = "1".equals(gpsFlag);
            
            try {
                // For example, "30" sets 30; "-5" keeps the old interval; "abc" is logged and the
                // old interval is kept.
                int ri = Integer.parseInt(rotationInterval);
                if (ri >= 0) this.rotationInterval = ri;
            } catch (NumberFormatException e) {
                MLog.e("NumberFormartException on rotationInterval. rotationInterval=" + rotationInterval, e);
            }

            this.isEffectiveAndroidId = "1".equals(flg);
        } catch (JSONException e) {
            MLog.e("failed to parse json.", e);
        }
    }

    @Override
    public String toString() {
        return "Settings ["
                + "backgroundColor=" + backgroundColor + ", "
                + "gpsFlag=" + gpsFlag + ", "
                + "rotationInterval=" + rotationInterval + ", "
                + "isEffectiveAndroidId=" + isEffectiveAndroidId + ", "
                + "loaded=" + loaded + ""
                + "]";
    }
}
