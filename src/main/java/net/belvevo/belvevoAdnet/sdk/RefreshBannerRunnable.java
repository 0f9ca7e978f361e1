/*
 * Performs one refresh tick on the banner handler. It restores the banner thread's normal
 * priority, swaps which WebView is visible, loads the next ad when no load timer is used, and
 * reschedules. The swap shows the view the flag selected for loading and then flips the flag, so
 * the following load targets the view just hidden.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.view.View;
import android.webkit.WebView;

import net.belvevo.belvevoAdnet.client.AdWebViewClient;

final class RefreshBannerRunnable implements Runnable {

    private RefreshTimerTask2 refreshTask;

    RefreshBannerRunnable(RefreshTimerTask2 refreshTask) {

        this.refreshTask = refreshTask;
    }

    @Override
    public final void run() {

        WebView currentWebView;
        AdBannerThread currentThread = refreshTask.thread;

        // スレッドの優先度を標準に戻す
        if (currentThread.owner.bannerThread != null
                && currentThread.owner.bannerThread.getPriority() != Thread.NORM_PRIORITY) {
            currentThread.owner.bannerThread.setPriority(Thread.NORM_PRIORITY);
        }

        // 表示スイッチをオフにした状態での処理
        if (!currentThread.owner.bannerSwitchFlg) {
            // 表示を新しいWebViewに変更
            currentThread.owner.webViewA.setVisibility(View.VISIBLE);
            currentThread.owner.webViewB.setVisibility(View.GONE);

            currentThread.owner.bannerSwitchFlg = true;
            currentThread.owner.bannerSwitched = true;
        } else {
            currentThread.owner.webViewB.setVisibility(View.VISIBLE);
            currentThread.owner.webViewA.setVisibility(View.GONE);

            currentThread.owner.bannerSwitchFlg = false;
        }

        // ロードタイマーを使わない場合はここで次の広告を読み込む
        if (0 >= currentThread.loadTime) {

            if (View.GONE != currentThread.owner.container.getWindowVisibility()) {
                // 表示スイッチフラグがfalseの場合
                if (!currentThread.owner.bannerSwitchFlg) {
                    currentWebView = currentThread.owner.webViewA;
                } else {
                    currentWebView = currentThread.owner.webViewB;
                }

                currentWebView
                        .setWebViewClient(new AdWebViewClient(currentThread.owner.settingXml));
                String adHtml = currentThread.owner.settingXml.getAdHtml();
                if (adHtml.indexOf("%%age%%") != -1
                        && adHtml.indexOf("%%gen%%") != -1) {
                    adHtml = currentThread.addUserInfo(currentThread.owner.settingXml.getAdHtml());
                }
                currentWebView.loadDataWithBaseURL("http://banner.example",
                        adHtml, "text/html", "UTF-8", null);

            } else {
                // deactivate clears threadActive, so the scheduleTimers call below schedules
                // nothing.
                currentThread.deactivate();
            }
        }
        // RefreshTimerTask2 cancelled both tasks before posting this runnable, so this call starts
        // the next cycle.
        currentThread.scheduleTimers();
    }
}
