/*
 * Base class for share targets. share() stores the activity, then calls init, prepare,
 * isAvailable, applyInfo and doShare in that order, so subclasses can use activity in prepare and
 * create objects there that isAvailable checks. When a target is unavailable, share() shows the
 * target's notInstalled toast and stops before applyInfo, so no share data is built. The thumbnail
 * helpers give subclasses a bundled image as PNG bytes, plus a cached file copy of it.
 */
package share2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.Evernote;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.AppServices;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ShareHandler {

    /**
     * Set on every share call and read by subclasses afterwards, including in result callbacks, so
     * a handler works against the last activity passed in.
     */
    protected Activity activity;

    public void share(Activity activity, ShareTarget target, ShareInfo shareInfo){
        this.activity = activity;

        init();
        prepare();

        if (!isAvailable()){
            ToastUtils.showShortResource(target.notInstalled);
            return;
        }

        applyInfo(shareInfo);

        doShare();
    }

    protected abstract void init();

    protected abstract void prepare();

    protected abstract void applyInfo(ShareInfo shareInfo);

    public abstract boolean isAvailable();

    protected abstract void doShare();

    /**
     * The default ignores results. Subclasses that launch an activity or an SDK flow override it.
     */
    public void onActivityResult(Intent data) {
    }

    protected byte[] createThumbnail() {
        Bitmap bmpTt = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), R.drawable.ic_share_thumbnail);
        // getByteCount is the uncompressed pixel size, not the PNG size, so the 32 KB limit
        // applies to the pixels.
        int nQuality = bmpTt.getByteCount();
        // scale down to at most 32 KB
        if (nQuality > 32768) {
            // Dividing width and height by the square root of the ratio divides the area by the
            // ratio. For example, a 200x200 bitmap at 4 bytes per pixel has 160000 bytes: the
            // ratio is about 4.88 and its root about 2.21, giving 90x90 (the /= truncates) and
            // 32400 bytes.
            double dRate = nQuality * 1.0 / 32768.0;
            dRate = Math.sqrt(dRate);
            int nWidth = bmpTt.getWidth();
            int nHeight = bmpTt.getHeight();
            nWidth /= dRate;
            nHeight /= dRate;
            bmpTt = Bitmap.createScaledBitmap(bmpTt, nWidth, nHeight, true);
        }
        byte[] byTt = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality value.
            bmpTt.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byTt = baos.toByteArray();
        } catch (Exception e) {
            logger.error("Bitmap to byte array got exception: " + e, null);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    logger.error("Close output stream got exception: " + e, null);
                }
            }
        }
        // Null when compression throws.
        return byTt;
    }

    protected File saveThumbnailFile(byte[] byThumbData) {
        BufferedOutputStream bos = null;

        try {
            // Fixed file name in the app's storage root. Passed data is always written; without data,
            // only an empty file gets written, so the cached image is reused.
            File file = new File(AppServices.file().getStorageRoot(),"share_thumbnail.png");

            if (!file.exists()) {
                file.createNewFile();
            }

            if (file.exists() && (file.length() == 0 || byThumbData != null)) {
                if (byThumbData == null) {
                    byThumbData = createThumbnail();
                }
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bos.write(byThumbData);
                bos.flush();
            }
            // The file is returned even when nothing was written because a cached copy already had
            // content.
            return file;
        } catch (Exception e) {
            // Any failure, such as an unwritable storage root, is logged and ends in a null
            // return.
            logger.error("GetLocalImageFile got exception: " + e, null);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                logger.error("GetLocalImageFile got exception: " + e, null);
            }
        }
        return null;
    }

    protected static final Logger2 logger = Logger2.forClass(ShareHandler.class);

}
