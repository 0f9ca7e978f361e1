/*
 * Timer callback for the load delay; it does no view work itself and only posts a
 * LoadTimerRunnable to the shared handler.
 */
package net.belvevo.belvevoAdnet.sdk;

import java.util.TimerTask;

/**
 * ロードタイマーで実行する処理を宣言するクラス
 * 
 */
final class LoadTimerTask extends TimerTask {
    BannerThread thread;


    LoadTimerTask(BannerThread bannerThread) {
        this.thread = bannerThread;
    }


    @Override
    public final void run() {
        BannerAdView.handler.post(new LoadTimerRunnable(this));
    }
}
