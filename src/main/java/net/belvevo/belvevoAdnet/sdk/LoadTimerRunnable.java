/*
 * Posted by LoadTimerTask so that the scheduled ad load runs on the handler's thread instead of
 * the timer thread.
 */
package net.belvevo.belvevoAdnet.sdk;

final class LoadTimerRunnable implements Runnable {
    private LoadTimerTask loadTask;


    LoadTimerRunnable(LoadTimerTask loadTimerTask) {
        this.loadTask = loadTimerTask;
    }


    @Override
    public final void run() {
        this.loadTask.thread.loadAdBanner();
    }
}
