/*
 * priority takes android.util.Log levels such as Log.DEBUG, and every message goes out under TAG.
 */
package jp.co.weltalin.android.ads;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log under the tag "YJAdsSDK".
 * @hide
 */
public class AdsLogger {

  public static final String TAG = "YJAdsSDK";

  public static void log(int priority, String message) {
    Log.println(priority, TAG, message);
  }
}
