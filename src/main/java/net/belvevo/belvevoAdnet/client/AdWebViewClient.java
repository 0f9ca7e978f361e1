/*
 * shouldOverrideUrlLoading hands each URL to an ACTION_VIEW intent in a new task; returning true
 * tells the WebView not to load that URL itself.
 */
package net.belvevo.belvevoAdnet.client;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.belvevo.belvevoAdnet.sdk.setting.Xml;

/**
 * 広告内のリンクを端末のブラウザで開き、バナーには広告を残す
 */
public final class AdWebViewClient extends WebViewClient {

    public AdWebViewClient(Xml settingXml) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(intent);
        return true;
    }
}
