/*
 * Starts a banner on the handler once AdBannerThread.run has the settings. It creates both
 * WebViews when neither exists, prepares them and adds them to the container, and loads the first
 * ad into the view chosen by bannerSwitchFlg. While still active, it then shows A and starts the
 * timer cycle.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.view.View;
import android.webkit.WebView;

import net.belvevo.belvevoAdnet.client.AdWebViewClient;

import java.util.Timer;

final class StartBannerRunnable implements Runnable {

    private AdBannerThread thread;

    StartBannerRunnable(AdBannerThread thread) {

        this.thread = thread;
    }

    @Override
    public final void run() {

        // 新しくバナーを作成して開始
        if (thread.owner.webViewA == null && thread.owner.webViewB == null) {
            // Fresh views are made only when both are null, as after ClearBannerRunnable;
            // otherwise the existing pair is reused.
            thread.owner.webViewA = new WebView(thread.owner.context);
            thread.owner.webViewB = new WebView(thread.owner.context);
        }
        // Both views are initialised here, which leaves them GONE and adds them to the container,
        // before either is loaded or shown.
        thread.initAdBanner(thread.owner.webViewA);
        thread.initAdBanner(thread.owner.webViewB);
        WebView currentWebView;

        // A GONE container deactivates the thread, which clears threadActive, so the block that
        // shows A and starts the timer is skipped.
        if (View.GONE != thread.owner.container.getWindowVisibility()) {
            // 表示スイッチフラグがfalseの場合

            if (!thread.owner.bannerSwitchFlg) {
                currentWebView = thread.owner.webViewA;
            } else {
                currentWebView = thread.owner.webViewB;
            }
            currentWebView.setWebViewClient(new AdWebViewClient(thread.owner.settingXml));
            String adHtml = thread.owner.settingXml.getAdHtml();
            if (adHtml.indexOf("%%age%%") != -1 && adHtml.indexOf("%%gen%%") != -1) {
                adHtml = thread.addUserInfo(thread.owner.settingXml.getAdHtml());
            }
            currentWebView.loadDataWithBaseURL("http://banner.example", adHtml, "text/html", "UTF-8", null);

        } else {
            // containerが表示されていないのでスキップ
            thread.deactivate();
        }

        // 既に終了状態にあれば何もせずに終了
        if (thread.threadActive) {
            // Aを表示
            thread.owner.webViewA.setVisibility(View.VISIBLE);

            // リフレッシュ時間が1ミリ秒以上の設定がされている場合に限り実行を開始
            if (thread.refreshTime > 0) {
                // 新しくタイマーを設定
                thread.timer = new Timer(true);

                // タイマーに次の処理をスケジュール
                thread.scheduleTimers();
            }
        }
    }
}
