/*
 * Fetches one ad's HTML for a spot and shows it in a WebView. loadAd builds the request URL from
 * the request data and downloads the body with get on the calling thread. It then posts the load
 * to the WebView's thread. get also serves SettingsApiLogic for its JSON request.
 */
package jp.co.quatevan.smartphone.sdk.logic;

import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import jp.co.quatevan.smartphone.sdk.QuateVanJs;
import jp.co.quatevan.smartphone.sdk.common.log.MLog;

/**
 * 広告を取得してWebViewに表示します.
 */
public class AdLogic {
    
    /** 広告サーバーのアドレスを指定するシステムプロパティ */
    public static final String AD_SERVER_PROPERTY = "quatevan.ad.server";
    
    /**
     * スポットの広告を取得し、UIスレッドでWebViewに読み込みます. UIスレッド以外から呼び出します.
     */
    public void loadAd(final WebView wv, QuateVanJs mad) throws IOException {
        // For spot S1, color "#fff" and limits 320x50, this appends
        // "/quatevan/ad/S1.html?color=%23fff&maxWidth=320&maxHeight=50"; latitude and longitude
        // follow only when a location is set.
        StringBuilder url = new StringBuilder(System.getProperty(AD_SERVER_PROPERTY, "https://ad.quatevan.example"))
                .append("/quatevan/ad/").append(mad.spotId).append(".html")
                .append("?color=").append(URLEncoder.encode(mad.color, "UTF-8"))
                .append("&maxWidth=").append(mad.maxWidth).append("&maxHeight=").append(mad.maxHeight);
        if (mad.haveLocation()) {
            url.append("&lat=").append(mad.location.getLatitude()).append("&lon=").append(mad.location.getLongitude());
        }
        final String adUrl = url.toString();
        final String html = get(adUrl);
        MLog.d("ad loaded. url=" + adUrl);
        // The WebView is touched only through post, because this method blocks on the network on a
        // background thread.
        wv.post(new Runnable() {
            @Override
            public void run() {
                // Using the ad URL as the base URL lets relative links and images in the HTML
                // resolve against the ad server.
                wv.loadDataWithBaseURL(adUrl, html, "text/html", "UTF-8", null);
            }
        });
    }
    
    /**
     * @return URLの応答本文
     * @throws IOException 接続できない場合、または応答が200以外の場合
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            // The \A delimiter makes the whole stream one token; an empty body gives no token,
            // hence "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return body;
        } finally {
            connection.disconnect();
        }
    }
}
