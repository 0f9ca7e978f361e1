/*
 * Runs on the banner handler when a LoadTimerTask2 fires. It loads the ad HTML into the WebView
 * picked by bannerSwitchFlg (A when false, B when true), the view that the next refresh will show.
 * When the container is GONE, it deactivates the thread instead.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.view.View;
import android.webkit.WebView;

import net.belvevo.belvevoAdnet.client.AdWebViewClient;

final class LoadBannerRunnable implements Runnable {

    private LoadTimerTask2 loadTask;

    LoadBannerRunnable(LoadTimerTask2 loadTask) {

        this.loadTask = loadTask;
    }

    @Override
    public final void run() {

        WebView currentWebView;
        AdBannerThread currentThread = loadTask.thread;

        if (View.GONE != currentThread.owner.container.getWindowVisibility()) {
            // 表示スイッチフラグがfalseの場合
            if (!currentThread.owner.bannerSwitchFlg) {
                currentWebView = currentThread.owner.webViewA;
            } else {
                currentWebView = currentThread.owner.webViewB;
            }

            currentWebView.setWebViewClient(new AdWebViewClient(currentThread.owner.settingXml));
            String adHtml = currentThread.owner.settingXml.getAdHtml();
            // User info is filled in only when both placeholders appear; with only one, the HTML
            // is loaded as it is.
            if (adHtml.indexOf("%%age%%") != -1 && adHtml.indexOf("%%gen%%") != -1) {
                adHtml = currentThread.addUserInfo(currentThread.owner.settingXml.getAdHtml());
            }
            currentWebView.loadDataWithBaseURL("http://banner.example", adHtml, "text/html", "UTF-8", null);

        } else {
            currentThread.deactivate();
        }
    }

}
