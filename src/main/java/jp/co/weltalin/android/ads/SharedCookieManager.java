/*
 * Collects the other installed apps in the same package namespace that share this app's signing
 * certificate and hold the shared-cookie permission. It hands that list to SharedCookieClient by
 * starting it as an activity with the SYNC action. A static state flag plus a start time keeps
 * runs from overlapping: getInfo checks isRunning, marks the run started before doing the work,
 * and calls reset on every path where no activity gets launched. A run older than one hour counts
 * as finished, so a flag left set cannot block syncing forever. All members are static, so the
 * guard is shared across the whole process.
 */
package jp.co.weltalin.android.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Shared cookie (XY共通Cookie) manager class for getting info.
 * @hide
 */
public class SharedCookieManager {

  /**
   * Only 0 and 1 are used. startTime is set together with state 1 in markStarted, so it is never
   * null when isRunning reads it.
   */
  private static int state = 0; // 0:Not Run, 1:Running
  private static Date startTime = null;
  
  /** XY共通Cookie初期化. */
  public static void reset() {
    state = 0;
  }
  /** XY共通Cookie利用開始. */
  public static void markStarted() {
    state = 1;
    startTime = new Date();
  }
  /** XY共通Cookie実行中判断. */
  public static boolean isRunning() {
    if (state == 0) {
      return false;
    }
    // A run started more than 60 minutes ago no longer counts as running
    Calendar rerunAfter = Calendar.getInstance();
    rerunAfter.setTime(startTime);
    rerunAfter.add(Calendar.HOUR, 1);  // Rerun condition for over sixty minutes
    // Example: a run started 61 minutes ago has start plus one hour one minute in the past, so
    // this returns false and a new run may begin even though reset was never called.
    if(rerunAfter.getTime().getTime() < new Date().getTime()){
      AdsLogger.log(Log.DEBUG, "[SCManager] Re-run: over time from a previous run");
      return false;
    }
    return true;
  }
  
  /**
   * XY共通Cookie取得.
   * @param context アプリのコンテキスト.
   */
  public static synchronized void getInfo(Context context) {
    AdsLogger.log(Log.DEBUG, "[SCManager] getInfo START");
    // Check if the shared cookie sync is already running
    if(isRunning()){
      AdsLogger.log(Log.DEBUG, "[SCManager] getInfo END (Already running)");
      return;
    }
    // Check if this app holds the shared cookie permission
    if (context.checkCallingOrSelfPermission("jp.co.weltalin.android.ads.ADS_SHARED_COOKIE")
        == PackageManager.PERMISSION_DENIED) {
      AdsLogger.log(Log.DEBUG, "[SCManager] getInfo END (no permission)");
      return;
    }

    // Set flag here to avoid multiple run
    markStarted();
    
    long start = System.currentTimeMillis();
    // Building the list walks every installed package. start is taken before it, so the logged
    // time covers both the scan and the launch.
    ArrayList<ApplicationInfo> apps = getTargetAppList(context);
    // With no eligible apps there is nothing to sync, so the flag is cleared at once rather than
    // blocking calls for an hour.
    if(apps.size() > 0){
      try {
        // Start SharedCookieClient
        Intent intent = new Intent(context, SharedCookieClient.class);
        intent.setAction("android.intent.action.SYNC");
        intent.putExtra("yAppliList", apps);
        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an activity, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("startTime", start);
        context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        AdsLogger.log(Log.WARN, "[SCManager] ActivityNotFoundException: " + e.getMessage());
        // Clearing the flag on a failed launch lets the next getInfo call retry immediately. After
        // a successful launch the flag stays set until reset is called or the hour passes.
        reset();
      } catch (Exception e) {
        AdsLogger.log(Log.DEBUG, "[SCClient] Exception: " + e.getMessage());
        reset();
      }
    }else{
      reset();
    }
    AdsLogger.log(Log.DEBUG, "[SCManager] getInfo END (time=" + (System.currentTimeMillis() - start) + "ms)");
  }
  
  
  private static ArrayList<ApplicationInfo> getTargetAppList(Context context){
    AdsLogger.log(Log.DEBUG, "[SCManager] getTargetAppList START");
    long start = System.currentTimeMillis();
    
    PackageManager pm = context.getPackageManager();
    List<ApplicationInfo> packageInfos = pm.getInstalledApplications(0);
    int appCount = 0, yappCount = 0; 
    ArrayList<ApplicationInfo> result =
      new ArrayList<ApplicationInfo>();
    for (ApplicationInfo packageInfo : packageInfos) {
      // Only packages whose names start with the shared prefix are inspected further. yappCount
      // counts them whether or not they pass isTargetApp.
      if (packageInfo.packageName.startsWith("jp.co.weltalin.android")) {
        yappCount++;
        if (isTargetApp(pm, packageInfo, context)) {
          result.add(packageInfo);
        }
      }
    }
    // Sorted with AppInfoComparator before logging and returning, so the logged order matches the
    // list handed to the client.
    Collections.sort(result, new AppInfoComparator());
    appCount = (packageInfos != null) ? packageInfos.size() : 0;
    AdsLogger.log(Log.DEBUG, "[SCManager] App=" + appCount + ", YApp=" + yappCount +", Target YApp=" + result.size());
    // start is reused here to hold the elapsed milliseconds.
    start = System.currentTimeMillis() - start;
    for (ApplicationInfo _info : result) {
      AdsLogger.log(Log.DEBUG, "[SCManager]     ## sorted pkgName :"+_info.packageName);
    }
    AdsLogger.log(Log.DEBUG, "[SCManager] getTargetAppList END (time=" + start + "ms)");
    return result;
  }
  
  private static boolean isTargetApp(
      PackageManager pm, ApplicationInfo packageInfo, Context context) {
    try {
      // If the package was removed between listing and this call, NameNotFoundException is thrown
      // and caught below, which excludes the package.
      Context c = context.createPackageContext(packageInfo.packageName, Context.CONTEXT_RESTRICTED);
      // The calling app also carries the prefix, so it is excluded here.
      if (c.getPackageName().equals(context.getPackageName())) {
        return false;
      }
      // Package signature check
      if (pm.checkSignatures(c.getPackageName(), context.getPackageName()) != PackageManager.SIGNATURE_MATCH
          || context.getPackageName().equals(c.getPackageName())) {
        if (Log.isLoggable(AdsLogger.TAG, Log.DEBUG)){
          AdsLogger.log(Log.DEBUG, "[SCManager] Signature UNMATCH : "+packageInfo.packageName);
        }
        return false;
      }

      // Shared cookie permission check
      return isPermissionGranted(packageInfo.packageName, pm);
    } catch (PackageManager.NameNotFoundException e) {
      AdsLogger.log(Log.DEBUG, "[SCManager] Failed to check Yahoo App Package Info. " + e);
    }
    return false;
  }

  private static boolean isPermissionGranted(String packageName, PackageManager pm) {
    // Checks whether the other package was granted the shared-cookie permission, unlike getInfo,
    // which checks the current process.
    int permResult = pm.checkPermission("jp.co.weltalin.android.ads.ADS_SHARED_COOKIE", packageName);
    if (permResult != PackageManager.PERMISSION_GRANTED) {
      if (Log.isLoggable(AdsLogger.TAG, Log.DEBUG)){
        AdsLogger.log(Log.DEBUG, "[SCManager] Permission UNMATCH : "+packageName);
      }
      return false;
    }
    return true;
  }

}
