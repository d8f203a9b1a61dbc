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

/**
 * Card for one public note in a feed or in search results; the mode flags must be set before bind,
 * since bind reads them.
 */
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
   private boolean discoveryHidden;
   private boolean searchResultMode;
   private boolean authorHidden;
   private int contentWidth;
   private int titleMaxWidth;
   private NoteClickListener clickListener;
   public ImageView clipperLogo;
   ImageView commentSwitch;
   private NoteFeedsItem boundItem;

   public PublicNoteViewHolder(@NonNull final View var1) {
      super(var1);
      this.swipeView = (SwipeView)var1.findViewById(R.id.swipe_view);
      this.clipperLogo = (ImageView)var1.findViewById(R.id.from_wechat_clipper_logo);
      this.avatar = (AvatarImageView)var1.findViewById(R.id.avatar);
      this.nickName = (TextView)var1.findViewById(R.id.nick_name);
      this.titleView = (TextView)var1.findViewById(R.id.title);
      this.coverImage = (ImageView)var1.findViewById(R.id.img);
      this.recommendLogo = (ImageView)var1.findViewById(R.id.recommend_logo);
      this.recommendDesc = (TextView)var1.findViewById(R.id.recommend_desc);
      this.categoryView = (TextView)var1.findViewById(R.id.cate);
      this.savedTimesView = (TextView)var1.findViewById(R.id.saved_times);
      this.likedTimesView = (TextView)var1.findViewById(R.id.liked_times);
      this.descView = (TextView)var1.findViewById(R.id.desc);
      this.auditPendingLayout = var1.findViewById(R.id.audit_pending_layout);
      this.unpublishButton = var1.findViewById(R.id.unpublish_btn);
      this.commentSwitch = (ImageView)var1.findViewById(R.id.item_comment_switch);
      // Width available to text: screen width less 32dp of side margin, e.g. 1080px minus 96px at
      // 3x density gives 984px.
      this.contentWidth = var1.getResources().getDisplayMetrics().widthPixels - ContextExtensionsKt.dpToPx(var1.getContext(), 32);
      // With a cover image the title loses a further 148dp, e.g. 984px minus 444px gives 540px at
      // 3x density.
      this.titleMaxWidth = this.contentWidth - ContextExtensionsKt.dpToPx(var1.getContext(), 148);
   }

   private void setQuantityText(TextView var1, int var2, int var3) {
      var1.setText(var1.getResources().getQuantityString(var2, var3, new Object[]{EverHubNoteDetailWebActivity.formatCount(var3)}));
   }

   /**
    * Holders are recycled, so every view state is set on each bind; a null item leaves the
    * previous binding in place.
    */
   public void bind(final NoteFeedsItem var1, boolean var2, SetReplyPermissionRequest.Permission var3, final Runnable var4) {
      if (var1 != null) {
         this.boundItem = var1;
         boolean var5;
         // Notes awaiting audit cannot be swiped open to reach the unpublish button.
         if (var2 && !var1.isAuditPending()) {
            var5 = true;
         } else {
            var5 = false;
         }

         this.swipeView.setIsSlideable(var5);
         // Closed on every bind so a recycled card does not come back already swiped open.
         this.swipeView.close();
         ImageView var9 = this.clipperLogo;
         byte var6;
         if (var1.isWechatClipperType()) {
            var6 = 0;
         } else {
            var6 = 8;
         }

         var9.setVisibility(var6);
         var9 = this.clipperLogo;
         int var11;
         if (LocaleHelper.isChineseMainland()) {
            var11 = R.drawable.everhub_clipper_logo;
         } else {
            var11 = R.drawable.everhub_clipper_logo_en;
         }

         var9.setImageResource(var11);
         if (var1.isAuditPending()) {
            var6 = 0;
         } else {
            var6 = 8;
         }

         this.auditPendingLayout.setVisibility(var6);
         if (this.authorHidden) {
            this.avatar.setVisibility(8);
            this.nickName.setVisibility(8);
         } else {
            this.avatar.setVisibility(0);
            this.nickName.setVisibility(0);
            if (!TextUtils.isEmpty(var1.userAvatarUrl)) {
               Glide.with(this.avatar).load(var1.userAvatarUrl).into(this.avatar);
            } else {
               Glide.with(this.avatar).clear(this.avatar);
            }

            if (!TextUtils.isEmpty(var1.userNickname)) {
               this.nickName.setText(var1.userNickname);
            } else {
               this.nickName.setText("");
            }
         }

         // Search titles carry spans, so their line count is read after layout in a pre-draw
         // listener rather than estimated.
         if (this.searchResultMode && var1 instanceof SearchResultNoteInfo) {
            SearchResultNoteInfo var7 = (SearchResultNoteInfo)var1;
            if (!TextUtils.isEmpty(var7.getSpannedTitle())) {
               if (TextUtils.isEmpty(var7.getSpannedDescription())) {
                  // Without a description the title may use all three lines of the text block;
                  // otherwise it keeps one line for the description.
                  this.titleView.setMaxLines(3);
               } else {
                  this.titleView.setMaxLines(2);
               }

               this.titleView.setText(var7.getSpannedTitle());
               this.titleView.getViewTreeObserver().addOnPreDrawListener(new DescriptionPreDrawListener(this, var1, var7));
            }
         } else if (!TextUtils.isEmpty(var1.title)) {
            if (TextUtils.isEmpty(var1.description)) {
               this.titleView.setMaxLines(3);
            } else {
               this.titleView.setMaxLines(2);
            }

            this.titleView.setText(var1.title);
            // Estimate the title's line count so the description fills the remaining lines
            float var8 = this.titleView.getPaint().measureText(var1.title);
            int var10;
            if (TextUtils.isEmpty(var1.snapshotUrl)) {
               var10 = this.contentWidth;
            } else {
               var10 = this.titleMaxWidth;
            }

            // Estimated title lines, capped at the title's max lines, e.g. 1200px of text over
            // 540px gives 3, capped to 2, leaving 1 description line.
            int var12 = (int)Math.ceil((double)(var8 / (float)var10));
            if (var12 > this.titleView.getMaxLines()) {
               var12 = this.titleView.getMaxLines();
            }

            // Title and description together stay within three lines.
            this.descView.setMaxLines(3 - var12);
            this.descView.setText(var1.description);
         } else {
            this.titleView.setText("");
            this.descView.setText("");
         }

         if (!this.discoveryHidden && var1.isInDiscovery) {
            this.recommendLogo.setVisibility(0);
            this.recommendDesc.setVisibility(0);
         } else {
            this.recommendLogo.setVisibility(8);
            this.recommendDesc.setVisibility(8);
         }

         // In search results the category slot shows the author's nickname as plain grey text with
         // no chip background or padding.
         if (this.searchResultMode && var1 instanceof SearchResultNoteInfo) {
            if (!TextUtils.isEmpty(var1.userNickname)) {
               this.categoryView.setText(var1.userNickname);
               this.categoryView.setVisibility(0);
               TextView var13 = this.categoryView;
               var13.setTextColor(var13.getContext().getResources().getColor(R.color.gray_a6));
               this.categoryView.setBackgroundResource(0);
               this.categoryView.setPadding(0, 0, 0, 0);
            } else {
               this.categoryView.setVisibility(8);
            }
         } else if (!TextUtils.isEmpty(var1.discoveryCategory)) {
            this.categoryView.setVisibility(0);
            this.categoryView.setText(var1.discoveryCategory);
            TextView var14 = this.categoryView;
            var14.setTextColor(var14.getContext().getResources().getColor(R.color.everhub_cate_click_text));
            this.categoryView.setBackgroundResource(R.drawable.everhub_cate_click_bg_radio_4);
         } else {
            this.categoryView.setVisibility(8);
         }

         // A zero count hides the label; negative counts are still shown.
         if (var1.savedCounter == 0) {
            this.savedTimesView.setVisibility(8);
         } else {
            this.savedTimesView.setVisibility(0);
            this.setQuantityText(this.savedTimesView, R.plurals.everhub_save, var1.savedCounter);
         }

         // Like counts appear only in search results.
         if (this.searchResultMode && var1 instanceof SearchResultNoteInfo) {
            if (var1.likedCounter > 0) {
               this.likedTimesView.setVisibility(0);
               this.setQuantityText(this.likedTimesView, R.plurals.everhub_like, var1.likedCounter);
            } else {
               this.likedTimesView.setVisibility(8);
            }
         } else {
            this.likedTimesView.setVisibility(8);
         }

         if (!TextUtils.isEmpty(var1.snapshotUrl)) {
            this.coverImage.setVisibility(0);
            com.bumptech.glide.request.BaseRequestOptions var10 = (new RequestOptions()).placeholder(R.drawable.default_gray_img_radius_4_dp);
            // Rounded 4dp corners, with a grey placeholder while the image loads.
            com.bumptech.glide.request.BaseRequestOptions var15 = var10.transform(new RoundedCorners(DisplayUtils.dpToPx(this.coverImage.getContext(), 4)));
            Glide.with(this.coverImage).load(var1.snapshotUrl).apply(var15).into(this.coverImage);
         } else {
            this.coverImage.setVisibility(8);
         }

         View.OnClickListener var17 = new View.OnClickListener() {
            public void onClick(View var1x) {
               // Listeners capture the item bound now and are replaced on each bind, so clicks act
               // on the current note.
               HomePageActivity.startWithEncryptedId(var1x.getContext(), var1.encryptedUserId, "");
               com.evernote.client.tracker.Tracker2.trackEvent("discover", "shitang", "click_profile", "note_id=" + var1.noteGuid);
            }
         };
         this.avatar.setOnClickListener(var17);
         this.nickName.setOnClickListener(var17);
         this.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View var1x) {
               // Notes awaiting audit do not open on click.
               if (!var1.isAuditPending()) {
                  if (clickListener != null) {
                     clickListener.onNoteClick(var1x, var1.noteGuid);
                  }
               }

            }
         });

         this.categoryView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View var1x) {
               if (clickListener != null) {
                  clickListener.onCategoryClick(var1x, var1.discoveryCategoryId, var1.discoveryCategory);
               }

            }
         });
         this.unpublishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View var1x) {
               String var2 = "";

               // A failed token lookup leaves an empty token and the request is still sent.
               try {
                  var2 = Global2.accountManager().getAccount().getInfo().getAuthToken();
               } catch (Exception var5) {
               }

               HttpRequest2 var6 = HttpClient.getInstance().newRequest().addHeader("auth", var2);
               var6.addParam("noteGuid", var1.noteGuid);
               var6.setUrl(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unpublish");
               var6.execute(new HttpCallback2() {
                  public void onSuccess(int var1, String var2) {
                     if (var4 != null) {
                        // Runs on the main thread through the view's queue, since the callback may
                        // arrive off the UI thread; failures are ignored.
                        unpublishButton.post(var4);
                     }

                  }

                  public void onFailure(int var1, String var2) {
                  }
               });
            }
         });
         boolean var18 = ConfigurationManager.getInstance().get("everhub_comment_enable", true);
         int var19;
         if (var18) {
            this.commentSwitch.setVisibility(0);
            ImageView var20 = this.commentSwitch;
            if (var1.isRepliable) {
               if (LocaleHelper.isChinese()) {
                  var19 = R.drawable.everhub_item_comment_enable;
               } else {
                  var19 = R.drawable.everhub_item_comment_enable_eng;
               }
            } else if (LocaleHelper.isChinese()) {
               var19 = R.drawable.everhub_item_comment_disable;
            } else {
               var19 = R.drawable.everhub_item_comment_disable_eng;
            }

            var20.setImageResource(var19);
            // Reads the same preference already known to be true here, so this branch always
            // leaves the switch enabled.
            if (ConfigurationManager.getInstance().get("everhub_comment_enable", true)) {
               this.commentSwitch.setAlpha(1.0F);
               this.commentSwitch.setEnabled(true);
            } else {
               this.commentSwitch.setAlpha(0.3F);
               this.commentSwitch.setEnabled(false);
            }

            this.commentSwitch.setOnClickListener(new View.OnClickListener() {
               public void onClick(View var1x) {
                  String var2 = "";

                  try {
                     var2 = Global2.accountManager().getAccount().getInfo().getAuthToken();
                  } catch (Exception var4) {
                  }

                  SetReplyPermissionRequest var3 = new SetReplyPermissionRequest();
                  var3.permission.targetType = SetReplyPermissionRequest.TargetType.BLOG_NOTE.toString();
                  var3.permission.targetId = var1.noteGuid;
                  SetReplyPermissionRequest.PermissionLevel var8;
                  // Requests the opposite of the note's current reply state.
                  if (var1.isRepliable) {
                     var8 = SetReplyPermissionRequest.PermissionLevel.NO_ACCESS;
                  } else {
                     var8 = SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE;
                  }

                  var3.permission.permissionLevel = var8.toString();
                  final boolean var21 = var8 == SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE;
                  HttpRequest2 var6 = HttpClient.getInstance().newRequest().addHeader("auth", var2);
                  var6.setRawBody((new Gson()).toJson(var3, SetReplyPermissionRequest.class));
                  var6.setUseRawBody(true);
                  var6.setUrl(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-reply/permission");
                  var6.execute(new HttpCallback2() {
                     public void onSuccess(int var1x, String var2) {
                        // The local flag and icon follow the requested level only after the server
                        // accepts the change.
                        var1.isRepliable = var21;
                        // A recycled holder now shows another note, whose icon stays as bound.
                        if (boundItem != var1) {
                           return;
                        }

                        ImageView var4 = commentSwitch;
                        int var3;
                        if (var1.isRepliable) {
                           if (LocaleHelper.isChinese()) {
                              var3 = R.drawable.everhub_item_comment_enable;
                           } else {
                              var3 = R.drawable.everhub_item_comment_enable_eng;
                           }
                        } else if (LocaleHelper.isChinese()) {
                           var3 = R.drawable.everhub_item_comment_disable;
                        } else {
                           var3 = R.drawable.everhub_item_comment_disable_eng;
                        }

                        var4.setImageResource(var3);
                     }

                     public void onFailure(int var1, String var2) {
                     }
                  });
               }
            });
         } else {
            this.commentSwitch.setVisibility(8);
         }

         // A user-level permission, when given, overrides the enabled state set above; other
         // levels leave it as is.
         if (var3 != null) {
            if (TextUtils.equals(var3.permissionLevel, SetReplyPermissionRequest.PermissionLevel.NO_ACCESS.toString())) {
               this.commentSwitch.setAlpha(0.3F);
               this.commentSwitch.setEnabled(false);
            } else if (TextUtils.equals(var3.permissionLevel, SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString())) {
               this.commentSwitch.setAlpha(1.0F);
               this.commentSwitch.setEnabled(true);
            }
         }
      }

   }

   public void setDiscoveryHidden() {
      this.discoveryHidden = true;
   }

   /**
    * Returns this so it can be chained where the holder is created.
    */
   public PublicNoteViewHolder asSearchResult() {
      this.searchResultMode = true;
      return this;
   }

   public void hideAuthor() {
      this.authorHidden = true;
   }

   public void setClickListener(NoteClickListener var1) {
      this.clickListener = var1;
   }
}
