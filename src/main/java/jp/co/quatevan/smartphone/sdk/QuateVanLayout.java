/*
 * Hosts one ad WebView inside a RelativeLayout and decides when ads load based on the window's
 * visibility. init must run first: it keeps the activity weakly, passes it to EnvUtil,
 * SettingsUtil and SubscriberIdUtil, obtains the QuateVanJs object and adds the WebView. Until
 * init runs, visibility changes only log. When the window becomes visible, SettingsApiTask fetches
 * settings in the background if they are not loaded yet, and its completion starts location
 * updates and resets the schedule; with settings already loaded, both start directly. When the
 * window is hidden, the schedule is cancelled and location updates stop. apiSettings, future and
 * isScheduled are shared by the UI thread, the scheduler thread and the settings task.
 */
package jp.co.quatevan.smartphone.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.co.quatevan.smartphone.sdk.common.log.MLog;
import jp.co.quatevan.smartphone.sdk.common.utils.EnvUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.SubscriberIdUtil;
import jp.co.quatevan.smartphone.sdk.entity.Settings;
import jp.co.quatevan.smartphone.sdk.logic.AdLogic;
import jp.co.quatevan.smartphone.sdk.logic.LocationLogic;
import jp.co.quatevan.smartphone.sdk.logic.SettingsApiLogic;
import jp.co.quatevan.smartphone.sdk.task.AdTask;

/**
 * 広告レイアウトViewを提供するcostomViewです.
 */
public class QuateVanLayout extends RelativeLayout {
    
    /**
     * Tag that initWebView puts on the ad WebView.
     */
    public static final String TAG_WEBVIEW = "quatevan.webview";
    
    /** activity */
    private WeakReference<Activity> activityRef;
    
    /** settings entity */
    Settings apiSettings;
    
    /** ad-logic */
    AdLogic adLogic;
    
    /** location-logic */
    LocationLogic locationLogic;

    /** WebView */
    private WebView wv;
    
    /**
     * Keeps the first width onMeasure is offered, replaced on later passes only while it is still
     * zero or less.
     */
    private int widthSize;
    /**
     * A positive value caps the measured width, and 0 means no cap; init also passes it to
     * QuateVanJs.getInstance, so set it before init for it to reach there.
     */
    public int maxWidth = 0;
    /**
     * Only logged in onMeasure and passed to QuateVanJs.getInstance in init; no height cap is
     * applied here.
     */
    int maxHeight = 0;
    
    /**
     * Set only at the end of a successful init; onWindowVisibilityChanged and reload return early
     * while it is false.
     */
    boolean initialized = false;
    boolean permissionLocDisabled = false;
    
    /**
     * Supplies spotId for the settings request, receives the background color once settings load,
     * is passed to every ad load, and its haveLocation() decides whether location is requested.
     */
    public QuateVanJs mad;
    
    /**
     * isScheduled is true only while an ad-load task from loaded settings is scheduled. future
     * holds the latest task of either kind. The one-thread scheduler runs its tasks one at a time;
     * its thread ends when no task is left, as once the layout is hidden, and starts again with the
     * next task.
     */
    Boolean isScheduled = false;
    ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    {
        scheduler.setKeepAliveTime(1, TimeUnit.SECONDS);
        scheduler.allowCoreThreadTimeOut(true);
    }
    /**
     * Cancelled by each startSchedule before it is replaced, so at most one scheduled task stays
     * live through this field.
     */
    ScheduledFuture future;
    
    /**
     * Each constructor only creates the AdLogic; the WebView and mad come from init, so the layout
     * stays inert until init is called.
     */
    public QuateVanLayout(Context context) {
        super(context);
        adLogic = new AdLogic();
    }

    public QuateVanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        adLogic = new AdLogic();
    }

    public QuateVanLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adLogic = new AdLogic();
    }

    /**
     * 初期化を行います.
     * 
     * @param activity Application起動中のActivity
     */
    public void init(Activity activity) {
        MLog.d("### QuateVanLayout init start");
        
        // Returning here leaves initialized false, so later visibility events and reload do
        // nothing.
        if (activity == null) {
            MLog.e("Activityがnullのため初期化を中断します");
            return;
        }

        // Held weakly so the layout does not keep the activity alive; requestUpdate checks get()
        // for null before using it.
        activityRef = new WeakReference<>(activity);
        EnvUtil.setEnv(activity);
        SettingsUtil.load(activity);
        SubscriberIdUtil.remove(activity);
        
        // maxHeight and maxWidth are read at this moment, so later changes do not reach this call.
        mad = QuateVanJs.getInstance(activity, maxHeight, maxWidth);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setFocusable(false);
        
        initWebView(activity);
        // Set last, after wv exists, because reload and the ad-loading task both use wv.
        initialized = true;
    }
    
    /**
     * WebViewを初期化します.
     * 
     * @param activity Application起動中のActivity
     */
    @SuppressWarnings("deprecation")
    void initWebView(Activity activity) {
        MLog.d("### QuateVanLayout initWebView start");
        
        wv = new WebView(activity);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setTag(TAG_WEBVIEW);
        wv.setFocusable(false);
        
        // Added as a child, so the WebView is measured within the width cap applied in onMeasure.
        addView(wv);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        MLog.d("### QuateVanLayout onInterceptTouchEvent start");
        // Returning false never intercepts, so every touch reaches the WebView child.
        return false;
    }

    @SuppressWarnings("unused")
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MLog.d("### QuateVanLayout onMeasure start");
        
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        // For example, with maxWidth 320 and 480 offered, the spec becomes AT_MOST 320; with 300
        // offered, or with maxWidth 0, the spec passes through unchanged.
        if (0 < this.maxWidth && this.maxWidth < wSize) {
        	widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxWidth,
        			MeasureSpec.AT_MOST);
        }
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        MLog.d("width=" + wSize + " height=" + hSize + " maxWidth=" + this.maxWidth + " maxHeight=" + this.maxHeight);
        if (this.widthSize <= 0) {
        	this.widthSize = wSize;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        MLog.d("### QuateVanLayout onWindowVisibilityChanged start");
        
        super.onWindowVisibilityChanged(visibility);

        if (!initialized) {
            MLog.w("初期化されていません");
            return;
        }
        
        String visibilityStr = "VISIBLE";
        if (visibility != VISIBLE) {
            visibilityStr = "NOT VISIBLE";
        }
        MLog.d("onWindowVisibilityChanged :" + visibilityStr);
        
        // Hidden or gone: stop the ad schedule and location updates; showing the window again
        // restarts them.
        if (visibility != View.VISIBLE) {
            cancelSchedule();
            removeUpdate();
            return;
        }
        
        // Without loaded settings, the fetch's onPostExecute starts location and the schedule
        // later; with loaded settings, both start now.
        if (apiSettings == null || apiSettings.isLoaded() == false) {
            new SettingsApiTask().execute(mad.spotId);
        } else {
            requestUpdate();
            startSchedule();
        }
        MLog.d("### QuateVanLayout onWindowVisibilityChanged end");
    }
    
    /**
     * When no rotation is marked, future is cancelled at once, which may be a pending settings
     * retry. When a rotation is marked, the cancel is queued on the single scheduler thread, so it
     * runs after any ad load already running there. isScheduled is cleared immediately, so a
     * following startSchedule can schedule again.
     */
    void cancelSchedule() {
        MLog.d("### QuateVanLayout cancelSchedule start");
        
        synchronized (this.isScheduled) {
            if (!this.isScheduled) {
                if (this.future != null) {
                    this.future.cancel(true);
                    MLog.d("@@@ scheduler canceled.");
                }
            } else {
                // The rotation of now, not one that a startSchedule sets before the cancel runs.
                final ScheduledFuture rotation = this.future;
                this.scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (rotation == null) {
                            MLog.d("future is null.");
                            return;
                        }
                        rotation.cancel(true);
                        MLog.d("@@@ scheduler canceled.");
                    }
                }, 0, TimeUnit.SECONDS);
                this.isScheduled = false;
            }
        }
    }

    /**
     * Returns at once while a rotation is marked. Without loaded settings, it schedules a settings
     * fetch in 10 seconds and leaves isScheduled false, so the next call replaces that fetch. With
     * settings loaded, it starts ad loading with the first run immediate.
     */
    void startSchedule() {
        MLog.d("### QuateVanLayout startSchedule start");
        
        synchronized (this.isScheduled) {
            if (this.isScheduled) {
                MLog.d("@@@ already scheduled.");
                return;
            }
            if (this.apiSettings == null || this.apiSettings.isLoaded() == false) {
                Runnable command = new Runnable() {
                    @Override
                    public void run() {
                        new SettingsApiTask().execute(QuateVanLayout.this.mad.spotId);
                    }
                };
                if (this.future != null) {
                    MLog.d("@@@ old scheduler canceled, before start schedule.");
                    this.future.cancel(true);
                }
                this.future = this.scheduler.schedule(command, 10, TimeUnit.SECONDS);
            } else {
                Runnable command = new Runnable() {
                    @Override
                    public void run() {
                        // Catching here keeps a fixed-rate schedule alive, since an exception
                        // thrown from the task would suppress all later runs.
                        try {
                            QuateVanLayout.this.adLogic.loadAd(QuateVanLayout.this.wv, QuateVanLayout.this.mad);
                        } catch (Exception e) {
                            MLog.e("広告取得時にエラー");
                            MLog.d(" stacktrace", e);
                        }
                    }
                    
                };
                if (this.future != null) {
                    MLog.d("@@@ old scheduler canceled, before start schedule.");
                    this.future.cancel(true);
                }

                // For example, an interval of 0 loads one ad now and stops there; an interval of
                // 30 loads one now and another every 30 seconds.
                int interval = this.apiSettings.rotationInterval;
                if (interval <= 0) {
                    MLog.d("ad loaded only once.");
                    this.future = this.scheduler.schedule(command, 0, TimeUnit.SECONDS);
                } else {
                    MLog.d("ad loaded every " + interval + "sec.");
                    this.future = this.scheduler.scheduleAtFixedRate(command, 0, interval, TimeUnit.SECONDS);
                }
                // Marked only for the ad-loading branch, so a visible layout starts no second
                // rotation until cancelSchedule clears the mark.
                this.isScheduled = true;
                MLog.d("@@@ start schedule. interval=" + interval + "s");
            }
        }
    }

    /**
     * 位置情報の取得を終了します.
     */
    void removeUpdate() {
        MLog.d("### QuateVanLayout removeUpdate start");
        
        // Location updates were only requested under gpsFlag, so only then is there anything to
        // stop.
        if (this.apiSettings != null && this.apiSettings.gpsFlag) {
            if (this.locationLogic != null) {
                this.locationLogic.removeUpdate();
            }
        }
    }
    
    /**
     * 位置情報を取得します.
     * 
     * また、2度目以降でAPIから位置情報を取得できていればGPS情報の取得を行わないようにします.
     */
    void requestUpdate() {
        MLog.d("### QuateVanLayout requestUpdate start");
        
        // Asks for location only when mad has none and gpsFlag is on; LocationLogic is created
        // once and reused, and once its beTimeout is set, no further request is made.
        if (this.mad == null || !this.mad.haveLocation()) {
            if (this.apiSettings != null && this.apiSettings.gpsFlag) {
                if (this.locationLogic == null) {
                    this.locationLogic = new LocationLogic(this);
                }else if(this.locationLogic.beTimeout){
                    return;
                }
                // The activity may have been collected, in which case no request is made.
                Activity activity = this.activityRef.get();
                if (activity == null) return;
                this.locationLogic.requestUpdate(activity);
            }
        }
    }
    
    /**
     * 広告の更新を行います.
     */
    public void reload() {
        MLog.d("### QuateVanLayout reload start");
        if (!initialized) {
            MLog.w("初期化されていません");
            return;
        }
        // Needs init and loaded settings; it runs a single AdTask on the WebView and does not
        // touch the rotation schedule.
        if (this.apiSettings == null || !this.apiSettings.isLoaded()) {
            MLog.d("設定情報が取得できていないため終了します");
            return;
        }
        new AdTask(wv).execute(mad);
    }

    /**
     * 設定を取得するためのAsyncTaskです.
     */
    class SettingsApiTask extends AsyncTask<String, Integer, Void> {
        SettingsApiLogic logic = new SettingsApiLogic();
        
        @Override
        protected Void doInBackground(String... params) {
            // Runs on a background thread. When apiSettings is null, it is first filled from
            // stored values only so isLoaded can be checked; otherwise the result of loadSettings
            // replaces apiSettings, and its background color is copied to mad.
            MLog.d("### SettingsApiTask doInBackground start");
            
            if (apiSettings == null) {
                apiSettings = new Settings();
            }
            
            if (!apiSettings.isLoaded()) {
                String spotId = params[0];
                apiSettings = logic.loadSettings(activityRef.get(), spotId);
                mad.color = apiSettings.backgroundColor;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            MLog.d("### SettingsApiTask onPostExecute start");
            
            // Runs on the UI thread. The cancel comes before the start so that a marked rotation
            // does not make startSchedule return early; the new schedule then rotates ads if
            // settings loaded, or retries the fetch in 10 seconds if they did not.
            requestUpdate();
            cancelSchedule();
            startSchedule();
        }
    }
}
