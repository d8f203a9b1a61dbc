/*
 * Binds one public note card in a feed or search list, setting which badges, author, title,
 * description, counters and cover are shown, and wiring taps for opening the note, its author or
 * its category, unpublishing it, and toggling comments. The mode flags set by setDiscoveryHidden,
 * asSearchResult and hideAuthor, and the click listener, live on the holder and are read by every
 * later bind. Search-result items hand description sizing to DescriptionPreDrawListener after
 * layout, while other items estimate the title's line count from its text width. Network actions
 * read the account's token and service URL when tapped.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.Global2;
import com.evernote.util.LocaleHelper;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest;
import com.obnevio.discoveryinxiang.ui.SwipeView;
import com.obnevio.oldEverTask.R;

import display.DisplayUtils;

import android.utils.ContextExtensionsKt;

import httpcallback.HttpCallback2;
import httpclient.HttpClient;

import net.jalvovia.HttpRequest2;

import listener.NoteClickListener;

import com.bumptech.glide.request.RequestOptions;

import config.ConfigurationManager;

public class PublicNoteViewHolder extends RecyclerView.ViewHolder {
   public ImageView recommendLogo;
   public TextView recommendDesc;
   public TextView titleView;
   public TextView categoryView;
   public TextView savedTimesView;
   public TextView likedTimesView;
   public TextView descView;
   public SwipeView swipeView;
   public View auditPendingLayout;
   public View unpublishButton;
   public ImageView coverImage;
   public AvatarImageView avatar;
   public TextView nickName;
   /**
    * Set only by setDiscoveryHidden; once true the recommended badge stays hidden for every later
    * bind of this holder.
    */
   private boolean discoveryHidden;
   /**
    * Set only by asSearchResult; switches title, category and like-count handling to the
    * search-result layout for items that are SearchResultNoteInfo.
    */
   private boolean searchResultMode;
   private boolean authorHidden;
   /**
    * Text width assumed when the card has no cover image; fixed at construction from the display
    * width.
    */
   private int contentWidth;
   /**
    * Text width assumed for the title when the item has a snapshot URL.
    */
   private int titleMaxWidth;
   private NoteClickListener clickListener;
   public ImageView clipperLogo;
   ImageView commentSwitch;
   /**
    * The item from the most recent bind; async callbacks compare against it to tell whether the
    * holder has since been rebound.
    */
   private NoteFeedsItem boundItem;

   public PublicNoteViewHolder(@NonNull final View view) {
      super(view);
      this.swipeView = view.findViewById(R.id.swipe_view);
      this.clipperLogo = view.findViewById(R.id.from_wechat_clipper_logo);
      this.avatar = view.findViewById(R.id.avatar);
      this.nickName = view.findViewById(R.id.nick_name);
      this.titleView = view.findViewById(R.id.title);
      this.coverImage = view.findViewById(R.id.img);
      this.recommendLogo = view.findViewById(R.id.recommend_logo);
      this.recommendDesc = view.findViewById(R.id.recommend_desc);
      this.categoryView = view.findViewById(R.id.cate);
      this.savedTimesView = view.findViewById(R.id.saved_times);
      this.likedTimesView = view.findViewById(R.id.liked_times);
      this.descView = view.findViewById(R.id.desc);
      this.auditPendingLayout = view.findViewById(R.id.audit_pending_layout);
      this.unpublishButton = view.findViewById(R.id.unpublish_btn);
      this.commentSwitch = view.findViewById(R.id.item_comment_switch);
      // At density 3 on a 1080px screen, 32dp is 96px, so contentWidth is 984, and titleMaxWidth
      // is 984 - 444 = 540.
      this.contentWidth = view.getResources().getDisplayMetrics().widthPixels - ContextExtensionsKt.dpToPx(view.getContext(), 32);
      this.titleMaxWidth = this.contentWidth - ContextExtensionsKt.dpToPx(view.getContext(), 148);
   }

   /**
    * The plural form is chosen from the raw count while the displayed number comes from
    * formatCount, so the shown text may be abbreviated even though plural selection uses the exact
    * value.
    */
   private void setQuantityText(TextView textView, int pluralsRes, int count) {
      textView.setText(textView.getResources().getQuantityString(pluralsRes, count, new Object[]{EverHubNoteDetailWebActivity.formatCount(count)}));
   }

   /**
    * A null item leaves every view as it was. Every other branch sets each view's state explicitly
    * so a recycled holder shows nothing from its previous item.
    */
   public void bind(final NoteFeedsItem item, boolean editable, SetReplyPermissionRequest.Permission replyPermission, final Runnable onUnpublished) {
      if (item != null) {
         this.boundItem = item;
         boolean slideable;
         // Notes under review cannot be swiped even when editable.
         if (editable && !item.isAuditPending()) {
            slideable = true;
         } else {
            slideable = false;
         }

         this.swipeView.setIsSlideable(slideable);
         // Closing resets any swipe left open while this recycled holder showed an earlier item.
         this.swipeView.close();
         int visibility;
         if (item.isWechatClipperType()) {
            visibility = View.VISIBLE;
         } else {
            visibility = View.GONE;
         }

         this.clipperLogo.setVisibility(visibility);
         int logoRes;
         if (LocaleHelper.isChineseMainland()) {
            logoRes = R.drawable.everhub_clipper_logo;
         } else {
            logoRes = R.drawable.everhub_clipper_logo_en;
         }

         // The logo image follows the locale on every bind, whether or not the logo is visible.
         this.clipperLogo.setImageResource(logoRes);
         if (item.isAuditPending()) {
            visibility = View.VISIBLE;
         } else {
            visibility = View.GONE;
         }

         this.auditPendingLayout.setVisibility(visibility);
         // hideAuthor hides avatar and nickname without touching their contents or click
         // listeners.
         if (this.authorHidden) {
            this.avatar.setVisibility(View.GONE);
            this.nickName.setVisibility(View.GONE);
         } else {
            this.avatar.setVisibility(View.VISIBLE);
            this.nickName.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.userAvatarUrl)) {
               Glide.with(this.avatar).load(item.userAvatarUrl).into(this.avatar);
            } else {
               // Clearing the target stops a recycled avatar from keeping the previous author's
               // image or a pending load for it.
               Glide.with(this.avatar).clear(this.avatar);
            }

            if (!TextUtils.isEmpty(item.userNickname)) {
               this.nickName.setText(item.userNickname);
            } else {
               this.nickName.setText("");
            }
         }

         // For search results the spanned title's line count is known only after layout, so the
         // title's limit is set here and the description is filled by the pre-draw listener.
         if (this.searchResultMode && item instanceof SearchResultNoteInfo) {
            SearchResultNoteInfo searchInfo = (SearchResultNoteInfo)item;
            if (!TextUtils.isEmpty(searchInfo.getSpannedTitle())) {
               if (TextUtils.isEmpty(searchInfo.getSpannedDescription())) {
                  // With no description the title may use all three lines; otherwise it is held to
                  // two so the description keeps at least one.
                  this.titleView.setMaxLines(3);
               } else {
                  this.titleView.setMaxLines(2);
               }

               this.titleView.setText(searchInfo.getSpannedTitle());
               this.titleView.getViewTreeObserver().addOnPreDrawListener(new DescriptionPreDrawListener(this, item, searchInfo));
            }
         } else if (!TextUtils.isEmpty(item.title)) {
            if (TextUtils.isEmpty(item.description)) {
               this.titleView.setMaxLines(3);
            } else {
               this.titleView.setMaxLines(2);
            }

            this.titleView.setText(item.title);
            // Estimate the title's line count so the description fills the remaining lines
            float titleWidth = this.titleView.getPaint().measureText(item.title);
            int availableWidth;
            // Without a cover the title spans the full content width.
            if (TextUtils.isEmpty(item.snapshotUrl)) {
               availableWidth = this.contentWidth;
            } else {
               availableWidth = this.titleMaxWidth;
            }

            // A title measuring 900px against 540px gives ceil(1.67) = 2 lines; if it measured
            // 1700px, ceil gives 4, clamped to the max of 2, leaving the description 3 - 2 = 1
            // line.
            int titleLines = (int)Math.ceil(titleWidth / availableWidth);
            if (titleLines > this.titleView.getMaxLines()) {
               titleLines = this.titleView.getMaxLines();
            }

            this.descView.setMaxLines(3 - titleLines);
            this.descView.setText(item.description);
         } else {
            // Clears both texts so a recycled row shows nothing from the previous note.
            this.titleView.setText("");
            this.descView.setText("");
         }

         // The recommended badge needs both the item to be in discovery and the holder not to have
         // discovery hidden.
         if (!this.discoveryHidden && item.isInDiscovery) {
            this.recommendLogo.setVisibility(View.VISIBLE);
            this.recommendDesc.setVisibility(View.VISIBLE);
         } else {
            this.recommendLogo.setVisibility(View.GONE);
            this.recommendDesc.setVisibility(View.GONE);
         }

         // In search mode the category chip is reused to show the author's nickname as plain gray
         // text, with its chip background and padding removed.
         if (this.searchResultMode && item instanceof SearchResultNoteInfo) {
            if (!TextUtils.isEmpty(item.userNickname)) {
               this.categoryView.setText(item.userNickname);
               this.categoryView.setVisibility(View.VISIBLE);
               this.categoryView.setTextColor(this.categoryView.getContext().getResources().getColor(R.color.gray_a6));
               this.categoryView.setBackgroundResource(0);
               this.categoryView.setPadding(0, 0, 0, 0);
            } else {
               this.categoryView.setVisibility(View.GONE);
            }
         } else if (!TextUtils.isEmpty(item.discoveryCategory)) {
            // Outside search mode the chip shows the discovery category with its clickable colour
            // and background.
            this.categoryView.setVisibility(View.VISIBLE);
            this.categoryView.setText(item.discoveryCategory);
            this.categoryView.setTextColor(this.categoryView.getContext().getResources().getColor(R.color.everhub_cate_click_text));
            this.categoryView.setBackgroundResource(R.drawable.everhub_cate_click_bg_radio_4);
         } else {
            this.categoryView.setVisibility(View.GONE);
         }

         // A saved count of zero hides the counter; any other value shows it.
         if (item.savedCounter == 0) {
            this.savedTimesView.setVisibility(View.GONE);
         } else {
            this.savedTimesView.setVisibility(View.VISIBLE);
            this.setQuantityText(this.savedTimesView, R.plurals.everhub_save, item.savedCounter);
         }

         // Like counts appear only for search results with a count above zero.
         if (this.searchResultMode && item instanceof SearchResultNoteInfo) {
            if (item.likedCounter > 0) {
               this.likedTimesView.setVisibility(View.VISIBLE);
               this.setQuantityText(this.likedTimesView, R.plurals.everhub_like, item.likedCounter);
            } else {
               this.likedTimesView.setVisibility(View.GONE);
            }
         } else {
            this.likedTimesView.setVisibility(View.GONE);
         }

         if (!TextUtils.isEmpty(item.snapshotUrl)) {
            this.coverImage.setVisibility(View.VISIBLE);
            // A gray placeholder shows while the cover loads, and the loaded image gets 4dp
            // rounded corners.
            com.bumptech.glide.request.BaseRequestOptions placeholderOptions = (new RequestOptions()).placeholder(R.drawable.default_gray_img_radius_4_dp);
            com.bumptech.glide.request.BaseRequestOptions coverOptions = placeholderOptions.transform(new RoundedCorners(DisplayUtils.dpToPx(this.coverImage.getContext(), 4)));
            Glide.with(this.coverImage).load(item.snapshotUrl).apply(coverOptions).into(this.coverImage);
         } else {
            this.coverImage.setVisibility(View.GONE);
         }

         // One listener shared by avatar and nickname opens the author's home page and logs an
         // event carrying the note GUID.
         View.OnClickListener profileClickListener = new View.OnClickListener() {
            public void onClick(View view) {
               HomePageActivity.startWithEncryptedId(view.getContext(), item.encryptedUserId, "");
               com.evernote.client.tracker.Tracker2.trackEvent("discover", "shitang", "click_profile", "note_id=" + item.noteGuid);
            }
         };
         this.avatar.setOnClickListener(profileClickListener);
         this.nickName.setOnClickListener(profileClickListener);
         // Taps on a note under review do nothing; the click listener field is read at tap time,
         // so a listener set after bind still receives taps.
         this.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               if (!item.isAuditPending()) {
                  if (clickListener != null) {
                     clickListener.onNoteClick(view, item.noteGuid);
                  }
               }

            }
         });

         // Reports the item's category id and name even in search mode, where the chip shows the
         // nickname instead.
         this.categoryView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               if (clickListener != null) {
                  clickListener.onCategoryClick(view, item.discoveryCategoryId, item.discoveryCategory);
               }

            }
         });
         this.unpublishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // If reading the token throws, the request is sent with an empty auth header.
               String authToken = "";

               try {
                  authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
               } catch (Exception ignored) {
               }

               // The note is identified by a single noteGuid parameter on a request to the
               // account's service URL.
               HttpRequest2 request = HttpClient.getInstance().newRequest().addHeader("auth", authToken);
               request.addParam("noteGuid", item.noteGuid);
               request.setUrl(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unpublish");
               request.execute(new HttpCallback2() {
                  public void onSuccess(int statusCode, String response) {
                     if (onUnpublished != null) {
                        // Posting through the button's view runs the caller's callback on the UI
                        // thread after the HTTP callback returns.
                        unpublishButton.post(onUnpublished);
                     }

                  }

                  public void onFailure(int statusCode, String response) {
                  }
               });
            }
         });
         // Remote configuration, defaulting to true, decides whether the comment switch is shown
         // at all.
         boolean commentEnabled = ConfigurationManager.getInstance().get("everhub_comment_enable", true);
         int commentIconRes;
         if (commentEnabled) {
            this.commentSwitch.setVisibility(View.VISIBLE);
            // The icon reflects the note's current reply state, with separate Chinese and English
            // artwork.
            if (item.isRepliable) {
               if (LocaleHelper.isChinese()) {
                  commentIconRes = R.drawable.everhub_item_comment_enable;
               } else {
                  commentIconRes = R.drawable.everhub_item_comment_enable_eng;
               }
            } else if (LocaleHelper.isChinese()) {
               commentIconRes = R.drawable.everhub_item_comment_disable;
            } else {
               commentIconRes = R.drawable.everhub_item_comment_disable_eng;
            }

            this.commentSwitch.setImageResource(commentIconRes);
            if (ConfigurationManager.getInstance().get("everhub_comment_enable", true)) {
               this.commentSwitch.setAlpha(1.0F);
               this.commentSwitch.setEnabled(true);
            } else {
               this.commentSwitch.setAlpha(0.3F);
               this.commentSwitch.setEnabled(false);
            }

            // Asks the server for the opposite of the current reply state: NO_ACCESS to turn
            // replies off, READ_AND_WRITE to turn them on.
            this.commentSwitch.setOnClickListener(new View.OnClickListener() {
               public void onClick(View view) {
                  String authToken = "";

                  try {
                     authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
                  } catch (Exception ignored) {
                  }

                  SetReplyPermissionRequest request = new SetReplyPermissionRequest();
                  request.permission.targetType = SetReplyPermissionRequest.TargetType.BLOG_NOTE.toString();
                  request.permission.targetId = item.noteGuid;
                  SetReplyPermissionRequest.PermissionLevel level;
                  if (item.isRepliable) {
                     level = SetReplyPermissionRequest.PermissionLevel.NO_ACCESS;
                  } else {
                     level = SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE;
                  }

                  request.permission.permissionLevel = level.toString();
                  // Captured so the success callback can apply the requested state without
                  // recomputing it.
                  final boolean repliable = level == SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE;
                  HttpRequest2 httpRequest = HttpClient.getInstance().newRequest().addHeader("auth", authToken);
                  // Unlike unpublish, this request sends the whole permission object serialized by
                  // Gson as a raw JSON body.
                  httpRequest.setRawBody((new Gson()).toJson(request, SetReplyPermissionRequest.class));
                  httpRequest.setUseRawBody(true);
                  httpRequest.setUrl(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-reply/permission");
                  httpRequest.execute(new HttpCallback2() {
                     public void onSuccess(int statusCode, String response) {
                        // The local flag and icon follow the requested level only after the server
                        // accepts the change.
                        item.isRepliable = repliable;
                        // A recycled holder now shows another note, whose icon stays as bound.
                        if (boundItem != item) {
                           return;
                        }

                        int iconRes;
                        // Same locale and state mapping as the icon chosen during bind.
                        if (item.isRepliable) {
                           if (LocaleHelper.isChinese()) {
                              iconRes = R.drawable.everhub_item_comment_enable;
                           } else {
                              iconRes = R.drawable.everhub_item_comment_enable_eng;
                           }
                        } else if (LocaleHelper.isChinese()) {
                           iconRes = R.drawable.everhub_item_comment_disable;
                        } else {
                           iconRes = R.drawable.everhub_item_comment_disable_eng;
                        }

                        commentSwitch.setImageResource(iconRes);
                     }

                     public void onFailure(int statusCode, String response) {
                     }
                  });
               }
            });
         } else {
            this.commentSwitch.setVisibility(View.GONE);
         }

         // Applied last so it overrides the enabled state set above; a null permission or any
         // other level leaves the switch as configured, and this runs even when the switch is
         // hidden.
         if (replyPermission != null) {
            if (TextUtils.equals(replyPermission.permissionLevel, SetReplyPermissionRequest.PermissionLevel.NO_ACCESS.toString())) {
               // Alpha 0.3 dims the disabled switch so it reads as inactive.
               this.commentSwitch.setAlpha(0.3F);
               this.commentSwitch.setEnabled(false);
            } else if (TextUtils.equals(replyPermission.permissionLevel, SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString())) {
               this.commentSwitch.setAlpha(1.0F);
               this.commentSwitch.setEnabled(true);
            }
         }
      }

   }

   /**
    * One-way: nothing here resets the flag, so the holder keeps it through recycling.
    */
   public void setDiscoveryHidden() {
      this.discoveryHidden = true;
   }

   /**
    * Returns this so it can be chained onto holder creation.
    */
   public PublicNoteViewHolder asSearchResult() {
      this.searchResultMode = true;
      return this;
   }

   /**
    * One-way like setDiscoveryHidden; author views stay hidden for every later bind.
    */
   public void hideAuthor() {
      this.authorHidden = true;
   }

   public void setClickListener(NoteClickListener listener) {
      this.clickListener = listener;
   }
}
