/*
 * Reads the stored age and gender once, in getInstance, and wraps them in one immutable object;
 * later changes to the preferences do not affect an instance already made.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリが共有プリファレンス "belvevo_adnet_user_info" に保存したユーザ情報（"age"、"gender"、どちらも文字列）
 */
public final class BelvevoAdnetUserInfo {
    private final String age;
    private final String gender;

    private BelvevoAdnetUserInfo(String age, String gender) {
        this.age = age;
        this.gender = gender;
    }

    /**
     * @return 保存されたユーザ情報。年齢と性別のどちらかが保存されていない場合は null
     */
    public static BelvevoAdnetUserInfo getInstance(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("belvevo_adnet_user_info", Context.MODE_PRIVATE);
        String age = preferences.getString("age", null);
        String gender = preferences.getString("gender", null);
        // A stored age with no gender still gives null, so callers check for a missing object, not
        // for missing fields.
        if (age == null || gender == null) {
            return null;
        }
        return new BelvevoAdnetUserInfo(age, gender);
    }

    public String getAgeWithString() {
        return age;
    }

    public String getGenderWithString() {
        return gender;
    }
}
