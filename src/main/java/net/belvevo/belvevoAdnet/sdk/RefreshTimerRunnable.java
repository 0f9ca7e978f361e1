package net.belvevo.belvevoAdnet.sdk;

final class RefreshTimerRunnable implements Runnable {
    private RefreshTimerTask refreshTask;


    RefreshTimerRunnable(RefreshTimerTask refreshTimerTask) {
        this.refreshTask = refreshTimerTask;
    }


    @Override
    public final void run() {
        this.refreshTask.banner.switchAdBanner();
        if (this.refreshTask.banner.loadTime <= 0) {
            this.refreshTask.banner.loadAdBanner();
        }
        this.refreshTask.banner.setTimer();
    }
}
