package net.belvevo.belvevoAdnet.sdk;

import android.view.View;

import java.util.Timer;

/**
 * スレッドからUIスレッドへ引き継ぐ実処理
 * 
 */
final class InitBannerRunnable implements Runnable {
    private BannerThread banner;


    InitBannerRunnable(BannerThread bannerThread) {
        this.banner = bannerThread;
    }


    @Override
    public final void run() {
        // WebViewが未作成の場合のみ生成する。
        if ((this.banner.banner.webViewFirst == null) && (this.banner.banner.webViewSecond == null)) {
            this.banner.createWebViews();
        }

        // 広告表示クライアントを設定する。
        this.banner.initAdBanner(this.banner.banner.webViewFirst);
        this.banner.initAdBanner(this.banner.banner.webViewSecond);

        // 広告表示を行う
        this.banner.loadAdBanner();

        if (this.banner.threadActive) {
            // 1枚目のWebViewを表示状態にする。
            this.banner.banner.webViewFirst.setVisibility(View.VISIBLE);

            // タイマー処理
            if (this.banner.refreshTime > 0) {
                this.banner.timer = new Timer(true);
                this.banner.setTimer();
            }
        }
    }
}
