/*
 * Reads the spot ID once from the app manifest's meta-data and keeps it in a static field for
 * later requests.
 */
package jp.co.quatevan.smartphone.sdk.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.co.quatevan.smartphone.sdk.common.log.MLog;

/**
 * アプリの環境情報を保持します.
 */
public class EnvUtil {
    
    /** スポットIDを指定するマニフェストのmeta-data名 */
    public static final String META_SPOT_ID = "jp.co.quatevan.smartphone.sdk.SPOT_ID";
    
    /** アプリのマニフェストに指定されたスポットID */
    public static String spotId;
    
    /**
     * アプリのマニフェストのmeta-dataからスポットIDを読み込みます.
     * 
     * @param activity Application起動中のActivity
     */
    public static void setEnv(Activity activity) {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // When the entry is missing, spotId keeps its previous value, which is null before any
            // successful read.
            if (metaData != null && metaData.get(META_SPOT_ID) != null) {
                // Bundle.get returns an Object, and a numeric manifest value comes back as a
                // number, so 123 becomes "123" here.
                spotId = String.valueOf(metaData.get(META_SPOT_ID));
            }
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e("failed to read meta-data.", e);
        }
        MLog.d("spotId=" + spotId);
    }
}
