/*
 * Kotlin Function1 adapter that, when invoked with a Bitmap, passes it with the stored fragment,
 * share info and activity to ShareDialogFragment.onBitmapReady.
 */
package share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;

import kotlin.jvm.functions.Function1;

public final class ShareBitmapCallback implements Function1 {

  public ShareBitmapCallback(ShareDialogFragment shareDialogFragment, ShareInfo shareInfo, Activity activity) {
    this.fragment = shareDialogFragment;
    this.shareInfo = shareInfo;
    this.activity = activity;
  }


  @Override
  public final Object invoke(Object bitmap) {
    // The cast means a non-Bitmap argument throws ClassCastException, while null passes straight
    // through.
    ShareDialogFragment.onBitmapReady(fragment, shareInfo, activity, (Bitmap) bitmap);
    // The requester's callback returns Unit.
    return null;
  }

  public final Activity activity;
  public final ShareInfo shareInfo;
  public final ShareDialogFragment fragment;

}
