/*
 * Reports whether the installed package's version code reaches the promotion_version configuration
 * value, answering false when the package info cannot be read.
 */
package app.version;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import config.ConfigurationManager;

import com.evernote.Evernote;

public class VersionChecker {
   public static boolean isPromotionReached() {
      PackageInfo packageInfo;
      try {
         packageInfo = Evernote.getAppContext().getPackageManager().getPackageInfo(Evernote.getAppContext().getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         packageInfo = null;
      }

      if(packageInfo == null) {
         return false;
      }

      long versionCode;
      // getLongVersionCode is only available from API level 28; older releases fall back to the
      // int versionCode field.
      if(Build.VERSION.SDK_INT >= 28) {
         versionCode = packageInfo.getLongVersionCode();
      } else {
         versionCode = packageInfo.versionCode;
      }

      return versionCode >= ConfigurationManager.getInstance().getConfig("promotion_version", 0);
   }
}
