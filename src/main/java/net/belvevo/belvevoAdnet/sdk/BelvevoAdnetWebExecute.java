/*
 * Reports a conversion: sendConversion starts a WebExecuteThread with a new instance for the given
 * media. init measures the screen and fetches the media's settings, which carry a conversion key
 * and value. setConversion posts a key and value to the server's /conversion, with the package
 * name added.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.belvevo.belvevoAdnet.common.AdComponent;
import net.belvevo.belvevoAdnet.sdk.setting.Xml;
import net.belvevo.belvevoAdnet.util.AdRequestUtil;

/**
 * コンバージョンを通知する
 */
public final class BelvevoAdnetWebExecute extends BelvevoAdnetStaticData implements AdComponent {
    Context context;
    /**
     * An instance field, separate from the static one in BelvevoAdnetStaticData, though init fills
     * both from the same download.
     */
    Xml xmlSettings;
    private final String mediaId;

    private BelvevoAdnetWebExecute(Context context, String mediaId) {
        this.context = context;
        this.mediaId = mediaId;
    }

    /**
     * メディアIDの設定を取得し、そのコンバージョンキーと値を別スレッドで送信する
     */
    public static void sendConversion(Context context, String mediaId) {
        new WebExecuteThread(new BelvevoAdnetWebExecute(context, mediaId)).start();
    }

    void init(Context context) {
        AdRequestUtil.prepare(context, null);
        xmlSettings = getXmlSettings(AdRequestUtil.buildSettingUrl(context, mediaId));
    }

    /**
     * キーと値を "key=...&value=..." として設定サーバーの /conversion に POST する
     */
    void setConversion(Context context, String key, String value) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AdRequestUtil.server() + "/conversion").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            // For key "cv" and value "a b" from package p, the body is "key=cv&value=a+b&app=p";
            // URLEncoder turns a space into +, while the package name is sent as is.
            out.write(("key=" + URLEncoder.encode(key, "UTF-8") + "&value=" + URLEncoder.encode(value, "UTF-8")
                    + "&app=" + context.getPackageName()).getBytes("UTF-8"));
            out.close();
            // 応答を読むとリクエストが送られる
            connection.getResponseCode();
        } catch (Exception e) {
            // 送れなかったコンバージョンは送り直さない
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
