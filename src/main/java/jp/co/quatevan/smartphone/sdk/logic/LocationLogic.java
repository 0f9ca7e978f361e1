/*
 * Asks for GPS updates on the main thread and keeps only the first fix. onLocationChanged stores
 * that fix in the layout's mad and stops listening. A 30-second timer on the main looper does the
 * same stop and sets beTimeout if no fix arrives first. removeUpdate is the single stop path for
 * both cases.
 */
package jp.co.quatevan.smartphone.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import jp.co.quatevan.smartphone.sdk.QuateVanLayout;
import jp.co.quatevan.smartphone.sdk.common.log.MLog;

/**
 * GPSから位置情報を一度取得し、広告リクエストに渡します.
 */
public class LocationLogic implements LocationListener {
    
    /** 位置情報を待つ時間(ミリ秒) */
    static final long TIMEOUT = 30 * 1000;
    
    /** 時間内に位置情報を取得できなかった場合にtrue */
    public boolean beTimeout = false;
    
    private final QuateVanLayout layout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            MLog.d("location timeout.");
            beTimeout = true;
            removeUpdate();
        }
    };
    
    public LocationLogic(QuateVanLayout layout) {
        this.layout = layout;
    }
    
    /**
     * GPSの位置情報の更新を要求します.
     */
    public void requestUpdate(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            // A minimum time and distance of 0 deliver the first fix as soon as GPS has one.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            // Clearing the timer first keeps only one pending timeout even when requestUpdate is
            // called again.
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, TIMEOUT);
        } catch (RuntimeException e) {
            MLog.w("位置情報を要求できません: " + e);
        }
    }
    
    /**
     * 位置情報の更新を終了します.
     */
    public void removeUpdate() {
        handler.removeCallbacks(timeout);
        // locationManager is null until requestUpdate has run, so an earlier call only cancels the
        // timer.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }
    
    @Override
    public void onLocationChanged(Location location) {
        MLog.d("location=" + location);
        layout.mad.location = location;
        removeUpdate();
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    
    @Override
    public void onProviderEnabled(String provider) {
    }
    
    @Override
    public void onProviderDisabled(String provider) {
    }
}
