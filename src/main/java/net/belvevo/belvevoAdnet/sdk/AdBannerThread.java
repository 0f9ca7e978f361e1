/*
 * Fetches a banner's settings on a background thread, then drives a two-WebView rotation through
 * timer tasks and runnables posted to BannerAdView16.handler. run() sets threadActive, builds the
 * settings URL and loads the settings. It then converts the refresh and load times to milliseconds
 * and posts StartBannerRunnable. From then on, each RefreshTimerTask2 firing cancels the pending
 * tasks and posts a runnable that swaps the visible WebView and calls scheduleTimers again, so the
 * timer runs as a chain of one-shot tasks. The owner's webViewA, webViewB, bannerSwitchFlg and
 * bannerSwitched are shared with those runnables, and deactivate() ends the chain because
 * scheduleTimers does nothing once threadActive is false.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import net.belvevo.belvevoAdnet.client.AdWebViewClient;
import net.belvevo.belvevoAdnet.util.AdRequestUtil;
import net.belvevo.belvevoAdnet.view.listener.AdPictureListener;

import java.util.Timer;
import java.util.TimerTask;

final class AdBannerThread extends Thread {
    private static final String TAG = "ZucksAdnetBanner16Thread";
    /**
     * Milliseconds per wait in waitVisibilityChanged; five waits give at most about 500 ms in
     * total.
     */
    private static final int RETRY_LOAD_AD_WAITTIME = 100;

    /**
     * Created as a daemon timer by StartBannerRunnable, and only when refreshTime is positive.
     */
    Timer timer;
    private TimerTask loadTask;
    private TimerTask refreshTask;

    /**
     * Delay in milliseconds before the next ad is loaded into the hidden WebView; 0 means no load
     * timer is scheduled and RefreshBannerRunnable loads the next ad itself.
     */
    int loadTime;
    /**
     * Refresh period in milliseconds, taken from the setting's seconds times 1000.
     */
    int refreshTime;

    /**
     * Set by run() and cleared by deactivate(); scheduleTimers and StartBannerRunnable check it,
     * so once it is false no further tasks are scheduled.
     */
    boolean threadActive;

    BannerAdView16 owner;

    AdBannerThread(BannerAdView16 parent) {

        this.owner = parent;
    }

    /**
     * Substitutes the user's age and gender strings for the %%age%% and %%gen%% placeholders, and
     * returns the input unchanged when no user info instance is available. The callers in this
     * package call it only when both placeholders are present.
     */
    String addUserInfo(String adHtml) {

        String retHtml = adHtml;

        // ユーザー情報取得
        BelvevoAdnetUserInfo pUserInfo = BelvevoAdnetUserInfo.getInstance(owner.context);

        // ユーザー情報設定
        if (pUserInfo != null) {
            retHtml = retHtml.replaceAll("%%age%%", pUserInfo.getAgeWithString());
            retHtml = retHtml.replaceAll("%%gen%%", pUserInfo.getGenderWithString());
        }

        return retHtml;
    }

    /**
     * WebViewを初期化
     *
     * @param webView WebView
     */
    void initAdBanner(WebView webView) {

        // Ad HTML may run scripts. The view starts GONE and transparent until a switch or
        // StartBannerRunnable makes it visible, and it is added to the container only if one
        // exists.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setPictureListener(new AdPictureListener());
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (null != owner.container) {
            owner.container.addView(webView);
        }

    }

    /**
     * Polls the container's window visibility every 100 ms. It returns as soon as the visibility
     * is not GONE, after five GONE checks (about 500 ms), or on any exception such as an
     * interrupt.
     */
    private void waitVisibilityChanged() {

        int retryCount = 0;
        do {
            try {
                // visibilityがGONEのままの場合でも待ってみる
                Thread.sleep(RETRY_LOAD_AD_WAITTIME);
                if (View.GONE == owner.container.getWindowVisibility()) {
                    retryCount++;
                } else {
                    // 復活したので待ちルーチンから抜ける
                    break;
                }
            } catch (Exception exception) {
                break;
            }

        } while (5 > retryCount);
    }

    /**
     * WebViewの内容を消去して非表示にする
     *
     * @param  webView WebView
     */
    static void deleteAdBanner(WebView webView) {

        // An empty document replaces the ad content before the view loses focus and is hidden.
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        webView.clearFocus();
        webView.setVisibility(View.GONE);

    }

    private void createWebViews() {

        // 新しくバナーを作成して開始
        owner.webViewA = new WebView(owner.context);
        owner.webViewB = new WebView(owner.context);

    }

    private void loadAdBanner() {

        WebView currentWebView;

        if (View.GONE != owner.container.getWindowVisibility()) {
            // 表示スイッチフラグがfalseの場合
            if (!owner.bannerSwitchFlg) {
                currentWebView = owner.webViewA;
            } else {
                currentWebView = owner.webViewB;
            }

            currentWebView.setWebViewClient(new AdWebViewClient(owner.settingXml));
            String adHtml = owner.settingXml.getAdHtml();
            if (adHtml.indexOf("%%age%%") != -1 && adHtml.indexOf("%%gen%%") != -1) {
                adHtml = addUserInfo(owner.settingXml.getAdHtml());
            }
            currentWebView.loadDataWithBaseURL("http://banner.example", adHtml, "text/html", "UTF-8", null);

        } else {
            deactivate();
        }

    }

    /**
     * The load timer is skipped when loadTime is 0 or less, which leaves RefreshBannerRunnable to
     * load the next ad. The refresh timer is scheduled on every call made while the thread is
     * active.
     */
    final void scheduleTimers() {

        if (threadActive) {
            if (0 < loadTime) {
                scheduleLoadTimer();
            }
            scheduleRefreshTimer();
        }
    }

    private void scheduleLoadTimer() {

        loadTask = new LoadTimerTask2(this);
        timer.schedule(loadTask, loadTime);
    }

    private void scheduleRefreshTimer() {

        refreshTask = new RefreshTimerTask2(this);
        timer.schedule(refreshTask, refreshTime);
    }

    /**
     * Viewを切り替え、表示スイッチフラグを反転
     */
    private void switchAdBanner() {

        // スレッドの優先度を標準に戻す
        if (owner.bannerThread != null) {
            if (Thread.NORM_PRIORITY != owner.bannerThread.getPriority()) {
                owner.bannerThread.setPriority(Thread.NORM_PRIORITY);
            }
        }

        // 表示スイッチをオフにした状態での処理
        if (!owner.bannerSwitchFlg) {
            // 表示を新しいWebViewに変更
            owner.webViewA.setVisibility(View.VISIBLE);
            owner.webViewB.setVisibility(View.GONE);

            // 表示スイッチフラグを反転
            owner.bannerSwitchFlg = true;
            owner.bannerSwitched = true;

        } else {
            // 表示を新しいWebViewに変更
            owner.webViewB.setVisibility(View.VISIBLE);
            owner.webViewA.setVisibility(View.GONE);

            // 表示スイッチフラグを反転
            owner.bannerSwitchFlg = false;
        }

    }

    /**
     * TimerTask.cancel only stops each task from running; the Timer itself stays usable for the
     * next scheduleTimers. Nulling the fields makes a repeated call do nothing.
     */
    final void cancelTimers() {

        // 既存のロードタイマーをキャンセル
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        // 既存のリフレッシュタイマーをキャンセル
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

    }

    /**
     * スレッドを非動作状態にする
     */
    public final void deactivate() {

        // Clearing the flag first stops a refresh runnable that is already queued from scheduling
        // another cycle. The WebView teardown is posted to the handler rather than done on the
        // calling thread.
        threadActive = false;

        cancelTimers();

        BannerAdView16.handler.post(new ClearBannerRunnable(this));
    }

    /**
     * バナーの表示状態を変更
     *
     * @param  visibility 表示ステータス
     */
    public final boolean setBannerVisibility(int visibility) {

        // Returns false and changes nothing when either WebView is missing, for example before
        // StartBannerRunnable has run or after ClearBannerRunnable.
        boolean bResult = false;

        if ((owner.webViewA != null) && (owner.webViewB != null)) {

            // いったんWebViewの表示状態を設定してから画面から消す処理を入れる
            owner.webViewB.setVisibility(visibility);
            owner.webViewA.setVisibility(visibility);

            switch (visibility) {
                case View.VISIBLE:
                    // Cancelling first keeps a second pair of tasks from being scheduled on top of
                    // pending ones, so the cycle restarts with the full loadTime and refreshTime
                    // delays.
                    cancelTimers();
                    scheduleTimers();

                    // 表示を有効にするけれど
                    if (owner.bannerSwitchFlg || !owner.bannerSwitched) {
                        // A is shown until the first switch, and after each switch that sets the
                        // flag to true, so webViewB is hidden
                        owner.webViewB.setVisibility(View.GONE);
                    } else {
                        // after a switch that sets the flag to false, B is shown
                        owner.webViewA.setVisibility(View.GONE);
                    }
                    break;

                case View.GONE:
                    // 表示を無効にする場合は広告バナーを破棄する
                    deactivate();
                    break;

                // INVISIBLE only pauses: the WebViews and settings are kept, so a later VISIBLE
                // can resume the timers.
                case View.INVISIBLE:
                    // タイマーを止める
                    cancelTimers();
                    break;
                default:
                    break;
            }

            bResult = true;
        }

        return bResult;
    }

    @Override
    public final void run() {

        // Set first so that scheduleTimers, called later from StartBannerRunnable, is allowed to
        // schedule.
        threadActive = true;

        AdRequestUtil.prepare(owner.context, owner.container);

        // 設定URL処理
        owner.settingUrl = AdRequestUtil.buildSettingUrl(owner.context, owner.settingId);
        owner.settingXml = BannerAdView16.getXmlSettings(owner.settingUrl);
        // 設定ファイル取得できているかチェック
        if (null != owner.settingXml) {

            // A missing or empty ad HTML ends the thread through deactivate, as does a null
            // settings result.
            if ((owner.settingXml.getAdHtml() != null) && !owner.settingXml.getAdHtml().equals("")) {
                // リフレッシュ時間を求める
                // 通知設定は秒だけれど計算は整数で保持するためにミリ秒で処理を行う
                refreshTime = owner.settingXml.getRefreshTime() * 1000;
                // ロード時間を求める
                loadTime = owner.settingXml.getLoadTime();
                if (0 != loadTime) {
                    // The load fires this long before the refresh: with 30 seconds of refresh
                    // (30000 ms) and a load time of 5000, loadTime becomes 25000, so the next ad
                    // loads into the hidden view 5000 ms before the refresh swaps it in.
                    loadTime = refreshTime - loadTime;
                }

                // コンテナの表示がまだGONEの場合は、しばし待機してから次に進む
                if (View.GONE == owner.container.getWindowVisibility()) {
                    // Gives the container up to about 500 ms to become shown, because
                    // StartBannerRunnable deactivates the thread when the container is still GONE.
                    waitVisibilityChanged();
                }
                // WebView creation and loading happen on the handler's thread, not on this
                // background thread.
                BannerAdView16.handler.post(new StartBannerRunnable(this));
            } else {
                deactivate();
            }
        } else {
            deactivate();
        }
    }

}
