/*
 * Base fragment for an upsell screen: subclasses supply a title, description, main image and
 * screenshot drawables, and this class inflates a shared layout, fills the text views and decodes
 * the images off the UI thread. onCreateView tracks a show event, wires the views and registers a
 * ScreenshotLayoutListener, which calls loadScreenshots once the first layout has given the
 * screenshot area a measured width, guarded by screenshotsLoaded. Each image is decoded by an
 * ImageAsyncTask that holds only a weak reference to its target view. When the view is destroyed,
 * the bitmaps shown in it are recycled.
 */
package com.evernote.ui.upsell;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.Evernote;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.util.SvgBitmapUtil;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.lang.ref.WeakReference;

public abstract class AbstractUpsellFragment extends EvernoteFragment {

	protected static final Logger2 LOG = Logger2.forClass(AbstractUpsellFragment.class);

	private ImageView mainImage;
	private LinearLayout screenshotsArea;

	private TextView titleView, subtitleView, descriptionView;

	protected View downloadButton, buttonAnchor;

	/**
	 * Set false in onCreateView and set true by ScreenshotLayoutListener after its first load, so
	 * later layout passes do not add duplicate screenshot views.
	 */
	protected boolean screenshotsLoaded;

	protected abstract int[] getScreenshotIds();

	protected abstract int getMainImageId();

	protected abstract String getCardTitle();

	protected abstract String getDescriptionText();

	/**
	 * Defaults return null; onCreateView only shows these texts for DesktopUpsellFragment, which
	 * overrides both.
	 */
	protected String getMessageTitle() {
		return null;
	}

	protected String getMessageBody() {
		return null;
	}

	/**
	 * Only handles BitmapDrawable; any other drawable type throws ClassCastException, which is
	 * caught and logged. The drawable is detached before its bitmap is recycled, so the view no
	 * longer references it.
	 */
	private void recycleImageView(ImageView iv) {
		try {
			if (iv.getDrawable() != null) {
				Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
				iv.setImageDrawable(null);
				bitmap.recycle();
			}
		} catch (Exception e) {
			LOG.error(("recycleImageView() Couldn't destroy image"), e);
		}
	}

	/**
	 * Null or empty text hides the view with GONE instead of leaving blank space; a null view is
	 * ignored.
	 */
	private void setTextOrHide(TextView view, String text) {
		if (view == null) {
			return;
		}
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}

	protected void loadScreenshots() {
		Resources res = mActivity.getResources();
		int topMargin = res.getDimensionPixelSize(R.dimen.upsell_inline_img_vert_padding);
		int sideMargin = res.getDimensionPixelSize(R.dimen.upsell_inline_img_portrait_padding);
		// The measured width is used as both the width and height bound, which is why this must
		// run after layout; before measurement it is zero.
		int mainImgWidth = screenshotsArea.getMeasuredWidth();
		// The main image gets margins of -1, which ImageAsyncTask treats as no margin; this also
		// skips the portrait width reduction.
		ImageAsyncTask task = new ImageAsyncTask(-1, -1, mainImgWidth, mainImgWidth, new WeakReference<View>(mainImage));
		task.execute(getMainImageId());

		int[] screenshotIds = getScreenshotIds();
		for (int i : screenshotIds) {
			// Each screenshot gets a new ImageView appended in array order; an empty array adds
			// none.
			ImageView iv = new ImageView(mActivity);
			iv.setAdjustViewBounds(true);
			screenshotsArea.addView(iv);
			task = new ImageAsyncTask(topMargin, sideMargin, mainImgWidth, mainImgWidth, new WeakReference<View>(iv));
			task.execute(i);
		}
	}

	/**
	 * Decodes one drawable resource into a bitmap sized to the given bounds and sets it on the
	 * referenced view; a negative margin disables the matching margin logic.
	 */
	class ImageAsyncTask extends AsyncTask<Integer, Void, Bitmap> {
		final int topMargin;
		final int sideMargin;
		/**
		 * Not final because doInBackground shrinks width for portrait images.
		 */
		int width, height;
		final WeakReference<View> imageViewRef;

		public ImageAsyncTask(int topMargin, int sideMargin, int width, int height, WeakReference<View> imageViewRef) {
			this.topMargin = topMargin;
			this.sideMargin = sideMargin;
			this.width = width;
			this.height = height;
			this.imageViewRef = imageViewRef;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			if (params == null || params.length == 0 || !isAttachedToActivity()) {
				return null;
			}
			Resources r = Evernote.getAppContext().getResources();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the image's dimensions without allocating pixels, so
			// portrait can be told from landscape.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(r, params[0], options);
			if (sideMargin >= 0) {
				if (options.outHeight > options.outWidth) {
					// Example: with a 1080px area and 48px padding, a portrait screenshot is
					// decoded to 1080 - 96 = 984px wide, which fits between the side margins
					// applied later.
					width -= 2 * r.getDimensionPixelSize(R.dimen.upsell_inline_img_portrait_padding);
				}
			}
			return SvgBitmapUtil.decodeBitmap(r, params[0], width, height, true);
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			//NOTE: onPostExecute may be called after 'Activity.onDestroy()' has been called
			//Check result for null, and imageViewRef not being null
			if (bm == null || imageViewRef.get() == null) {
				return;
			}
			// Reads mActivity once, so the null check and the later getResources call use the same
			// instance.
			AppCompatActivity a = mActivity;
			if (a == null || !isAttachedToActivity()) {
				return;
			}
			ImageView imgView = (ImageView) imageViewRef.get();
			BitmapDrawable bd = new BitmapDrawable(a.getResources(), bm);
			imgView.setImageDrawable(bd);
			setImageMargins(imgView);
		}

		private void setImageMargins(ImageView imgView) {
			// Forces full width and wrap-content height. Only LinearLayout and RelativeLayout
			// params receive margins.
			ViewGroup.LayoutParams lp = imgView.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (topMargin >= 0) {
				if (lp instanceof LinearLayout.LayoutParams) {
					((LinearLayout.LayoutParams) lp).topMargin = topMargin;
				} else if (lp instanceof RelativeLayout.LayoutParams) {
					((RelativeLayout.LayoutParams) lp).topMargin = topMargin;
				}
			}
			if (sideMargin >= 0) {
				// Side margins apply only to portrait drawables, matching the width reduction in
				// doInBackground.
				if (imgView.getDrawable().getIntrinsicHeight() > imgView.getDrawable().getIntrinsicWidth()) {
					if (lp instanceof LinearLayout.LayoutParams) {
						((LinearLayout.LayoutParams) lp).leftMargin = sideMargin;
						((LinearLayout.LayoutParams) lp).rightMargin = sideMargin;
					} else if (lp instanceof RelativeLayout.LayoutParams) {
						((RelativeLayout.LayoutParams) lp).leftMargin = sideMargin;
						((RelativeLayout.LayoutParams) lp).rightMargin = sideMargin;
					}
				}
			}
			// Reassigning the params requests a new layout with the margins applied.
			imgView.setLayoutParams(lp);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Logs a show event labelled with getDefaultTitle each time the view is created.
		com.evernote.client.tracker.Tracker2.trackEvent(
				"internal_android_show",
				getDefaultTitle(),
				"UpsellShown",
				0l);

		StretchScrollView v = (StretchScrollView) inflater.inflate(R.layout.upsell, container, false);
		buttonAnchor = v.findViewById(R.id.button_anchor);
		titleView = (TextView) v.findViewById(R.id.upsell_title);
		screenshotsArea = (LinearLayout) v.findViewById(R.id.screenshots_area);
		subtitleView = (TextView) v.findViewById(R.id.subtitle);
		descriptionView = (TextView) v.findViewById(R.id.app_desc);
		mainImage = (ImageView) v.findViewById(R.id.main_image);
		downloadButton = v.findViewById(R.id.download_button);

		// Only the desktop subclass shows the message block. For other subclasses the title is
		// re-anchored to the top and the message container is hidden; passing 0 as the anchor
		// removes the BELOW rule.
		if (this instanceof DesktopUpsellFragment) {
			TextView msgTitle = (TextView) v.findViewById(R.id.msg_title);
			TextView msgBody = (TextView) v.findViewById(R.id.msg_body);
			msgTitle.setText(getMessageTitle());
			msgBody.setText(getMessageBody());
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			View msgContainer = v.findViewById(R.id.msg_container);
			msgContainer.setVisibility(View.GONE);
		}

		View dashedLine = v.findViewById(R.id.dashed_line);
		// The dashed line is drawn on a software layer; the check avoids resetting a layer that
		// already has that type.
		if (dashedLine.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
			dashedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
		params.addRule(RelativeLayout.BELOW, R.id.main_image);
		subtitleView.requestLayout();

		// The download button and its anchor start hidden; nothing in this class shows them again.
		buttonAnchor.setVisibility(View.GONE);
		downloadButton.setVisibility(View.GONE);

		setTextOrHide(titleView, getCardTitle());
		// The subtitle is always hidden here, because null is passed.
		setTextOrHide(subtitleView, null);
		setTextOrHide(descriptionView, getDescriptionText());

		screenshotsLoaded = false;
		ViewTreeObserver.OnGlobalLayoutListener listener = new ScreenshotLayoutListener(this);
		v.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		return v;
	}

	@Override
	public void onDestroyView() {
		recycleImageView(mainImage);
		// Recycles each screenshot bitmap before the view hierarchy is released.
		for (int i = 0, s = screenshotsArea.getChildCount(); i < s; i++) {
			ImageView iv = (ImageView) screenshotsArea.getChildAt(i);
			recycleImageView(iv);
		}
		super.onDestroyView();
	}

}
