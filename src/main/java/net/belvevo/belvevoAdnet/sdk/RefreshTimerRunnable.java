/*
 * Performs one refresh on the handler's thread. It shows the view the switch flag chose, loads the
 * other view at once when no early load applies, and schedules the next cycle.
 */
package net.belvevo.belvevoAdnet.sdk;

final class RefreshTimerRunnable implements Runnable {
    private RefreshTimerTask refreshTask;


    RefreshTimerRunnable(RefreshTimerTask refreshTimerTask) {
        this.refreshTask = refreshTimerTask;
    }


    @Override
    public final void run() {
        this.refreshTask.thread.switchAdBanner();
        // A load time of zero schedules no load task, so the next ad must be loaded here, right
        // after switching.
        if (this.refreshTask.thread.loadTime <= 0) {
            this.refreshTask.thread.loadAdBanner();
        }
        this.refreshTask.thread.setTimer();
    }
}
