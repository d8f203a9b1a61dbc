/*
 * A Glide download listener that copies the downloaded splash image into the "splash_res" file and
 * then records the request time and the server's image version in the model's preferences.
 */
package ads;

import com.bumptech.glide.load.engine.GlideException;
import com.evernote.util.AppServices;
import com.evernote.util.FileUtils;

import java.io.File;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import org.json.JSONObject;

import com.bumptech.glide.load.DataSource;

/**
 * <pre>
 *    冷启动图片下载完成的监听回调
 * </pre>
 */
class SplashSaveListener implements RequestListener<File> {

    final JSONObject response;
    final SplashModel model;

    SplashSaveListener(SplashModel model, JSONObject response) {
        this.model = model;
        this.response = response;
    }

    @Override
    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        File downloaded = resource;
        final File file = new File(AppServices.file().getStorageRoot(), "splash_res");
        FileUtils.copyFile(downloaded, file);
        // 保存请求成功的时间及版本号
        this.model.prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
        // The version is stored only when the reply has an imageVersion field; optInt turns a
        // non-numeric value into "0".
        if (response.has("imageVersion")) {
            int version = response.optInt("imageVersion");
            this.model.prefs.edit().putString("splash_img_version", String.valueOf(version)).apply();
        }
        SplashModel.LOG.debug("splash_save :" + file.getAbsolutePath(), null);
        // Returning true tells Glide the result is handled, so the target is not notified.
        return true;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide; no request time is saved, so the next
        // request retries.
        return false;
    }
}
