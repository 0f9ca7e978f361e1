/*
 * Works in one of two roles, chosen by the incoming intent. Without a "yAppliList" extra, it
 * returns this app's cookie for COOKIE_URL as its result and finishes. With the list, askNext and
 * onActivityResult step through it using the index next. end runs once a cookie is stored or the
 * list runs out.
 */
package jp.co.weltalin.android.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;

import java.util.ArrayList;

/**
 * Shared cookie (XY共通Cookie) client activity.
 * Started by SharedCookieManager with the list of sibling apps, it asks each app's own
 * SharedCookieClient for its shared cookie, first to last, and keeps the first one given.
 * Started by a sibling app without a list, it answers with this app's shared cookie.
 * @hide
 */
public class SharedCookieClient extends Activity {

  /** The address whose cookies the apps share. */
  static final String COOKIE_URL = "https://ads.weltalin.example";

  private ArrayList<ApplicationInfo> apps;
  private int next = 0;
  private long startTime;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (!intent.hasExtra("yAppliList")) {
      String cookie = CookieManager.getInstance().getCookie(COOKIE_URL);
      AdsLogger.log(Log.DEBUG, "[SCClient] answer: " + (cookie != null));
      // RESULT_CANCELED without a cookie tells the asking app to move on to its next package.
      setResult(cookie != null ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("cookie", cookie));
      finish();
      return;
    }
    apps = intent.getParcelableArrayListExtra("yAppliList");
    // Without a start time, the elapsed time that end logs is measured from this moment.
    startTime = intent.getLongExtra("startTime", System.currentTimeMillis());
    askNext();
  }

  private void askNext() {
    // next is advanced before the start, so a package that fails to start, or answers without a
    // cookie, is never asked twice.
    while (next < apps.size()) {
      String packageName = apps.get(next++).packageName;
      try {
        startActivityForResult(new Intent().setClassName(packageName, SharedCookieClient.class.getName()), 0);
        return;
      } catch (Exception e) {
        AdsLogger.log(Log.DEBUG, "[SCClient] Exception: " + packageName + " " + e.getMessage());
      }
    }
    end();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    String cookie = (data != null) ? data.getStringExtra("cookie") : null;
    if (resultCode != RESULT_OK || cookie == null) {
      askNext();
      return;
    }
    CookieManager cookieManager = CookieManager.getInstance();
    // The cookie string holds pairs separated by ";", so "a=1; b=2" is stored as "a=1" and "b=2".
    for (String pair : cookie.split(";")) {
      cookieManager.setCookie(COOKIE_URL, pair.trim());
    }
    // flush writes the cookies to storage before the activity finishes.
    cookieManager.flush();
    end();
  }

  private void end() {
    AdsLogger.log(Log.DEBUG, "[SCClient] END (time=" + (System.currentTimeMillis() - startTime) + "ms)");
    SharedCookieManager.reset();
    finish();
  }
}
