/*
 * Runs on the timer thread when the refresh delay ends. It clears both task fields and hands the
 * switch to the handler's thread.
 */
package net.belvevo.belvevoAdnet.sdk;

import java.util.TimerTask;

/**
 * リフレッシュタイマーで実行する処理を宣言するクラス
 * 
 */
final class RefreshTimerTask extends TimerTask {
    BannerThread thread;


    RefreshTimerTask(BannerThread bannerThread) {
        this.thread = bannerThread;
    }


    @Override
    public final void run() {
        // Clears the task references before the refresh; RefreshTimerRunnable then calls setTimer
        // to create new ones.
        this.thread.cancelTimers();

        BannerAdView.handler.post(new RefreshTimerRunnable(this));
    }
}
