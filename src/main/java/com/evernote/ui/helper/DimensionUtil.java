package com.evernote.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/** Converts density-independent pixels to the display's pixels and reads the screen's size. */
public final class DimensionUtil {

    private DimensionUtil() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** The dp length in pixels, rounded to the nearest pixel. */
    public static int toPixels(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return toPixels(dp);
    }

    public static int dpToPixel(float dp) {
        return toPixels(dp);
    }

    public static int dpToPixels(float dp) {
        return toPixels(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** Whether the view's four paddings are all the same. */
    public static boolean hasUniformPadding(View view) {
        int top = view.getPaddingTop();
        return view.getPaddingBottom() == top && view.getPaddingLeft() == top && view.getPaddingRight() == top;
    }

    /** The string's text, followed by the drawable as an inline icon unless iconRes is -1 (a menu item's mark). */
    public static CharSequence buildTitleWithIcon(Context context, int textRes, int iconRes) {
        SpannableStringBuilder title = new SpannableStringBuilder(context.getString(textRes));
        if (iconRes == -1) {
            return title;
        }
        Drawable icon = context.getResources().getDrawable(iconRes, context.getTheme());
        int size = toPixels(16);
        icon.setBounds(0, 0, size, size);
        int start = title.length() + 1;
        title.append("  ");
        title.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return title;
    }

    /**
     * A QR code of the content, width by height pixels, in the two colours. Null character set or
     * error correction keep zxing's defaults; margin is the quiet zone in modules. Null when the
     * content is empty or can't be encoded.
     */
    public static Bitmap generateQrCode(String content, int width, int height, String characterSet,
            String errorCorrection, String margin, int colorBlack, int colorWhite) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(errorCorrection));
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? colorBlack : colorWhite;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
