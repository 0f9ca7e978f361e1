/*
 * Builds the settings request. prepare records the screen size in static fields, and
 * buildSettingUrl adds that size to the URL, so prepare must run first or the size is sent as 0.
 */
package net.belvevo.belvevoAdnet.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

/**
 * 設定取得リクエストを組み立てるユーティリティ
 */
public final class AdRequestUtil {
    /** 設定サーバーのアドレスを指定するシステムプロパティ */
    public static final String SERVER_PROPERTY = "belvevo.server";
    private static int screenWidth;
    private static int screenHeight;

    private AdRequestUtil() {
    }

    /** @return 設定サーバーのアドレス */
    public static String server() {
        return System.getProperty(SERVER_PROPERTY, "https://adnet.belvevo.example");
    }

    /**
     * 画面サイズを測る
     */
    public static void prepare(Context context, ViewGroup container) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * メディアIDの設定URLを、測った画面サイズとアプリのパッケージ名を付けて組み立てる
     */
    public static String buildSettingUrl(Context context, String mediaId) {
        // For media "demo" on a 1080x1920 screen, this ends with
        // "/belvevo/demo.xml?width=1080&height=1920&app=" followed by the package name.
        return server() + "/belvevo/" + mediaId + ".xml?width=" + screenWidth + "&height=" + screenHeight
                + "&app=" + context.getPackageName();
    }
}
