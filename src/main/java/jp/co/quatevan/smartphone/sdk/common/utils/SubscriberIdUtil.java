/*
 * Deletes the "subscriberId" entry from the same private preferences file that SettingsUtil writes
 * to; other entries stay.
 */
package jp.co.quatevan.smartphone.sdk.common.utils;

import android.content.Context;

/**
 * SDKが保存した加入者IDを扱います.
 */
public class SubscriberIdUtil {
    
    /**
     * 保存された加入者IDを削除します.
     */
    public static void remove(Context context) {
        context.getSharedPreferences(SettingsUtil.PREFERENCES, Context.MODE_PRIVATE).edit().remove("subscriberId").apply();
    }
}
