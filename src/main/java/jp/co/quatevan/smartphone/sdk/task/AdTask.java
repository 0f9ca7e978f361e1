/*
 * Runs AdLogic.loadAd off the UI thread for the first QuateVanJs passed to execute; extra
 * arguments are ignored, and any exception is logged so the task always ends with null.
 */
package jp.co.quatevan.smartphone.sdk.task;

import android.os.AsyncTask;
import android.webkit.WebView;

import jp.co.quatevan.smartphone.sdk.QuateVanJs;
import jp.co.quatevan.smartphone.sdk.common.log.MLog;
import jp.co.quatevan.smartphone.sdk.logic.AdLogic;

/**
 * 広告を一度取得するためのAsyncTaskです.
 */
public class AdTask extends AsyncTask<QuateVanJs, Void, Void> {
    
    private final WebView wv;
    
    public AdTask(WebView wv) {
        this.wv = wv;
    }
    
    @Override
    protected Void doInBackground(QuateVanJs... params) {
        try {
            new AdLogic().loadAd(wv, params[0]);
        } catch (Exception e) {
            MLog.e("広告取得時にエラー", e);
        }
        return null;
    }
}
