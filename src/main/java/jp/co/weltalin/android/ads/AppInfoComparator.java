/*
 * Uses String.compareTo, so the order follows character codes: "com.B" sorts before "com.a".
 */
package jp.co.weltalin.android.ads;

import android.content.pm.ApplicationInfo;

import java.util.Comparator;

/**
 * Orders applications by package name.
 * @hide
 */
public class AppInfoComparator implements Comparator<ApplicationInfo> {

  @Override
  public int compare(ApplicationInfo a, ApplicationInfo b) {
    return a.packageName.compareTo(b.packageName);
  }
}
