/*
 * Keeps two static, app-wide flags, whether the pen engine runtime exists and whether pen features
 * are switched on, and saves a view's drawn content as a bitmap file; isPenKitReady needs both
 * flags true.
 */
package app.notebook2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.eninkcontrol.pageview.HuaWeiView;
import com.huawei.stylus.penengine.HwPenEngineManager;

import logging.Logger2;
import app.signature.BitmapSaver;

import java.io.File;

public class PenKitUtils {
    private static boolean enabled;
    private static boolean available;

    public static boolean isPenKitReady() {
        return available && enabled;
    }

    public static boolean isAvailable() {
        return available;
    }

    public static boolean checkAvailability(Context context) {
        try {
            // If the check throws, the error is logged and the previous value is kept and
            // returned.
            available = HwPenEngineManager.isEngineRuntimeAvailable(context);
        } catch (Exception e) {
            Logger2.log("PenkitUtils isPenKitAvailable e = " + e.getMessage());
        }
        return available;
    }

    public static void saveThumbnail(HuaWeiView view,File file){
        Rect r = view.getContentRange();
        Bitmap bitmap = null;
        if (r.width() > 0 && r.height() > 0) {
            float y = 40;
            // The bitmap spans the content's width and reaches 40 pixels below its bottom: content
            // at (10, 20)-(110, 70) gives 100 x 90 pixels, drawn from (10, 0)-(110, 90).
            bitmap = Bitmap.createBitmap(r.width(), (int) (y + r.top + r.height()), Bitmap.Config.ARGB_8888);
            view.getThumbnail(bitmap, new RectF(r.left, 0, r.right, y + r.bottom));
            if (bitmap != null) {
                BitmapSaver.saveBitmap(bitmap, file, true);
            }
        }else{
            // Empty content still gets a 1 x 1 bitmap saved to the file.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                BitmapSaver.saveBitmap(bitmap, file, true);
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        PenKitUtils.enabled = enabled;
    }
}
