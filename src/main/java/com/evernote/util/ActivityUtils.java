package com.evernote.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.ui.BetterFragmentActivity;

import logging.Logger2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * General utility functions for Activities.
 */
public class ActivityUtils {
  protected static final Logger2 LOG = Logger2.forClass(ActivityUtils.class);

  // Keep track of all the current activities by class.
  private static final Map<Class, Set<Activity>> activitiesByClass = new HashMap<Class, Set<Activity>>();
  private static final Set<Activity> allActivities = new HashSet<Activity>();

  /**
   * This is a utility class.
   */
  private ActivityUtils() {
  }

  /**
   * Return a set of all the current activities by calling class.
   *
   * @param klass Class that we want to query for active Activity objects.
   * @return All active Android Activity objects of the class type provided in klass
   */
  public static synchronized Set<Activity> getActivities(Class<? extends Activity> klass) {
    // The wrapper is a live view of the shared set; iterating it outside the class lock can clash
    // with concurrent register calls.
    return Collections.unmodifiableSet(getActivitySet(klass));
  }

  /**
   * Used internally to retrieve a set of the activity instances by class, creating it if it doesn't already exist.
   * @param klass The Class we want to retrieve the list of instances of.
   * @return The current list of Activity objects for the class klass.
   */
  private static synchronized Set<Activity> getActivitySet(Class<? extends Activity> klass) {
    Set<Activity> activities;

    // Creates and stores an empty set for unseen classes, so even a read leaves an entry in the
    // map.
    if (!activitiesByClass.containsKey(klass)) {
      activities = new HashSet<Activity>();
      activitiesByClass.put(klass, activities);
    } else {
      activities = activitiesByClass.get(klass);
    }
    return activities;
  }

  /**
   * Return a set of all the active activities.
   *
   * @return The list of all active Activity objects.
   */
  public static synchronized Set<Activity> getAllActivities() {
    // Live read-only view of the shared set, not a snapshot.
    return Collections.unmodifiableSet(allActivities);
  }

  public static String getActivityName(Activity activity) {
    if (activity instanceof BetterFragmentActivity) {
      return ((BetterFragmentActivity) activity).getGAName();
    } else if (activity != null) {
      return activity.getLocalClassName();
    } else {
      return "null";
    }
  }

  @TargetApi(24)
  public static boolean isInMultiWindow(Activity act) {
    // Requires API 24; callers must check the platform level first.
    return act.isInMultiWindowMode();
  }

  public static boolean isLandscape(Context context) {
    final int orientation = context.getResources().getConfiguration().orientation;
    return orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Used to tell the system to animate the opening of the activity.
   *
   * @param clickedView View rect as anchor for animation
   * @return bundle
   */
  @TargetApi(23)
  @Nullable
  public static Bundle makeClipRevealOptions(@Nullable View clickedView) {
    // Requires API 23 and a non-null view despite the annotation, since its width and height are
    // read.
    ActivityOptions options = ActivityOptions.makeClipRevealAnimation(clickedView, 0, 0,
            clickedView.getWidth(),
            clickedView.getHeight());
    return options.toBundle();
  }

  public static synchronized void registerActivity(Activity activity) {
    getActivitySet(activity.getClass()).add(activity);
    allActivities.add(activity);
  }

  public static synchronized void unregisterActivity(Activity activity) {
    getActivitySet(activity.getClass()).remove(activity);
    allActivities.remove(activity);
  }

  /**
   * Get activities that are not in our package, dropping those that are not exported or whose
   * permission is not granted to us.
   *
   * @param intent Intent to search on for resolution against.
   * @return List of resolved ResolveInfo objects.
   */
  @NonNull
  public static List<ResolveInfo> queryFilteredActivities(Intent intent) {
    final Context context = Evernote.getAppContext();
    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

    try {
      // Walks backward so removing an entry does not shift the ones still to be visited.
      for (int i = resolveInfos.size() - 1; i >= 0; i--) {
        final ResolveInfo resolveInfo = resolveInfos.get(i);
        final ActivityInfo activityInfo = resolveInfo.activityInfo;
        if (activityInfo == null) {
          continue;
        }

        final ApplicationInfo appInfo = activityInfo.applicationInfo;
        if (appInfo != null && appInfo.packageName != null && appInfo.packageName.equals(context.getPackageName())) {
          // Keep our own package's activities
          continue;
        }

        // Entries from this package are kept even if unexported; others are dropped when
        // unexported.
        if (!resolveInfo.activityInfo.exported) {
          resolveInfos.remove(resolveInfo);
        } else {
          // Check permission
          String permission = resolveInfo.activityInfo.permission;
          if (permission == null || permission.isEmpty()) {
            // Falls back to the application-level permission when the activity declares none.
            permission = resolveInfo.activityInfo.applicationInfo.permission;
          }
          if (permission != null
                  && !permission.isEmpty()
                  && pm.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            resolveInfos.remove(resolveInfo);
          }
        }
      }
    } catch (Exception e) {
      LOG.warn("Failed to filter resolve infos -- falling back to non-filtered result", e);
      ErrorReporter.report(new Exception(e));
      // On any failure the list is queried again so callers get the unfiltered result, never a
      // partly filtered one.
      resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }
    return resolveInfos;
  }

  public static void applyAutoOrientation(Activity activity) {
    if (!activity.isFinishing()) {
      // Tablets are locked to landscape and everything else to portrait.
      if (TabletDetector.isTablet()) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    }
  }

  public static void startActivityWithTransition(Context ctxt,
                                                 Intent intent,
                                                 @Nullable View clickedView) {
    if (clickedView != null) {
      ctxt.startActivity(intent, makeClipRevealOptions(clickedView));
    } else {
      ctxt.startActivity(intent);
    }
  }
}
