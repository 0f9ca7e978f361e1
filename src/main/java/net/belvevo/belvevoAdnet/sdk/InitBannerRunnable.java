/*
 * Carries BannerThread's setup onto the handler's thread, where the two WebViews are created,
 * configured, added to the container and given the first ad.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.view.View;

import java.util.Timer;

/**
 * スレッドからUIスレッドへ引き継ぐ実処理
 * 
 */
final class InitBannerRunnable implements Runnable {
    private BannerThread thread;


    InitBannerRunnable(BannerThread bannerThread) {
        this.thread = bannerThread;
    }


    @Override
    public final void run() {
        // WebViewが未作成の場合のみ生成する。
        if ((this.thread.banner.webViewFirst == null) && (this.thread.banner.webViewSecond == null)) {
            // Skipped when views already exist, so the same WebView objects are reused.
            this.thread.createWebViews();
        }

        // 広告表示クライアントを設定する。
        this.thread.initAdBanner(this.thread.banner.webViewFirst);
        // Each call adds its view to the container, hidden until shown below.
        this.thread.initAdBanner(this.thread.banner.webViewSecond);

        // 広告表示を行う
        this.thread.loadAdBanner();

        // loadAdBanner may have deactivated the thread because the window was GONE, so the first
        // view is shown and timers started only while still active.
        if (this.thread.threadActive) {
            // 1枚目のWebViewを表示状態にする。
            this.thread.banner.webViewFirst.setVisibility(View.VISIBLE);

            // タイマー処理
            if (this.thread.refreshTime > 0) {
                // A daemon Timer, created only for a positive refresh time; with zero the first ad
                // stays without refresh.
                this.thread.timer = new Timer(true);
                this.thread.setTimer();
            }
        }
    }
}
