package share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;

import oj.l_2;

/**
 * Adapts a one-argument callback so the bitmap result is forwarded to
 * ShareDialogFragment.onBitmapReady.
 */
public final class ShareBitmapCallback implements l_2 {

  public ShareBitmapCallback(ShareDialogFragment shareDialogFragment, ShareInfo shareInfo, Activity activity) {
    this.fragment = shareDialogFragment;
    this.shareInfo = shareInfo;
    this.activity = activity;
  }


  @Override
  public final Object invoke(Object b) {
    // The argument is cast to Bitmap; any other type throws ClassCastException.
    ShareDialogFragment.onBitmapReady(fragment, shareInfo, activity, (Bitmap) b);
    return null;
  }

  public final Activity activity;
  public final ShareInfo shareInfo;
  public final ShareDialogFragment fragment;

}
