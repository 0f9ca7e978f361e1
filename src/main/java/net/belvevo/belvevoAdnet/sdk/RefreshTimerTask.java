package net.belvevo.belvevoAdnet.sdk;

import java.util.TimerTask;

/**
 * リフレッシュタイマーで実行する処理を宣言するクラス
 * 
 */
final class RefreshTimerTask extends TimerTask {
    BannerThread banner;


    RefreshTimerTask(BannerThread bannerThread) {
        this.banner = bannerThread;
    }


    @Override
    public final void run() {
        this.banner.cancelTimers();

        BannerAdView.handler.post(new RefreshTimerRunnable(this));
    }
}
