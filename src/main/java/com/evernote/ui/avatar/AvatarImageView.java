/*
 * Shows a round avatar that starts as a placeholder drawable and is replaced either straight from
 * a local URI or through the account's avatar fetcher, which reports back through setBitmap as an
 * AvatarTarget. setAccount subscribes to the account's avatar URL stream, and each emitted URL is
 * loaded through AvatarLoadConsumer. Fetch and cancel calls use the bound account, or else one
 * resolved from the view and its context. An optional loading overlay is drawn over the image and
 * resized with the view.
 */
package com.evernote.ui.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.ui.ProfileActivity;
import com.evernote.ui.rounded.RoundedImageView;
import com.evernote.ui.widget.LoadingOverlay;
import com.evernote.util.AppServices;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class AvatarImageView extends RoundedImageView implements AvatarImageFetcher.AvatarTarget {

    static {
        new logging.Logger2("AvatarImageView", null);
    }

    /**
     * URIs with these schemes are set on the view directly; any other scheme goes through the
     * avatar fetcher.
     */
    private static final List<String> allowedSchemes = Arrays.asList("content", "android.resource", "file");
    private LoadingOverlay overlay;
    private Account account;
    private Uri imageUri;
    @DrawableRes
    private int placeholderResId = R.drawable.ic_list_avatar;
    private AvatarSize avatarSize;
    private ImageLoadedListener imageLoadedListener;
    /**
     * Subscription to the bound account's avatar URL stream; each setAccount call disposes the old
     * one before replacing it.
     */
    private Disposable avatarUrlDisposable;

    public AvatarImageView(Context context) {
        super(context);
        init();
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public synchronized Uri getUri() {
        return imageUri;
    }

    @Override
    public synchronized AvatarSize getSize() {
        return avatarSize;
    }

    public void init() {
        if (!isInEditMode()) {
            // Loads the feature checks before the first avatar is drawn.
            AppServices.features();
        }

        setOval(true);

        //Make a place holder image until aviter is loaded in
        if (getDrawable() == null) {
            setImageResource(R.drawable.ic_list_avatar);
        }
    }

    /**
     * Call when avatar has been loaded doesnt need to be fetched.
     */
    public void cancelLoad() {
        // The request is cancelled by the URI's string form, and clearing imageUri means a later
        // loadUri skips removeTarget for it.
        if (imageUri != null) {
            final Account account = this.account == null ? ViewUtils.accountFromViewAndContext(this, getContext()) : this.account;
            account.getAvatarImageFetcher().cancel(imageUri.toString());
            imageUri = null;
        }
    }

    public AvatarImageView setPlaceholderResId(@DrawableRes int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public boolean loadUri(Uri uri, int width) {
        final Account account = this.account == null ? ViewUtils.accountFromViewAndContext(this, getContext()) : this.account;

        // Detaches this view from the previous URI's request before switching to the new one.
        if (this.imageUri != null && avatarSize != null) {
            account.getAvatarImageFetcher().removeTarget(this.imageUri, this, avatarSize);
        }

        this.imageUri = uri;
        // The smallest bucket within 4 px of the width wins; at density 2, SMALL is 96 px, so
        // width 100 gives SMALL and 101 gives MEDIUM (128). A negative layout width such as -2
        // also gives SMALL.
        avatarSize = AvatarSize.getAvatarSizeFor(width);

        // A null URI shows the placeholder and counts as a successful load.
        if (imageUri == null) {
            setImageURI(null);
            setImageResource(placeholderResId);
            return true;
        } else if (allowedSchemes.contains(imageUri.getScheme())) {
            setImageURI(imageUri);
            return true;
        } else {
            // The return value is whatever the fetcher reports for this request.
            return account.getAvatarImageFetcher().fetch(this.imageUri, this, avatarSize);
        }
    }

    public boolean loadUrl(String url) {
        // Needs layout params to be set, since their width chooses the size bucket.
        return loadUri(TextHighlightUtil.isEmpty(url) ? null : Uri.parse(url), getLayoutParams().width);
    }

    public boolean loadUrlWithSize(String url, int width) {
        return loadUri(TextHighlightUtil.isEmpty(url) ? null : Uri.parse(url), width);
    }

    public void startOverlay() {
        // Created lazily, so onDraw and onSizeChanged do nothing extra until the first start.
        if (overlay == null) {
            overlay = new LoadingOverlay(this);
        }
        overlay.start();
    }

    public void stopOverlay() {
        if (overlay != null) {
            overlay.stop();
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image so the overlay sits on top.
        if (overlay != null) {
            overlay.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (overlay != null) {
            overlay.setSize(w, h);
        }
    }

    public void setAccount(@Nullable Account account) {
        setAccount(account, getLayoutParams().width);
    }

    public void setAccount(Account account, int width) {
        this.account = account;
        if (avatarUrlDisposable != null) {
            avatarUrlDisposable.dispose();
        }
        // The leading empty string becomes a null URI in loadUrlWithSize, so the placeholder shows
        // until the real URL arrives; errors go to RxJava's missing-error handler.
        avatarUrlDisposable = account.accountInfo().observeAvatarUrl()
                .startWith("")
                .subscribe(new AvatarLoadConsumer(this, width), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
            // Any listener set here must be a ProfileActivity, because it is cast to one.
            if (imageLoadedListener != null) {
                ((ProfileActivity) imageLoadedListener).showAvatarPlaceholder();
            }
        } else {
            // A null bitmap from the fetcher falls back to the placeholder.
            setImageResource(placeholderResId);
        }
    }

    public void setImageLoadedListener(ImageLoadedListener imageLoadedListener) {
        this.imageLoadedListener = imageLoadedListener;
    }

    public void setLeftMargin(int leftMargin) {
        // Layout params that carry no margins are left unchanged.
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin = leftMargin;
        }
    }

    /**
     * Has no methods; setBitmap casts the listener to reach its callback.
     */
    public interface ImageLoadedListener {

    }
}
