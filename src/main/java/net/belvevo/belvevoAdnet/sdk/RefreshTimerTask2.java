package net.belvevo.belvevoAdnet.sdk;

import java.util.TimerTask;

final class RefreshTimerTask2 extends TimerTask {

    AdBannerThread banner;

    RefreshTimerTask2(AdBannerThread banner) {

        super();

        this.banner = banner;
    }

    @Override
    public final void run() {

        // Cancelling here stops a pending load task from firing after the switch. The runnable
        // schedules fresh tasks.
        banner.cancelTimers();

        BannerAdView16.handler.post(new RefreshBannerRunnable(this));
    }
}
