/*
 * Decides whether the device should run in tablet mode, using the app context's screen
 * configuration and display metrics. The first isTablet call makes tabletValue compute the answer,
 * and LazyValue returns that stored result on later calls. The computation logs the size class and
 * density, then returns true for a Google TV. It returns false for screens whose longest pixel
 * side is too small for their density, and for diagonals under 6.5 inches. Otherwise it requires
 * the large or xlarge size class.
 */
package com.evernote.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.evernote.Evernote;

import lazy.LazyValue;
import logging.Logger2;

public class TabletDetector {

  protected static final Logger2 LOG = Logger2.forClass(TabletDetector.class);

  private static final LazyValue<Boolean> tabletValue = new LazyValue<Boolean>() {
    @Override
    @NonNull
    protected Boolean compute() {
      boolean result;
      final Context context = Evernote.getAppContext();

      // Keeps only the size-class bits of screenLayout.
      final int sizeMask = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
      final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      String density;
      switch (metrics.densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
          density = "low";
          break;

        case DisplayMetrics.DENSITY_MEDIUM:
          density = "medium";
          break;

        case DisplayMetrics.DENSITY_HIGH:
          density = "high";
          break;

        case DisplayMetrics.DENSITY_XHIGH:
          density = "x-high";
          break;

        // For example, 480 dpi becomes "480dpi". The density string is used only in log lines.
        default:
          // Density is not one of common levels, use "Android value"
          density = metrics.densityDpi + "dpi";
          break;
      }

      String size;
      switch (sizeMask) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
          size = "small";
          break;

        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
          size = "normal";
          break;

        case Configuration.SCREENLAYOUT_SIZE_LARGE:
          size = "large";
          break;

        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
          size = "x-large";
          break;

        default:
          size = "unknown (" + sizeMask + ")";
          break;
      }

      LOG.info("Screen size is " + size + " density is " + density, null);
      LOG.info("Display size: width=" + metrics.widthPixels + " height=" + metrics.heightPixels, null);
      LOG.info("Display size: xDpi=" + metrics.xdpi + " yDpi=" + metrics.ydpi + " scaleFactor=" + metrics.density, null);

      // filter out Google TV devices
      if (isGoogleTv(context)) {
        LOG.debug("isTablet() - It's a Google TV! so run tablet.", null);
        return true;
      }

      // Thresholds that follow: 1024x600 at 240 dpi is rejected (1024 < 1200 with density ≥ 240).
      // 1280x800 at 240 dpi passes (1280 ≥ 1200, and density is below 320). 1920x1080 at 320 dpi
      // passes (1920 ≥ 1600).
      int longestSide = Math.max(metrics.heightPixels, metrics.widthPixels);
      LOG.debug("isTablet() height=" + metrics.heightPixels + " width=" + metrics.widthPixels + " longestSide=" + longestSide, null);

      // reject screens whose resolution is too low for their density
      if (longestSide < 800 ||
      		(longestSide < 1200 && metrics.densityDpi >= 240) ||
      		(longestSide < 1600 && metrics.densityDpi >= 320)) {
        LOG.debug("isTablet() - Resolution is too low (" + longestSide + ") density (" + density + "), so should not run tablet mode", null);
        return false;  
      }

      // now confirm that the physical size is big enough to hold a tablet
      if (getPhysicalDiagonal(metrics) < 6.5) {
        LOG.debug("isTablet() - physical size is too small, so should not run tablet mode", null);
        return false;
      }

      // now verify screen size
      result = (sizeMask == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                sizeMask == Configuration.SCREENLAYOUT_SIZE_XLARGE);

      // Reached only after both filters pass. Small and normal size classes still give false here.
      LOG.debug("isTablet() - result: " + result, null);
      return result;
    }
  };

  /**
   * Example: 1280x800 at 160 xdpi and ydpi gives 8 by 5 inches and a diagonal of √89 ≈ 9.43. On an
   * exception it returns NaN, and NaN < 6.5 is false, so the size check in isTablet lets it
   * through.
   */
  protected static double getPhysicalDiagonal(DisplayMetrics metrics) {
    try {
      // calculate screen dimensions in inches
      final float physicalHeightInches = metrics.heightPixels / metrics.ydpi;
      final float physicalWidthInches = metrics.widthPixels / metrics.xdpi;
      final double screenSize = Math.sqrt(Math.pow(physicalHeightInches, 2) + Math.pow(physicalWidthInches, 2));

      LOG.debug("Calculated screen dimensions: " +
                "height=" + physicalHeightInches +
                " width=" + physicalWidthInches +
                " diagonal=" + screenSize, null);
      return screenSize;
    } catch (Exception e) {
      LOG.warn("isTablet() - error calculating physical size", e);
    }

    return Double.NaN;
  }

	/**
	 * Matches only the large size class, not xlarge. It reads the configuration on every call
	 * rather than caching the result.
	 */
	public static boolean isLargeScreen() {
		final Context context = Evernote.getAppContext();
		final int sizeMask = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return (sizeMask == Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

    /**
     * Returns the result of the features check for "com.google.android.tv" and logs when it is
     * true.
     */
    public static boolean isGoogleTv(Context context) {
        final boolean isGoogleTv = AppServices.features().hasPermission(context, "com.google.android.tv");
        if (isGoogleTv) {
            LOG.debug("isGoogleTV() - It's a Google TV!", null);
            return true;
        }

        return false;
    }

	/**
	 * The first call runs the lazy computation, which reads Evernote.getAppContext().
	 */
	public static boolean isTablet() {
		return tabletValue.get();
	}
}
