/*
 * Keeps one settings object in a static field shared by every subclass and caller. The
 * one-argument getter downloads and parses it, replacing what was there. The no-argument getter
 * returns the last result, and setXmlSettings replaces it directly.
 */
package net.belvevo.belvevoAdnet.sdk;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.belvevo.belvevoAdnet.sdk.setting.Xml;

/**
 * 取得済みのバナー設定を保持する
 */
public class BelvevoAdnetStaticData {
    private static Xml xmlSettings;

    static Xml getXmlSettings() {
        return xmlSettings;
    }

    /**
     * 設定URLから設定を取得して保持する。取得または解析に失敗した場合は null。
     */
    static Xml getXmlSettings(String settingUrl) {
        HttpURLConnection connection = null;
        try {
            // Runs on the calling thread and blocks until the download ends.
            connection = (HttpURLConnection) new URL(settingUrl).openConnection();
            InputStream in = connection.getInputStream();
            xmlSettings = new Xml(in);
            in.close();
        } catch (Exception e) {
            xmlSettings = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return xmlSettings;
    }

    static void setXmlSettings(Xml xml) {
        xmlSettings = xml;
    }
}
