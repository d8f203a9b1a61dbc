/*
 * A list card showing either a related-content item or a related note: a title, a subtitle built
 * from a teaser or snippet plus a date, an optional source line, and an optional thumbnail. Both
 * update methods bind child views on first use and hide every optional view. They then show only
 * the views the data fills, so a reused card never keeps leftovers from its previous item. Images
 * load asynchronously. The two callback fields draw the bitmaps when they arrive, and the int
 * given to ImageLoader decides how the target view is shaped. The card also keeps the last bound
 * item and an externally set wrapper for callers to read back.
 */
package com.evernote.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.Note;
import account.RelatedContent;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.ThumbnailLoader;
import com.evernote.ui.rounded.RoundedImageView;
import com.evernote.util.Global2;
import com.evernote.util.ImageLoader;
import com.evernote.util.TimeUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class ContextCard extends LinearLayout {
	private static final Logger2 log = new Logger2("ContextCard", null);

	private RelatedContent mRelatedContent;
	private Note mRelatedNote;
	private Context mContext;

	/**
	 * Set and read only by outside callers; nothing in this class uses it.
	 */
	private ContextItemWrapper contextItemWrapper;

	private TextView mTitleView;
	private TextView mSubtitleView;
	protected View mThumbnailView;
	protected ImageView mImageView;
	private RoundedImageView mRoundedImageView;
	private AvatarImageView mAvatarView;
	private View mSourceView;
	private TextView mSourcePuckView;
	private RoundedImageView mSourceImageView;
	private TextView mSourceTextView;

	public ContextCard(Context context) {
		super(context);
	}

	public ContextCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContextCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Looks up the children of the already inflated layout. The update methods treat a null
	 * mTitleView as "not bound yet", so this runs once per card.
	 */
	private void bindViews() {
		mTitleView = (TextView) findViewById(R.id.title_text_view);
		mSubtitleView = (TextView) findViewById(R.id.subtitle_text_view);
		mThumbnailView = findViewById(R.id.context_card_thumbnail_view);
		mImageView = (ImageView) findViewById(R.id.context_card_image_view);
		mRoundedImageView = (RoundedImageView) findViewById(R.id.context_card_rounded_image_view);
		mAvatarView = (AvatarImageView) findViewById(R.id.avatar_image_view);
		mSourceView = findViewById(R.id.source_view);
		mSourcePuckView = (TextView) findViewById(R.id.source_puck_text_view);
		mSourceImageView = (RoundedImageView) findViewById(R.id.source_image_view);
		mSourceTextView = (TextView) findViewById(R.id.source_text_view);
	}

	public ContextItemWrapper getContextItemWrapper() {
		return contextItemWrapper;
	}

	public Note getRelatedNote() {
		return mRelatedNote;
	}

	public RelatedContent getRelatedContent() {
		return mRelatedContent;
	}

	/**
	 * Fills the card from a related-content item. The subtitle depends on the source and date, the
	 * source row on the source name and favicon, and the thumbnail on the contact photo or the
	 * first thumbnail URL.
	 */
	public void updateWithRelatedContent(final Context context, final RelatedContent relatedContent) {
		if (mTitleView == null) {
			bindViews();
		}

		mContext = context;
		mRelatedContent = relatedContent;

		// Reset everything to be hidden
		mSourceView.setVisibility(GONE);
		mSourcePuckView.setVisibility(GONE);
		mSourceImageView.setVisibility(GONE);
		mSourceTextView.setVisibility(GONE);

		// The thumbnail views are reset as well, because an earlier bind may have shown a
		// different image view.
		mThumbnailView.setVisibility(GONE);
		mImageView.setVisibility(GONE);
		mRoundedImageView.setVisibility(GONE);
		mAvatarView.setVisibility(GONE);

		mTitleView.setText(relatedContent.getTitle());

		// Teaser / Snippet
		final String sourceId = relatedContent.getSourceId();
		// Profile sources and undated items (date 0) show the teaser alone. Everything else shows
		// the formatted date, followed by the teaser or the first author.
		if (sourceId.contains("profile.") || relatedContent.getDate() == 0) {
			final String teaser = relatedContent.getTeaser();
			// Teasers from sources whose ID contains this marker are split on newlines and
			// re-joined so parts pair up on each line.
			if (sourceId.contains("factiva")) {
				log.debug("updateWithRelatedContent - Factiva source - teaser = " + teaser, null);
				final String[] teaserParts = teaser.split("\n");
				if (teaserParts.length < 2) {
					mSubtitleView.setText(teaser);
				} else {
					// Parts alternate between a "; " and a "\n" separator. Example: [A, B, C]
					// builds "A; B\nC; ", leaving the flag true. [A, B] builds "A; B\n", leaving
					// the flag false.
					StringBuilder teaserBuilder = new StringBuilder();
					boolean nextPartShouldBeDelineated = false;
					for (String teaserPart : teaserParts) {
						teaserBuilder.append(teaserPart);
						if (nextPartShouldBeDelineated) {
							teaserBuilder.append("\n");
						} else {
							teaserBuilder.append("; ");
						}
						nextPartShouldBeDelineated = !nextPartShouldBeDelineated;
					}

					// Padding keeps the trim below from using a negative end index.
					if (teaserBuilder.length() < 2) {
						teaserBuilder.append("  ");
					}

					// The flag records which separator came last. If true it was "; ", so 2
					// characters are trimmed; otherwise it was "\n", so 1 is trimmed. The two
					// examples above become "A; B\nC" and "A; B".
					if (nextPartShouldBeDelineated) {
						mSubtitleView.setText(teaserBuilder.toString().substring(0, teaserBuilder.length() - 2));
					} else {
						mSubtitleView.setText(teaserBuilder.toString().substring(0, teaserBuilder.length() - 1));
					}
				}
			} else {
				mSubtitleView.setText(teaser);
			}
		} else {
			// Date and Author/Subject
			final String updatedDateString = TimeUtils.formatShortDate(mContext, relatedContent.getDate());
			String relatedContentWithUpdateDateString;
			Spannable relatedContentWithUpdateDateSpannable;

			// A teaser takes priority over authors, and only the first author is used. With
			// neither, only the date is shown.
			if (!TextUtils.isEmpty(relatedContent.getTeaser())) {
				relatedContentWithUpdateDateString = updatedDateString + "  " + relatedContent.getTeaser();
				relatedContentWithUpdateDateSpannable = Spannable.Factory.getInstance()
						.newSpannable(relatedContentWithUpdateDateString);
			} else if (relatedContent.getAuthors() != null && relatedContent.getAuthors().size() > 0) {
				relatedContentWithUpdateDateString = updatedDateString + " | " + relatedContent.getAuthors().get(0);
				relatedContentWithUpdateDateSpannable = Spannable.Factory.getInstance()
						.newSpannable(relatedContentWithUpdateDateString);
			} else {
				relatedContentWithUpdateDateSpannable = Spannable.Factory.getInstance().newSpannable(updatedDateString);
			}
			// Colors only the date prefix, which always starts at index 0 of every variant built
			// above.
			relatedContentWithUpdateDateSpannable.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text)),
					0,
					updatedDateString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSubtitleView.setText(relatedContentWithUpdateDateSpannable);
		}
		mSubtitleView.setVisibility(VISIBLE);

		// Source
		LinearLayout.LayoutParams sourceViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are reset on every bind, because a business-note bind in updateWithRelatedNote
		// sets larger ones on the same view.
		sourceViewLayoutParams.setMargins(0, NetworkUtils.dpToPx(8), 0, NetworkUtils.dpToPx(10));
		mSourceView.setLayoutParams(sourceViewLayoutParams);

		// The source row appears only when there is a source name. It shows the favicon when a URL
		// is available and otherwise falls back to the grey puck text view.
		if (relatedContent.getSourceName() != null) {
			mSourceView.setVisibility(VISIBLE);
			mSourceTextView.setVisibility(VISIBLE);

			mSourceTextView.setTextAppearance(mContext, R.style.context_source);
			mSourceTextView.setText(relatedContent.getSourceName().toUpperCase());

			// favicon
			if (relatedContent.getSourceFaviconUrl() != null) {
				mSourceImageView.setVisibility(VISIBLE);
				// Value 2 makes imageLoadCallback apply a corner radius to the favicon view.
				ImageLoader.loadImage(relatedContent.getSourceFaviconUrl(),
						mSourceImageView,
						2,
						imageLoadCallback);
			} else {
				mSourcePuckView.setVisibility(VISIBLE);

				mSourcePuckView.setTextColor(Color.parseColor("#8c8c8c"));
			}
		}

		// A contact photo takes priority; thumbnails are checked only when there is none.
		if (relatedContent.getContact() != null && relatedContent.getContact().getPhotoUrl() != null) {
			// Loading photo from Contact
			log.debug("updateWithRelatedContent - loading photo from Contact", null);
			mThumbnailView.setVisibility(VISIBLE);
			mAvatarView.setVisibility(View.VISIBLE);
			mAvatarView.loadUrl(relatedContent.getContact().getPhotoUrl());
		} else {
			if (relatedContent.getThumbnails() != null && relatedContent.getThumbnails().size() > 0) {
				if (relatedContent.getSourceId().contains("profile.")) {
					log.debug("updateWithRelatedContent - relatedContent.getThumbnails contains an item and source ID contains .profile", null);
					mThumbnailView.setVisibility(VISIBLE);
					mRoundedImageView.setVisibility(VISIBLE);
					// Value 3 makes imageLoadCallback turn the rounded view into an oval, so
					// profile thumbnails appear as circles.
					ImageLoader.loadImage(relatedContent.getThumbnails().get(0).getUrl(),
							mRoundedImageView,
							3,
							imageLoadCallback);
				} else {
					log.debug("updateWithRelatedContent - relatedContent.getThumbnails contains an item but source ID does not contain .profile", null);
					mThumbnailView.setVisibility(VISIBLE);
					mImageView.setVisibility(VISIBLE);
					// Value 1 matches neither branch in imageLoadCallback, so the plain image view
					// gets the bitmap unshaped.
					ImageLoader.loadImage(relatedContent.getThumbnails().get(0).getUrl(),
							mImageView,
							1,
							imageLoadCallback);
				}
			}
		}
	}

	/**
	 * Fills the card from a note. It queries a cursor list for the note by GUID to get its snippet
	 * and a thumbnail. The source row is shown only for business notes. The cursor list is
	 * released at the end of the method.
	 */
	public void updateWithRelatedNote(final Context context, final Note relatedNote, boolean showBusinessSnippet, boolean isBusinessNote) {
		if (mTitleView == null) {
			bindViews();
		}

		mContext = context;
		mRelatedNote = relatedNote;

		// Reset everything to be hidden
		mSourceView.setVisibility(GONE);
		mSourcePuckView.setVisibility(GONE);
		mSourceImageView.setVisibility(GONE);
		mSourceTextView.setVisibility(GONE);

		mThumbnailView.setVisibility(GONE);
		mImageView.setVisibility(GONE);
		mRoundedImageView.setVisibility(GONE);
		mAvatarView.setVisibility(GONE);

		mTitleView.setText(relatedNote.getTitle());

		// Teaser / Snippet
		NoteCursorList searchList = NoteCursorList.createForUriPath(Global2.accountManager().getAccount(),
				ProviderUris.getNotesUri(false, showBusinessSnippet),
				relatedNote.getGuid());
		final String updatedDateString = TimeUtils.formatShortDate(mContext, relatedNote.getUpdated());
		Spannable relatedNotesWithUpdateDateSpannable;
		// A failed query leaves an empty subtitle, and setText below is skipped, so the subtitle
		// view is hidden instead.
		if (searchList == null) {
			relatedNotesWithUpdateDateSpannable = Spannable.Factory.getInstance().newSpannable("");
		} else {
			final String snippet = searchList.getSnippet(0);
			if (!TextUtils.isEmpty(snippet)) {
				relatedNotesWithUpdateDateSpannable = Spannable.Factory.getInstance()
						.newSpannable(updatedDateString + "  " + snippet);
			} else if (!TextUtils.isEmpty(updatedDateString)) {
				relatedNotesWithUpdateDateSpannable = Spannable.Factory.getInstance().newSpannable(updatedDateString);
			} else {
				relatedNotesWithUpdateDateSpannable = Spannable.Factory.getInstance().newSpannable("");
			}
		}
		if (!TextUtils.isEmpty(relatedNotesWithUpdateDateSpannable.toString())) {
			relatedNotesWithUpdateDateSpannable.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text)),
					0,
					updatedDateString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSubtitleView.setText(relatedNotesWithUpdateDateSpannable);
			mSubtitleView.setVisibility(VISIBLE);
		} else {
			mSubtitleView.setVisibility(GONE);
		}

		// Load Thumbnail
		ThumbnailLoader.getSnippetThumbnailAsync(mContext,
				searchList,
				showBusinessSnippet,
				80,
				80,
				bitmapCallback);

		// Source
		log.debug("updateWithRelatedNote - note is business note = " + isBusinessNote, null);
		String sourceName = relatedNote.getAttributes().getAuthor();
		// The author line is shown only for business notes that have an author.
		if (isBusinessNote && !TextUtils.isEmpty(sourceName)) {
			mSourceTextView.setText(sourceName);
			mSourceTextView.setTextAppearance(mContext, R.style.snippet_description_bright_blue);
			mSourceView.setVisibility(VISIBLE);
			mSourceTextView.setVisibility(VISIBLE);
		}

		// Business notes always show the blue puck with wider margins, even when there is no
		// author line.
		if (isBusinessNote) {
			mSourcePuckView.setTextColor(Color.parseColor("#3fbaff"));

			LinearLayout.LayoutParams businessNoteSourceViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			businessNoteSourceViewLayoutParams.setMargins(0, NetworkUtils.dpToPx(12), 0, NetworkUtils.dpToPx(20));
			mSourceView.setLayoutParams(businessNoteSourceViewLayoutParams);

			mSourceView.setVisibility(VISIBLE);
			mSourcePuckView.setVisibility(VISIBLE);
		}

		// searchList is null when the query failed, so there is nothing to release.
		if (searchList != null) {
			searchList.releaseResources();
		}
	}

	/**
	 * Runs the view updates through View.post so they execute on the UI thread. A null bitmap is
	 * ignored, leaving the thumbnail hidden.
	 */
	private ThumbnailLoader.ThumbnailCallback bitmapCallback = new ThumbnailLoader.ThumbnailCallback() {
		@Override
		public void onThumbnailLoaded(final Bitmap b) {
			if (b != null) {
				post(new Runnable() {
					@Override
					public void run() {
						final BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
						mImageView.setImageDrawable(drawable);
						mThumbnailView.setVisibility(VISIBLE);
						mImageView.setVisibility(VISIBLE);
					}
				});
			}
		}
	};

	/**
	 * The resolution value passed to ImageLoader picks the shape: 3 makes the view an oval and 2
	 * sets a corner radius. The casts rely on those values only ever being passed with
	 * RoundedImageView targets. A failed load leaves the view as it was.
	 */
	private ImageLoader.ImageLoadCallback imageLoadCallback = new ImageLoader.ImageLoadCallback() {
		@Override
		public void onImageLoaded(String url, ImageView imageView, final Bitmap b, int resolution) {
			final BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
			if (resolution == 3) {
				((RoundedImageView) imageView).setOval(true);
			} else if (resolution == 2) {
				((RoundedImageView) imageView).setCornerRadius(R.dimen.context_favicon_corner_radius);
			}
			imageView.setImageDrawable(drawable);
		}

		@Override
		public void onImageFailed(String url, ImageView imageView, int resolution) {

		}
	};

	public void setContextItemWrapper(ContextItemWrapper contextItemWrapper) {
		this.contextItemWrapper = contextItemWrapper;
	}
}
