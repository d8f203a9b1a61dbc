package com.evernote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.android.font.EvernoteFont;
import com.evernote.android.room.types.ItemType;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

/**
 * Utilities to support the Puck font.
 */
@Deprecated
public class PuckIconBitmaps {
  protected static final Logger2 LOG = Logger2.forClass(PuckIconBitmaps.class);

  /**
   * Created lazily on first use by either public method. Access is not synchronized, so this
   * relies on callers staying on one thread.
   */
  private static LruCache<String, Bitmap> bitmapCache = null;

  public static boolean isCacheEmpty() {
    if (null == bitmapCache) {
      initCache();
    }

    // Calling this also creates the cache, so it never returns against a null cache.
    return 0 == bitmapCache.size();
  }

  /**
   * Get a bitmap containing a representation of the item type, or null.
   *
   * @return bitmap or null
   */
  @Nullable
  public static Bitmap getTypeIconBitmap(@Nullable Context context, @Nullable ItemType type, int color) {
    String puckString = null;
    boolean light = false;

    if (null == type) {
      LOG.warn("getIconBitmap - type is null; returning null", null);
      return null;
    }

    if (null == context) {
      LOG.warn("getIconBitmap - context is null; returning null", null);
      return null;
    }

    switch (type) {
    case NOTEBOOK:
      puckString = context.getString(R.string.puck_widget_shortcut_notebook);
      break;
    case STACK:
      puckString = context.getString(R.string.puck_widget_shortcut_stack);
      break;
    case TAG:
      puckString = context.getString(R.string.puck_widget_shortcut_tag);
      break;
    case NOTE:
      puckString = context.getString(R.string.puck_widget_shortcut_note);
      light = true;
      break;
    case SAVED_SEARCH:
      puckString = context.getString(R.string.puck_widget_shortcut_saved_search);
      break;
    case TRASH:
      puckString = context.getString(R.string.puck_widget_shortcut_trash);
      break;
    default:
      break;
    }

    // Unknown types leave puckString null, so getPuckBitmap logs and returns null for them. Only
    // NOTE uses the light face. 22.0f is treated as a dip size.
    return getPuckBitmap(context, puckString, light ? EvernoteFont.PUCK_LIGHT : EvernoteFont.PUCK, 22.0f, color);
  }

  /**
   * Get a bitmap containing a representation of the puck string, or null.
   *
   * @return bitmap or null
   */
  @Nullable
  public static Bitmap getPuckBitmap(Context context, @Nullable String puckString, EvernoteFont puckIcon, float textSizePx, int color) {
    if (null == puckString) {
      LOG.warn("getIconBitmap - puckString is null; returning null", null);
      return null;
    }

    if (null == context) {
      LOG.warn("getIconBitmap - context is null; returning null", null);
      return null;
    }

    if (null == bitmapCache) {
      initCache();
    }

    // The key joins string, font, color and size without separators, so a bitmap is reused only
    // when all four match.
    final String bitmapKey = puckString + puckIcon + Integer.toString(color) + textSizePx;
    Bitmap iconBitmap = bitmapCache.get(bitmapKey);

    if (null == iconBitmap) {
      // create a view that we can draw on, and put our text into it
      TextView homeIconTextView = new TextView(context);
      homeIconTextView.setText(puckString);
      homeIconTextView.setTypeface(puckIcon.getTypeface(context));
      // textSizePx is applied as dip despite its name; on a density-2.0 screen, 22 becomes 44 px.
      homeIconTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizePx);

      int textSizePixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSizePx, context.getResources().getDisplayMetrics()));
      // The view is laid out as a square of the scaled text size so the drawing cache has a fixed
      // size without a measure pass.
      homeIconTextView.layout(0, 0, textSizePixels, textSizePixels);
      homeIconTextView.setTextColor(color);
      homeIconTextView.setDrawingCacheEnabled(true);
      iconBitmap = homeIconTextView.getDrawingCache();
      // The bitmap handed out is the same instance kept in the cache, so callers should not
      // recycle or change it.
      bitmapCache.put(bitmapKey, iconBitmap);
    }

    return iconBitmap;
  }

  private static void initCache() {
    if (bitmapCache != null) {
      return;
    }

    // Get memory class of this device, exceeding this amount will throw an
    // OutOfMemory exception.
    final long memClass = Runtime.getRuntime().maxMemory();

    // Use 1/10th of the available memory for this memory cache.
    final int cacheSize = (int) Math.min(memClass / 10, 2 * 1024 * 1024); // max 2mb

    bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
      @Override
      protected int sizeOf(String key, Bitmap b) {
        // Entries are weighed in bytes so the cap above is a byte budget, not an entry count.
        return b == null ? 0 : b.getByteCount();
      }
    };
  }
}
