package net.belvevo.belvevoAdnet.sdk;

import android.view.View;
import android.webkit.WebView;

import net.belvevo.belvevoAdnet.client.AdWebViewClient;

import java.util.Timer;

/**
 * Runs on the handler: creates and sets up both views, loads the first ad into the view the flag
 * selects (A at start), shows A, and starts the timers.
 */
final class StartBannerRunnable implements Runnable {

    private AdBannerThread banner;

    StartBannerRunnable(AdBannerThread banner2) {

        this.banner = banner2;
    }

    @Override
    public final void run() {

        // 新しくバナーを作成して開始
        if (banner.owner.webViewA == null && banner.owner.webViewB == null) {
            banner.owner.webViewA = new WebView(banner.owner.context);
            banner.owner.webViewB = new WebView(banner.owner.context);
        }
        // initAdBanner adds the view to the container each time this runs.
        banner.initAdBanner(banner.owner.webViewA);
        banner.initAdBanner(banner.owner.webViewB);
        WebView currentWebView;

        if (View.GONE != banner.owner.container.getWindowVisibility()) {
            // 表示スイッチフラグがfalseの場合

            if (!banner.owner.bannerSwitchFlg) {
                currentWebView = banner.owner.webViewA;
            } else {
                currentWebView = banner.owner.webViewB;
            }
            currentWebView.setWebViewClient(new AdWebViewClient(banner.owner.settingXml));
            String adHtml = banner.owner.settingXml.getAdHtml();
            if (adHtml.indexOf("%%age%%") != -1 && adHtml.indexOf("%%gen%%") != -1) {
                adHtml = banner.addUserInfo(banner.owner.settingXml.getAdHtml());
            }
            currentWebView.loadDataWithBaseURL("http://banner.example", adHtml, "text/html", "UTF-8", null);

        } else {
            // containerが表示されていないのでスキップ
            banner.deactivate();
        }

        // 既に終了状態にあれば何もせずに終了
        if (banner.threadActive) {
            // Aを表示
            banner.owner.webViewA.setVisibility(View.VISIBLE);

            // リフレッシュ時間が1ミリ秒以上の設定がされている場合に限り実行を開始
            if (banner.refreshTime > 0) {
                // 新しくタイマーを設定
                banner.timer = new Timer(true);

                // タイマーに次の処理をスケジュール
                banner.scheduleTimers();
            }
        }
    }
}
