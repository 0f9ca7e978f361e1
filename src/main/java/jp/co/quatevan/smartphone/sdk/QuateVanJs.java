/*
 * Carries the values an ad request is built from: the spot ID, the background color, the size
 * limits and an optional location.
 */
package jp.co.quatevan.smartphone.sdk;

import android.app.Activity;
import android.location.Location;

import jp.co.quatevan.smartphone.sdk.common.utils.EnvUtil;

/**
 * 広告リクエストに載せる情報を保持します.
 */
public class QuateVanJs {
    
    /** スポットID */
    public String spotId;
    
    /** 広告エリアの背景色 */
    public String color;
    
    /** 広告の最大の高さと幅 */
    public int maxHeight;
    public int maxWidth;
    
    /** 取得した位置情報 */
    public Location location;
    
    /**
     * @param activity Application起動中のActivity
     * @return マニフェストのスポットIDを持つインスタンス
     */
    public static QuateVanJs getInstance(Activity activity, int maxHeight, int maxWidth) {
        // spotId is copied from EnvUtil, so EnvUtil.setEnv must run first; color and location stay
        // null until a caller sets them.
        QuateVanJs js = new QuateVanJs();
        js.spotId = EnvUtil.spotId;
        js.maxHeight = maxHeight;
        js.maxWidth = maxWidth;
        return js;
    }
    
    public boolean haveLocation() {
        return location != null;
    }
}
