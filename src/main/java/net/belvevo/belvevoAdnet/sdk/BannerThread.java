/*
 * Background worker behind one BannerAdView. run fetches the ad settings off the UI thread, turns
 * the refresh and load times into millisecond delays, waits briefly for the window, then posts
 * InitBannerRunnable to build and load the two WebViews. After that, a daemon Timer fires
 * LoadTimerTask and RefreshTimerTask, which post back to the handler; each refresh reveals the
 * view the switch flag selected and loads the other. threadActive and the task fields are shared
 * between the worker, the timer thread and the handler thread; deactivate clears threadActive and
 * posts teardown.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

import net.belvevo.belvevoAdnet.client.AdWebViewClient;
import net.belvevo.belvevoAdnet.util.AdRequestUtil;
import net.belvevo.belvevoAdnet.view.listener.AdPictureListener;

/**
 * リフレッシュ時に使用する TimerTaskを処理するスレッド
 * 
 */
final class BannerThread extends Thread {
    private final static String logTag = "BelvevoAdnetBannerThread";

    BannerThread(BannerAdView banner) {
        this.banner = banner;
    }

    BannerAdView banner;
    private TimerTask loadTask;
    private TimerTask refreshTask;
    /**
     * Milliseconds between switches; zero or less means InitBannerRunnable creates no timer.
     */
    int refreshTime;
    /**
     * Delay in milliseconds from the start of a cycle to the early load; zero means the load
     * happens right after each switch.
     */
    int loadTime;
    Timer timer;
    boolean threadActive;


    /**
     * AdNetworkに渡す ユーザ情報（年齢、性別）付与するユーティリティ
     * 
     * @param adHtml 年齢、性別を付加する前のHTML
     * @return adHtml 年齢、性別を付加した後のHTML
     */
    private String addUserInfo(String adHtml) {
        // ユーザ情報取得
        BelvevoAdnetUserInfo userInfo = BelvevoAdnetUserInfo.getInstance(this.banner.context);
        // Placeholders are left untouched when no user info is available.
        if (userInfo != null) {
            // ユーザ情報をHTMLに付加
            adHtml =
                    adHtml.replaceAll("%%age%%", userInfo.getAgeWithString()).replaceAll("%%gen%%",
                            userInfo.getGenderWithString());
        }
        return adHtml;
    }

    /**
     * WebViewの設定を行うユーティリティ
     */
    private void configureSettings(WebSettings webSettings) {
        // Builds the path from the app's package name, so each app gets its own WebView database
        // folder.
        webSettings.setDatabasePath("data/data/" + this.banner.context.getApplicationContext().getPackageName()
                + "/database");
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
    }

    /**
     * 広告枠を作成する
     * 
     * @param webView 作成済みの WebView
     */
    void initAdBanner(WebView webView) {
        // JavaScriptを有効にする。
        webView.getSettings().setJavaScriptEnabled(true);
        // スクロールバーをオーバーレイ表示にする
        webView.setVerticalScrollbarOverlay(true);
        // ピクチャリスナーを設定する
        webView.setPictureListener(new AdPictureListener());
        // 初期はWebViewを不可視にする。
        webView.setVisibility(View.GONE);
        // WebView背景設定
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();
        this.configureSettings(webSettings);

        // BannerView上の親 ViewGroupに WebViewを登録する
        if (this.banner.container != null) {
            // Without a container the WebView is configured but never added to the screen.
            this.banner.container.addView(webView);
        }
    }


    /**
     * 自分のContextが画面描画中になる（選択された状態になる）まで待つ
     */
    private void waitVisibilityChanged() {
        // /ウインドウが可視になるまで0.1秒ごと、最大 0.5秒待つ
        for (int retry = 0; retry < 5; retry++) {
            // Sleeps before the first check, so even an already visible window costs at least 100
            // ms; an interrupt ends the wait early.
            try {
                Thread.sleep(100);
                if (View.GONE != this.banner.container.getWindowVisibility()) {
                    break;
                }
            }
            catch (Exception e) {
                // /例外発生時は待機を終了する
                break;
            }
        }
    }

    /**
     * 広告枠を削除するユーティリティ
     */
    static void deleteAdBanner(WebView webView) {
        // /Webviewのクリアを行う。
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        // Blanking the content first stops any running ad page before the view is hidden.
        webView.clearFocus();
        webView.setVisibility(View.GONE);
    }

    /**
     * WebViewを生成する
     */
    void createWebViews() {
        // 2つWebViewを生成する。
        this.banner.webViewFirst = new WebView(this.banner.context);
        this.banner.webViewSecond = new WebView(this.banner.context);
    }

    /**
     * 広告の表示を行う。
     */
    void loadAdBanner() {
        // A window that is still GONE after run's short wait ends the banner here instead of
        // loading.
        if (View.GONE == this.banner.container.getWindowVisibility()) {
            deactivate();
        }
        else {
            // /スウィッチフラグにより WebViewを切り替え。
            WebView selected = (this.banner.bannerSwitchFlg == false) ? this.banner.webViewFirst : this.banner.webViewSecond;
            // WebViewクライアントを設定する
            selected.setWebViewClient(new AdWebViewClient(this.banner.settingXml));
            // 広告を表示する
            String adHtml = this.banner.settingXml.getAdHtml();
            // User info is added only when both placeholders appear; with just one of them the
            // HTML is loaded as is.
            if (adHtml.indexOf("%%age%%") != -1 && adHtml.indexOf("%%gen%%") != -1) {
                adHtml = this.addUserInfo(this.banner.settingXml.getAdHtml());
            }
            // The fixed base URL gives the ad HTML an origin for its relative links and scripts.
            selected.loadDataWithBaseURL("http://fluct.jp", adHtml, "text/html", "UTF-8", null);
        }
    }


    /**
     * ロードタイマーとリフレッシュタイマーを開始する
     */
    final void setTimer() {
        // After deactivate no new tasks are scheduled, so a refresh that is already posted ends
        // the cycle.
        if (this.threadActive) {
            // Example: with refreshTime 30000 and loadTime 25000, the next ad loads at 25 s and is
            // shown at 30 s.
            if (this.loadTime > 0) {
                this.loadTask = new LoadTimerTask(this);
                this.timer.schedule(this.loadTask, this.loadTime);
            }
            this.refreshTask = new RefreshTimerTask(this);
            this.timer.schedule(this.refreshTask, this.refreshTime);
        }
    }


    /**
     * ロードタイマーを設定する
     */
    private void scheduleLoadTimer() {
        this.loadTask = new LoadTimerTask(this);
        this.timer.schedule(this.loadTask, this.loadTime);
    }


    /**
     * リフレッシュタイマーを設定する
     */
    private void scheduleRefreshTimer() {
        this.refreshTask = new RefreshTimerTask(this);
        this.timer.schedule(this.refreshTask, this.refreshTime);
    }

    /**
     * 広告切り替え
     */
    void switchAdBanner() {
        // 優先度を標準に戻す
        if (this.banner.bannerThread != null && this.banner.bannerThread.getPriority() != Thread.NORM_PRIORITY) {
            // Lowers the raised start priority once the ad is running and switching.
            this.banner.bannerThread.setPriority(Thread.NORM_PRIORITY);
        }

        // スウィッチフラグにより WebViewを切り替え。
        if (this.banner.bannerSwitchFlg == false) {
            // With the flag false, the view that loadAdBanner last filled is webViewFirst, so it
            // is shown and the flag moves the next load to webViewSecond.
            this.banner.webViewFirst.setVisibility(View.VISIBLE);
            this.banner.webViewSecond.setVisibility(View.GONE);
            this.banner.bannerSwitchFlg = true;
            this.banner.bannerSwitched = true;
        }
        else {
            this.banner.webViewSecond.setVisibility(View.VISIBLE);
            this.banner.webViewFirst.setVisibility(View.GONE);
            this.banner.bannerSwitchFlg = false;
        }
    }


    /**
     * ロードタイマー/リフレッシュタイマーをキャンセルする。
     */
    final void cancelTimers() {
        // Nulling the fields after cancel keeps a repeated call harmless.
        if (this.loadTask != null) {
            this.loadTask.cancel();
            this.loadTask = null;
        }
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }
    }

    /**
     * スレッド終了処理
     */
    public final void deactivate() {
        // Clearing threadActive first stops setTimer and InitBannerRunnable from scheduling or
        // showing anything more.
        this.threadActive = false;
        this.cancelTimers();

        // /Webviewのクリアを行う。
        BannerAdView.handler.post(new BannerDestroyRunnable(this));
    }


    /**
     * アクティビティのVisibility変更通知
     */
    public final boolean setVisibility(int visibility) {
        boolean ret = false;
        // Returns false until InitBannerRunnable has created both WebViews.
        if ((this.banner.webViewFirst != null) && (this.banner.webViewSecond != null)) {
            ret = true;
            this.banner.webViewSecond.setVisibility(visibility);
            this.banner.webViewFirst.setVisibility(visibility);

            // VISIBLE restarts the cycle from full delays, INVISIBLE only pauses the timers, and
            // GONE ends the thread and frees the views.
            switch (visibility) {
                case View.VISIBLE:
                    this.cancelTimers();
                    this.setTimer();
                    // 表示させている広告とは違う広告を隠す
                    // The first view is shown until the first switch, and after each switch that
                    // sets the flag to true.
                    if (this.banner.bannerSwitchFlg || !this.banner.bannerSwitched) {
                        this.banner.webViewSecond.setVisibility(View.GONE);
                    }
                    else {
                        this.banner.webViewFirst.setVisibility(View.GONE);
                    }
                    break;

                case View.INVISIBLE:
                    this.cancelTimers();
                    break;

                case View.GONE:
                    this.deactivate();
                    break;
            }
        }

        return ret;
    }

    /**
     * Thread が処理を開始する
     */
    @Override
    public final void run() {
        // スレッド利用中に設定
        this.threadActive = true;

        // Runs before the settings request, on this worker thread.
        AdRequestUtil.prepare(this.banner.context, this.banner.container);

        // AdSettinのURLを組み立て
        this.banner.settingUrl = AdRequestUtil.buildSettingUrl(this.banner.context, this.banner.mediaId);

        // AdSetting初期化
        this.banner.settingXml = BannerAdView.getXmlSettings(this.banner.settingUrl);

        // XmlSettingの準備が終わっている場合
        if (this.banner.settingXml != null) {
            // AdNetworkの指定が存在する場合
            if (this.banner.settingXml.getAdHtml() != null && !this.banner.settingXml.getAdHtml().equals("")) {
                // リフレッシュ時間設定
                this.refreshTime = this.banner.settingXml.getRefreshTime() * 1000;
                // ロード時間設定: ロード時間はリフレッシュ時間からから差し引かれる
                this.loadTime = this.banner.settingXml.getLoadTime();
                // Example: getRefreshTime 30 gives 30000 ms; getLoadTime 5000 gives 30000 - 5000 =
                // 25000 ms, while 0 is kept, which means no early load.
                if (this.loadTime != 0) {
                    this.loadTime = this.refreshTime - this.loadTime; // 負の時刻は即時実行
                }
                
                // ウィンドウが不可視の場合、可視になるまで待つ
                if (View.GONE == this.banner.container.getWindowVisibility()) {
                    // Waits at most about 0.5 s; loadAdBanner checks the window again and
                    // deactivates if it is still GONE.
                    this.waitVisibilityChanged();
                }

                // WebView creation and loading are handed to the handler's thread; this worker
                // thread then ends.
                BannerAdView.handler.post(new InitBannerRunnable(this));
            }
            else {
                // AdNetworkの指定が無い場合終了
                this.deactivate();
            }
        }
        else {
            this.deactivate();
        }
    }
}
