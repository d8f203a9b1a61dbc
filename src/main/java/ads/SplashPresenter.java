/*
 * Picks a splash size type from the device shape, loads the bundled splash bitmap on an IO thread
 * and hands it to the HomeActivity callback on the main thread. Network refresh is forwarded to
 * SplashModel with the same type.
 */
package ads;

import android.graphics.Bitmap;

import com.evernote.ui.HomeActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.TabletDetector;

import io.reactivex.internal.operators.single.SingleFromCallable;

import logging.Logger2;

import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SplashPresenter {

    protected static final Logger2 LOG = Logger2.forClass(SplashPresenter.class);
    /**
     * Cached after the first load, so later showSplash calls skip decoding and the version and
     * launch-time bookkeeping in loadBitmap.
     */
    private Bitmap bitmap;
    private SplashModel model;
    private AdsFlowListener callback;
    public static boolean loadingFlag = false;

    public int splashType;

    public SplashPresenter() {
        model = new SplashModel();
        // Tablets take type 2, the xxl resource and URL key.
        if (TabletDetector.isTablet()) { //PAD
            splashType = 2;
        } else {
            // The width is cast to float so the division keeps its fraction; e.g. 1080/2340 gives
            // about 0.46, which is below 0.51, so that phone gets type 1.
            if ((float) NetworkUtils.getWindowWidth() / NetworkUtils.getScreenHeight() < 0.51f) { //小屏(长宽比)
                splashType = 1;
            } else { //大屏手机
                splashType = 0;
            }
        }
    }

    public void setCallback(AdsFlowListener callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
    }

    //加载 Splash 资源
    public void showSplash() {
        Callable<Bitmap> callable = new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // Only the first call reaches the model; the elapsed load time is logged in ms.
                if (bitmap == null) {
                    long currentTime=System.currentTimeMillis();
                    bitmap = model.loadBitmap(splashType);
                    LOG.info("splash_time 加载图片时间 "+(System.currentTimeMillis()-currentTime),null);
                }
                return bitmap;
            }
        };
        // Loads on an IO thread and delivers on the main thread, where the activity can update its
        // views.
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // The callback is read at delivery time, so clearing it before the load
                        // ends drops the image; a set callback must be a HomeActivity for the
                        // cast.
                        if (callback != null) {
                            ((HomeActivity) callback).showLaunchImage(bitmap);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Load failures are only logged and no image is shown.
                        LOG.error(throwable.getMessage(),null);
                    }
                });
    }

    //请求开屏广告
    public void requestSplash() {
        model.requestSplash(splashType);
    }
}
