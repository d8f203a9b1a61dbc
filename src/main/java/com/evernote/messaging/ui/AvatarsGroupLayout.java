/*
 * Shows a conversation's avatars either as one solo image or as two duet images inside a relative
 * layout. Colors and border widths are read from resources once, by the first instance, and then
 * shared statically by all instances. setAvatars skips work when given the same URLs and group
 * flag as last time. Otherwise it finds the three child image views on first use, picks solo or
 * duet by URL count, and binds each image with a URL, color and border width.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class AvatarsGroupLayout extends RelativeLayout {
  protected static final Logger2 LOG;

  static int primaryColor;
  static int secondaryColor;
  static int whiteColor;
  static float singleBorderWidth;
  static float multipleBorderWidth;
  /**
   * Set after the first load, so later instances skip the resource reads and use values from the
   * first context.
   */
  private static boolean resourcesLoaded;
  private boolean isGroup;
  /**
   * The URLs last bound, compared element by element to skip rebinding the same avatars.
   */
  private String[] avatarUris;

  static {
    // The feature checker is made on its first lookup; it has no separate set-up step.
    Global2.features();
    LOG = new Logger2("AvatarsGroupLayout", null);
  }
  private AvatarImageView soloAvatar;
  private AvatarImageView duetAvatarOne;
  private AvatarImageView duetAvatarTwo;

  public AvatarsGroupLayout(Context context) {
    super(context);
    applyResources(context);
  }

  private void applyResources(Context context) {
    if (!resourcesLoaded) {
      Resources resources = context.getResources();
      primaryColor = resources.getColor(R.color.unread_accent);
      secondaryColor = resources.getColor(R.color.unread_accent);
      whiteColor = resources.getColor(R.color.white);
      singleBorderWidth = resources.getDimensionPixelSize(R.dimen.message_thread_avatar_single_border);
      multipleBorderWidth = resources.getDimensionPixelSize(R.dimen.message_thread_avatar_multiple_border);
      resourcesLoaded = true;
    }
  }

  private void updateVisibility(boolean isGroup) {
    soloAvatar.setVisibility(isGroup ? View.GONE : View.VISIBLE);
    duetAvatarOne.setVisibility(isGroup ? View.VISIBLE : View.GONE);
    duetAvatarTwo.setVisibility(isGroup ? View.VISIBLE : View.GONE);
  }

  private void bindAvatar(AvatarImageView avatarImage, String url, int color, float borderWidth) {
    if (avatarImage != null) {
      // The layout height is passed as the load size, so the image must already have layout
      // params.
      int avatarSize = avatarImage.getLayoutParams().height;
      Uri uri = url != null ? Uri.parse(url) : null;
      avatarImage.loadUri(uri, avatarSize);
      avatarImage.setBorderWidth(borderWidth);
      avatarImage.setBorderColor(color);
    }
  }

  public void setAvatars(String[] avatarUris, boolean isGroup) {
    // Both arrays must be non-null with equal length and the same group flag, and then each entry
    // must match, with null equal only to null. Sending ["a","b"] twice with the same flag returns
    // early; a null array always rebinds.
    boolean same = avatarUris != null && this.avatarUris != null && avatarUris.length == this.avatarUris.length && isGroup == this.isGroup;
    for (int i = 0; same && i < this.avatarUris.length; i++) {
      same = (avatarUris[i] == null && this.avatarUris[i] == null) || (avatarUris[i] != null && avatarUris[i].equals(this.avatarUris[i]));
    }
    if (same) {
      LOG.debug("Setting same avatars, so just returning", null);
      return;
    }
    int count = avatarUris != null ? avatarUris.length : 0;
    this.isGroup = isGroup;
    this.avatarUris = avatarUris;

    // The child views are looked up on the first call that rebinds, so they must exist by then.
    if (soloAvatar == null) {
      soloAvatar = findViewById(R.id.avatar_solo_1);
      duetAvatarOne = findViewById(R.id.avatar_duet_1);
      duetAvatarTwo = findViewById(R.id.avatar_duet_2);
    }

    // Zero or one URL uses the solo image, and two or more use the duet. The second URL goes to
    // the first duet image and the first URL to the second; entries past index 1 are ignored.
    switch (count) {
    case 0:
      updateVisibility(false);
      // The border appears only for groups, and with no URL a null Uri is loaded.
      bindAvatar(soloAvatar, null, primaryColor, isGroup ? singleBorderWidth : 0);
      break;
    case 1:
      updateVisibility(false);
      bindAvatar(soloAvatar, avatarUris[0], primaryColor, isGroup ? singleBorderWidth : 0);
      break;
    default:
      updateVisibility(true);
      bindAvatar(duetAvatarOne, avatarUris[1], primaryColor, isGroup ? multipleBorderWidth : 0);
      // The second duet image always gets the multiple border width, colored white outside groups.
      bindAvatar(duetAvatarTwo, avatarUris[0], isGroup ? secondaryColor : whiteColor, multipleBorderWidth);
      break;
    }
  }

  public AvatarsGroupLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyResources(context);
  }

  public AvatarsGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyResources(context);
  }
}
