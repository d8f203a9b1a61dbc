/*
 * Shows a full-screen tutorial dialog in which a SpotlightView highlights one or more items while
 * a text panel, optional images and buttons explain them. An item added through addSpotlight
 * before the text is laid out becomes the anchor. Its drawable bounds, read through the phone or
 * tablet SpotlightLayoutPolicy, decide where layoutText places the text panel, and spotlightReady
 * later reveals that panel. onStart schedules the pulse animation and attaches a global-layout
 * listener that re-finds anchors after the activity's content resizes; onStop undoes both and
 * tells the tutorial step the dialog is hidden. Posted work runs on a main-looper Handler.
 */
package com.evernote.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.TabletDetector;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;
import enums.ActivationResult;
import logging.Logger2;

public class SpotlightDialog extends Dialog {
  protected static final Logger2 LOG = Logger2.create(SpotlightDialog.class);
  /**
   * Both policies start as mode 1 with secondary and tertiary 0. Every layout decision picks
   * tabletPolicy when TabletDetector.isTablet() is true and phonePolicy otherwise.
   */
  protected SpotlightDialog.SpotlightLayoutPolicy phonePolicy = new SpotlightDialog.SpotlightLayoutPolicy(1);
  protected SpotlightDialog.SpotlightLayoutPolicy tabletPolicy = new SpotlightDialog.SpotlightLayoutPolicy(1);
  /**
   * Set by layoutText once it has positioned text around a real anchor drawable; while it is
   * false, addSpotlight adopts each added item as the anchor.
   */
  protected boolean textInitialized = false;
  protected Activity activity;
  protected Tutorial.StepAction callback;
  protected SpotlightDialog.DialogCloseListener dismissCancelListener;
  protected String actionText;
  protected View customView;
  protected Fragment fragment;
  protected View anchorView;
  protected RelativeLayout textLayout;
  protected View topDivider;
  protected TextView titleView;
  protected View titleCheckmark;
  protected TextView textView;
  protected ImageView topImage;
  protected ImageView middleImage;
  protected Drawable sideImageDrawable;
  protected FrameLayout bottomContainer;
  protected RelativeLayout buttonBar;
  protected ImageView bulbView;
  protected ImageView closeXView;
  protected SpotlightView spotlightView;
  protected Button actionButton;
  protected Button skipButton;
  protected View whiteBox;
  protected LinearLayout messageContainer;
  /**
   * Item whose drawable bounds drive the anchor-relative text layout; set by addSpotlight or
   * setAnchor.
   */
  protected SpotlightView.SpotlightItem anchor;
  protected Handler handler;
  protected ViewGroup sideImages;
  protected ImageView sideTopImage;
  protected ImageView sideMiddleImage;
  /**
   * When true at onStart, the tutorial step is told again that the dialog is not hidden.
   */
  protected boolean pendingHide;
  /**
   * Limits the fade-in in spotlightReady to its first call.
   */
  protected boolean wasShown;
  protected boolean autoAnimate = true;
  protected boolean cancelOnBack = true;
  protected ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
  /**
   * Last known width and height of the activity's largest content view; 0 until spotlightReady or
   * the first global layout fills them in.
   */
  protected int actWidth;
  protected int actHeight;
  /**
   * Set by addSpotlight. If it is still false when the title view runs its first posted task, the
   * step callback is told the dialog is not hidden.
   */
  protected boolean anchorAdded;
  /** Set once the spotlight view has drawn for the first time. */
  protected boolean viewDrawn;
  protected InterceptableRelativeLayout.SizeChangedListener layoutChangeListener;
  /**
   * Runs 9 s after onStart and starts the SpotlightView pulse: it marks the view animating, stamps
   * the start time, and reposts pulseTask after removing any queued copy, so only one copy is
   * pending. Does nothing if the dialog is no longer showing or autoAnimate is false.
   */
  protected Runnable autoDismissTask = new Runnable() {
    public void run() {
      if (SpotlightDialog.this.isShowing() && SpotlightDialog.this.autoAnimate) {
        SpotlightView view = SpotlightDialog.this.spotlightView;
        SpotlightView.LOGGER.debug("startAnimation", null);
        view.animating = true;
        view.startTime = System.currentTimeMillis();
        view.handler.removeCallbacks(view.pulseTask);
        view.handler.post(view.pulseTask);
      }

    }
  };
  /**
   * The close X and the bulb log a tracking event and then cancel, so cancel listeners fire; a tap
   * on the spotlight view itself only dismisses.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View v) {
      switch(v.getId()) {
        case R.id.close_x:
          Tracker2.trackEvent("internal_android_click", "SpotlightDialog", "DoneBtn", 0L);
          SpotlightDialog.this.cancel();
          break;
        case R.id.spotlight:
          SpotlightDialog.this.dismiss();
          break;
        case R.id.bulb:
          Tracker2.trackEvent("internal_android_click", "SpotlightDialog", "BulbBtn", 0L);
          SpotlightDialog.this.cancel();
      }

    }
  };
  /**
   * Re-resolves every item's anchor view by its id, because a layout change can replace views. An
   * item whose anchor is ready gets fresh bounds and its onAnchorFound call. Each item is locked
   * meanwhile, so other code that synchronizes on it never sees it half updated.
   */
  protected Runnable refindAnchorsTask = new Runnable() {
    public void run() {
      if (SpotlightDialog.this.isShowing()) {
        if (SpotlightDialog.this.spotlightView != null) {
          for (SpotlightView.SpotlightItem item : SpotlightDialog.this.spotlightView.items) {
            synchronized(item) {
              SpotlightView.LOGGER.debug("refindAnchorView", null);
              item.anchorView = item.findAnchorView(item.anchorId);
              if (item.isAnchorReady()) {
                item.updateBounds();
                item.onAnchorFound();
              }
            }
          }
        }

      }
    }
  };

  /**
   * The public overloads forward to the private constructor, defaulting click-anywhere-to-dismiss
   * to false and the step callback to null.
   */
  public SpotlightDialog(Activity activity) {
    this(activity, (Fragment)null, false, (Tutorial.StepAction)null);
  }

  public SpotlightDialog(Activity activity, Fragment fragment) {
    this(activity, fragment, false, (Tutorial.StepAction)null);
  }

  public SpotlightDialog(Activity activity, Fragment fragment, boolean clickAnywhereToDismiss) {
    this(activity, fragment, clickAnywhereToDismiss, (Tutorial.StepAction)null);
  }

  public SpotlightDialog(Activity activity, Fragment fragment, Tutorial.StepAction callback) {
    this(activity, fragment, false, callback);
  }

  /**
   * Inflates getLayoutId(), looks up the child views and wires the listeners. getLayoutId runs
   * during construction, so an override must not read its own subclass's fields, which are not yet
   * assigned at that point.
   */
  private SpotlightDialog(Activity activity, Fragment fragment, boolean clickAnywhereToDismiss, Tutorial.StepAction callback) {
    super(activity, R.style.HelpDialog);
    this.activity = activity;
    this.handler = new Handler(Looper.getMainLooper());
    this.fragment = fragment;
    this.callback = callback;
    this.setContentView(this.getLayoutId());
    this.anchorView = this.findViewById(R.id.anchor);
    this.textLayout = (RelativeLayout)this.findViewById(R.id.text_layout);
    this.topDivider = this.findViewById(R.id.top_divider);
    this.titleView = (TextView)this.findViewById(R.id.title);
    this.titleCheckmark = this.findViewById(R.id.title_checkmark);
    this.textView = (TextView)this.findViewById(R.id.text);
    this.topImage = (ImageView)this.findViewById(R.id.top_image);
    this.middleImage = (ImageView)this.findViewById(R.id.middle_image);
    this.bottomContainer = (FrameLayout)this.findViewById(R.id.bottom_container);
    this.buttonBar = (RelativeLayout)this.findViewById(R.id.button_bar);
    // The bulb and close X are looked up inside the button bar, so the layout must nest them
    // there.
    this.bulbView = (ImageView)this.buttonBar.findViewById(R.id.bulb);
    this.closeXView = (ImageView)this.buttonBar.findViewById(R.id.close_x);
    this.spotlightView = (SpotlightView)this.findViewById(R.id.spotlight);
    this.actionButton = (Button)this.findViewById(R.id.action_button);
    ViewGroup skipBar = (ViewGroup)this.findViewById(R.id.skip_bar);
    this.skipButton = (Button)this.findViewById(R.id.skip_button);
    this.whiteBox = this.findViewById(R.id.white_box);
    this.messageContainer = (LinearLayout)this.findViewById(R.id.message_container_view);
    TextView tutorialStep = (TextView)this.findViewById(R.id.tutorial_step);
    this.sideImages = (ViewGroup)this.findViewById(R.id.side_images);
    // The side-image group is optional in the layout; without it the side images stay null, and
    // updateImageVisibility checks for that.
    if (this.sideImages != null) {
      this.sideTopImage = (ImageView)this.sideImages.findViewById(R.id.side_top_image);
      this.sideMiddleImage = (ImageView)this.sideImages.findViewById(R.id.side_middle_image);
    }

    ViewUtils.setRoundedBackground(this.whiteBox, activity.getResources().getColor(R.color.white), NetworkUtils.dpToPx(4.0F));
    // On a real root size change, only the gravity-only policy (mode 3) lays out the text again;
    // anchor-relative modes are laid out again by spotlightReady or setAnchor. The call is posted
    // so it runs after the current layout pass.
    this.layoutChangeListener = new InterceptableRelativeLayout.SizeChangedListener() {
      public void onSizeChanged2(int w, int h, int oldw, int oldh) {
        if (SpotlightDialog.this.getWindow() != null) {
          SpotlightDialog.LOG.debug("onLayoutChange params w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh, null);
          if (w != oldw || h != oldh) {
            SpotlightDialog.SpotlightLayoutPolicy policy;
            if (TabletDetector.isTablet()) {
              policy = SpotlightDialog.this.tabletPolicy;
            } else {
              policy = SpotlightDialog.this.phonePolicy;
            }

            if (3 == policy.getMode()) {
              SpotlightDialog.this.handler.post(new Runnable() {
                public void run() {
                  SpotlightDialog.this.layoutText();
                }
              });
            }

          }
        }
      }
    };
    InterceptableRelativeLayout root = (InterceptableRelativeLayout)this.findViewById(R.id.root);
    root.setSizeChangedListener(this.layoutChangeListener);
    // Runs after the first layout pass. If no spotlight item has been added by then, the step
    // callback is told the dialog is not hidden.
    this.titleView.post(new Runnable() {
      public void run() {
        if (!SpotlightDialog.this.anchorAdded) {
          SpotlightDialog.this.notifyVisibility(false);
        }

      }
    });
    // A step callback supplies the title and an HTML description for the message.
    if (null != callback) {
      this.setTitle(callback.title);
      this.textView.setText(Html.fromHtml(callback.description));
    }

    if (null != this.customView) {
      this.setCustomView(this.customView);
    }

    this.bulbView.setOnClickListener(this.clickListener);
    this.closeXView.setOnClickListener(this.clickListener);
    this.spotlightView.setOnClickListener(this.clickListener);
    this.spotlightView.setClickAnyWhereToDismiss(clickAnywhereToDismiss);
    this.spotlightView.setSpotlightDialog(this);
    if (this.actionText != null) {
      this.actionButton.setText(this.actionText);
      this.actionButton.setVisibility(View.VISIBLE);
      this.actionButton.setOnClickListener(new DialogButtonListener(this));
    }

    this.skipButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        SpotlightDialog.this.cancel();
      }
    });
    // Key code 4 is the back key: it is only tracked and returns false, so the dialog still
    // handles it. Key code 82 is the menu key, and returning true consumes it.
    this.setOnKeyListener(new DialogInterface.OnKeyListener() {
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean back = false;
        switch(keyCode) {
          case 4:
            Tracker2.trackEvent("internal_android_click", "SpotlightDialog", "BackKey", 0L);
            break;
          case 82:
            back = true;
        }

        return back;
      }
    });
  }

  /**
   * With attach true, hooks a global-layout listener onto the activity's largest content view.
   * Each layout posts a check that stores that view's size in actWidth and actHeight and, while
   * the dialog is showing, posts refindAnchorsTask. With attach false, removes the listener from
   * the decor root view's observer. Any exception is logged, not thrown.
   */
  private void updateLayoutListener(boolean attach) {
    try {
      Activity act = this.activity;
      if (act == null) {
        return;
      }

      if (attach) {
        // The listener captures contentView, so sizes are always read from the view chosen at
        // attach time.
        View contentView = this.findLargestView(act.getWindow().getDecorView().getRootView(), 0);
        this.globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
          public void onGlobalLayout() {
            SpotlightDialog.LOG.debug("onGlobalLayout() new", null);
            SpotlightDialog.this.handler.post(new Runnable() {
              public void run() {
                try {
                  if (!SpotlightDialog.this.isShowing()) {
                    return;
                  }

                  int newW = contentView.getWidth();
                  int newH = contentView.getHeight();
                  SpotlightDialog.LOG.debug("onGlobalLayout() actWidth/Height: " + SpotlightDialog.this.actWidth + "/" + SpotlightDialog.this.actHeight + " newW/newH: " + newW + "/" + newH, null);
                  if (newW != SpotlightDialog.this.actWidth || newH != SpotlightDialog.this.actHeight) {
                    SpotlightDialog.LOG.debug("onGlobalLayout() size changed", null);
                  }

                  SpotlightDialog.this.actWidth = newW;
                  SpotlightDialog.this.actHeight = newH;
                  if (SpotlightDialog.this.spotlightView != null) {
                    SpotlightDialog.this.handler.post(SpotlightDialog.this.refindAnchorsTask);
                    return;
                  }
                } catch (Exception e) {
                  SpotlightDialog.LOG.debug("onGlobalLayout() - Error updating spotlight dialog", e);
                }

              }
            });
          }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
      } else if (this.globalLayoutListener != null) {
        this.activity.getWindow().getDecorView().getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this.globalLayoutListener);
      }

    } catch (Exception e) {
      LOG.error("Error updating global layout listener state to: " + attach, e);
    }
  }

  /**
   * Searches at most three levels down for the largest ViewGroup, scored by width plus height. In
   * a group with several children, each child ViewGroup is scored directly; a lone child, or any
   * child that is not a group, is searched one level deeper. Example: a decor view with one child
   * goes down a level; if that child holds groups of 1080x200 and 1080x1700, the scores 1280 and
   * 2780 pick the second. Returns the group itself when nothing scores above 0, and null for a
   * non-group or at depth 3.
   */
  private View findLargestView(View view, int depth) {
    if (depth == 3) {
      return null;
    } else if (!(view instanceof ViewGroup)) {
      return null;
    } else {
      ViewGroup vg = (ViewGroup)view;
      int bestSize = 0;
      View ret = vg;
      int count = vg.getChildCount();

      for(int i = 0; i < count; ++i) {
        View child = vg.getChildAt(i);
        int size;
        if (child instanceof ViewGroup && count > 1) {
          size = child.getWidth() + child.getHeight();
          if (size > bestSize) {
            ret = child;
            bestSize = size;
          }
        } else {
          child = this.findLargestView(child, depth + 1);
          if (child instanceof ViewGroup) {
            size = child.getWidth() + child.getHeight();
            if (size > bestSize) {
              ret = child;
              bestSize = size;
            }
          }
        }
      }

      return ret;
    }
  }

  /**
   * Subclasses may override this to inflate another layout, which must still contain every id the
   * constructor looks up.
   */
  protected int getLayoutId() {
    return R.layout.help_dialog_new;
  }

  /**
   * Tells the step callback whether the dialog is hidden. True is passed at once; false is posted
   * to the main handler and delivered after the current work.
   */
  protected void notifyVisibility(boolean status) {
    if (status) {
      if (this.callback != null) {
        this.callback.setDialogHidden(status);
      }
    } else {
      this.handler.post(new Runnable() {
        public void run() {
          if (SpotlightDialog.this.callback != null) {
            SpotlightDialog.this.callback.setDialogHidden(false);
          }

        }
      });
    }

  }

  /**
   * If its drawable is not set yet, layoutText returns early and textInitialized stays false, so
   * the next added item takes over as anchor. Every item is then attached to the spotlight view,
   * and the view's items are refreshed and laid out again.
   */
  public void addSpotlight(SpotlightView.SpotlightItem item) {
    if (!this.textInitialized) {
      this.anchor = item;
      this.layoutText();
    }

    SpotlightView view = this.spotlightView;
    item.spotlightView = view;
    view.items.add(item);
    view.refreshItems();
    view.requestLayout();
    this.anchorAdded = true;
  }

  /**
   * Makes the message one unwrapped line: maxWidth 2000 px and WRAP_CONTENT params let it size to
   * its content. The params are LinearLayout ones, so the message's parent must be a LinearLayout.
   */
  public void configureSingleLineTitle() {
    if (this.textView != null) {
      this.textView.setSingleLine();
      this.textView.setMaxLines(1);
      this.textView.setMaxWidth(2000);
      LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      this.textView.setLayoutParams(textLp);
    }

  }

  /**
   * Positions textLayout for the current policy. Mode 3 only sets gravity and fills the parent,
   * reading secondary in portrait and tertiary in landscape. Other modes size and place the panel
   * against the anchor drawable's bounds, and they return early, changing nothing, without an
   * anchor or drawable. Every path that gets past those checks then updates image visibility.
   */
  protected void layoutText() {
    SpotlightDialog.SpotlightLayoutPolicy policy;
    if (TabletDetector.isTablet()) {
      policy = this.tabletPolicy;
    } else {
      policy = this.phonePolicy;
    }

    if (3 != policy.getMode()) {
      if (this.anchor == null) {
        LOG.debug("Cannot init text.  Spotlight anchor has null drawable.", null);
        return;
      }

      Drawable d = this.anchor.drawable;
      if (d == null) {
        LOG.debug("Cannot init text.  Spotlight anchor has null drawable.", null);
        return;
      }

      this.textInitialized = true;
      Rect bounds = d.getBounds();
      Display display = this.getWindow().getWindowManager().getDefaultDisplay();
      int displayWidth = display.getWidth();
      int displayHeight = display.getHeight();
      int anchorX = bounds.centerX();
      int anchorY = bounds.centerY();
      int statusBarHeight = SpotlightView.getStatusBarHeight(this.activity);
      int orientation = this.getContext().getResources().getConfiguration().orientation;
      // Orientation 2 is landscape; a display wider than it is tall counts as landscape, whatever
      // the configuration reports.
      if (displayWidth > displayHeight) {
        orientation = 2;
      }

      LOG.info("initTextLayout() orientation=" + orientation, null);
      RelativeLayout.LayoutParams textLp = null;
      int padding = this.activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_padding);
      int textAreaMinHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_area_min_height);
      int textAreaRequiredHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_top_bottom_padding);
      // Height the text needs: the padding above and below plus the minimum text area, e.g. 2 * 16
      // + 100 = 132 px.
      textAreaRequiredHeight = 2 * textAreaRequiredHeight + textAreaMinHeight;
      int spotlightPadding = this.activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_spotlight_padding);
      SpotlightDialog.SpotlightLayoutPolicy currentPolicy;
      if (TabletDetector.isTablet()) {
        currentPolicy = this.tabletPolicy;
      } else {
        currentPolicy = this.phonePolicy;
      }

      // The policy mode maps to case 1 or 2; an unmapped mode reaches default, which leaves
      // textLayout as it was.
      switch(SpotlightDialogMaps.menuTypeMap[ActivationResult.ordinal(currentPolicy.getMode())]) {
        case 1:
          if (2 == orientation) {
            this.textLayout.setGravity(Gravity.CENTER_VERTICAL);
            // Tertiary 3 asks, in landscape, for a full-width strip above or below the anchor,
            // falling back to a side placement when the strip is too short.
            if (currentPolicy.getTertiary() == 3) {
              // Prefer a full-width text area above or below the anchor when it fits
              RelativeLayout.LayoutParams edgeLp = null;
              int verticalGravity = Gravity.CENTER_VERTICAL;
              if (this.isAnchorOnTop(this.anchor)) {
                // Room below the anchor: a display 1080 high with a 60 px status bar and an anchor
                // bottom of 400 leaves 1080 - 460 = 620 px, enough for 132, so the area starts at
                // y 400 and is 680 px high.
                if (displayHeight - (statusBarHeight + bounds.bottom) >= textAreaRequiredHeight) {
                  edgeLp = new RelativeLayout.LayoutParams(displayWidth, displayHeight - bounds.bottom);
                  edgeLp.topMargin = bounds.bottom;
                  edgeLp.leftMargin = 0;
                  verticalGravity = Gravity.TOP;
                }
              } else if (bounds.top - statusBarHeight >= textAreaRequiredHeight) {
                edgeLp = new RelativeLayout.LayoutParams(displayWidth, bounds.top);
                edgeLp.topMargin = 0;
                edgeLp.leftMargin = 0;
                verticalGravity = Gravity.BOTTOM;
              }

              if (edgeLp != null) {
                // The text hugs the edge nearest the anchor and aligns to the right.
                this.textLayout.setGravity(verticalGravity | Gravity.RIGHT);
                this.textLayout.setLayoutParams(edgeLp);
                this.textLayout.requestLayout();
                break;
              }
            }

            // Side placement: the text fills the height on the side opposite the anchor, kept
            // spotlightPadding away from it, and leans toward the anchor.
            if (this.isAnchorOnLeft(this.anchor)) {
              textLp = new RelativeLayout.LayoutParams(displayWidth - bounds.right - spotlightPadding, displayHeight);
              textLp.topMargin = 0;
              textLp.leftMargin = bounds.right + spotlightPadding;
              this.textLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
              textLp = new RelativeLayout.LayoutParams(bounds.left - spotlightPadding, displayHeight);
              textLp.topMargin = 0;
              textLp.leftMargin = 0;
              this.textLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
          } else if (this.isAnchorOnTop(this.anchor)) {
            // Portrait: the text goes below an anchor in the upper half, or above one in the lower
            // half, spotlightPadding away and hugging the anchor's side.
            textLp = new RelativeLayout.LayoutParams(displayWidth, displayHeight - bounds.bottom - spotlightPadding);
            textLp.topMargin = bounds.bottom + spotlightPadding;
            textLp.leftMargin = 0;
            this.textLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
          } else {
            textLp = new RelativeLayout.LayoutParams(displayWidth, bounds.top - spotlightPadding);
            textLp.topMargin = 0;
            textLp.leftMargin = 0;
            this.textLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
          }

          this.textLayout.setLayoutParams(textLp);
          this.textLayout.requestLayout();
          break;
        case 2:
          if (2 == orientation) {
            this.textLayout.setGravity(Gravity.CENTER_VERTICAL);
            int secondary = currentPolicy.getSecondary();
            // Landscape: unless secondary is 0 or 1, the text prefers the full-width strip below
            // the anchor when it holds textAreaRequiredHeight, aligned to the bottom of the
            // screen.
            if (secondary != 0 && secondary != 1 && displayHeight - (statusBarHeight + bounds.bottom) >= textAreaRequiredHeight) {
              textLp = new RelativeLayout.LayoutParams(displayWidth, displayHeight - bounds.bottom);
              textLp.topMargin = bounds.bottom;
              textLp.leftMargin = 0;
              this.textLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
              this.textLayout.setLayoutParams(textLp);
              this.textLayout.requestLayout();
              break;
            }

            // Otherwise the text takes the side opposite the anchor, with no padding, and is
            // aligned to the far screen edge rather than toward the anchor.
            if (this.isAnchorOnLeft(this.anchor)) {
              textLp = new RelativeLayout.LayoutParams(displayWidth - bounds.right, displayHeight);
              textLp.topMargin = 0;
              textLp.leftMargin = bounds.right;
              this.textLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            } else {
              textLp = new RelativeLayout.LayoutParams(bounds.left, displayHeight);
              textLp.topMargin = 0;
              textLp.leftMargin = 0;
              this.textLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
          } else {
            int secondary = currentPolicy.getSecondary();
            // Portrait: unless secondary is 0 or 2, the strip below the anchor is used when it is
            // tall enough.
            if (secondary != 0 && secondary != 2 && displayHeight - (statusBarHeight + bounds.bottom) >= textAreaRequiredHeight) {
              textLp = new RelativeLayout.LayoutParams(displayWidth, displayHeight - bounds.bottom);
              textLp.topMargin = bounds.bottom;
              textLp.leftMargin = 0;
              this.textLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
              this.textLayout.setLayoutParams(textLp);
              this.textLayout.requestLayout();
              break;
            }

            // Otherwise the text goes below an upper-half anchor or above a lower-half one, pushed
            // each time to the far screen edge.
            if (this.isAnchorOnTop(this.anchor)) {
              textLp = new RelativeLayout.LayoutParams(displayWidth, displayHeight - bounds.bottom);
              textLp.topMargin = bounds.bottom;
              textLp.leftMargin = 0;
              this.textLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            } else {
              textLp = new RelativeLayout.LayoutParams(displayWidth, bounds.top);
              textLp.topMargin = 0;
              textLp.leftMargin = 0;
              this.textLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
          }

          this.textLayout.setLayoutParams(textLp);
          this.textLayout.requestLayout();
          break;
        default:
          break;
      }
    } else {
      // Mode 3 keeps the existing layout params and changes only gravity and height, so the
      // panel's position comes from the XML layout.
      RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams)this.textLayout.getLayoutParams();
      int orientation = this.getContext().getResources().getConfiguration().orientation;
      SpotlightDialog.SpotlightLayoutPolicy currentPolicy;
      if (TabletDetector.isTablet()) {
        currentPolicy = this.tabletPolicy;
      } else {
        currentPolicy = this.phonePolicy;
      }

      int layoutType;
      if (2 == orientation) {
        layoutType = currentPolicy.getTertiary();
      } else {
        layoutType = currentPolicy.getSecondary();
      }

      // Mapped values 1 to 4 lean the text left, top, right or bottom. Anything else centres it
      // and adds rule 13, RelativeLayout.CENTER_IN_PARENT.
      switch(SpotlightDialogMaps.layoutTypeMap[ActivationResult.ordinal(layoutType)]) {
        case 1:
          this.textLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
          textLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
          break;
        case 2:
          this.textLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
          textLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
          break;
        case 3:
          this.textLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
          textLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
          break;
        case 4:
          this.textLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
          textLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
          break;
        default:
          this.textLayout.setGravity(Gravity.CENTER);
          textLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
          textLp.addRule(13);
      }

      this.textLayout.setLayoutParams(textLp);
      this.textLayout.setVisibility(View.VISIBLE);
      this.textLayout.requestLayout();
    }

    this.updateImageVisibility();
  }

  /**
   * True when the anchor's centre lies left of half the display width, e.g. centreX 300 on a 1080
   * px display, whose half is 540. The anchor's drawable must be set.
   */
  private boolean isAnchorOnLeft(SpotlightView.SpotlightItem anchor) {
    if (anchor == null) {
      return false;
    } else {
      int displayWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
      Rect anchorBound = anchor.drawable.getBounds();
      return anchorBound.centerX() < displayWidth >> 1;
    }
  }

  /**
   * Compares the centre with half the height left after the status bar, e.g. (1920 - 60) / 2 =
   * 930, so a centreY of 900 counts as top.
   */
  private boolean isAnchorOnTop(SpotlightView.SpotlightItem anchor) {
    if (anchor == null) {
      return false;
    } else {
      int displayHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight() - SpotlightView.getStatusBarHeight(this.activity);
      Rect anchorBound = anchor.drawable.getBounds();
      return anchorBound.centerY() < displayHeight >> 1;
    }
  }

  /**
   * Resolves the string now and, once the button exists, shows the action button with a
   * DialogButtonListener bound to this dialog.
   */
  public void setActionText(int id) {
    this.actionText = this.activity.getString(id);
    if (this.actionButton != null) {
      this.actionButton.setText(this.actionText);
      this.actionButton.setVisibility(View.VISIBLE);
      this.actionButton.setOnClickListener(new DialogButtonListener(this));
    }

  }

  /**
   * Replaces whatever the bottom container holds; the view is added MATCH_PARENT wide (-1) and
   * WRAP_CONTENT high (-2).
   */
  public void setCustomView(View view) {
    if (this.bottomContainer != null) {
      this.bottomContainer.removeAllViews();
      this.bottomContainer.addView(view, -1, -2);
    }

    this.customView = view;
  }

  public void setButtonBarVisibility(int visibility) {
    this.buttonBar.setVisibility(visibility);
  }

  /**
   * One listener object receives both dismiss and cancel events; on an Android dialog, cancel is
   * followed by dismiss.
   */
  public void setDismissCancelListener(SpotlightDialog.DialogCloseListener listener) {
    this.dismissCancelListener = listener;
    this.setOnDismissListener(listener);
    this.setOnCancelListener(listener);
  }

  public void setClickAnyWhereToDismiss(boolean clickAnyWhereToDismiss) {
    if (this.spotlightView != null) {
      this.spotlightView.setClickAnyWhereToDismiss(clickAnyWhereToDismiss);
    }

  }

  public void setDrawOutline(boolean draw) {
    this.spotlightView.setDrawOutline(draw);
  }

  public void setTextGravity(int gravity) {
    if (this.textView != null) {
      this.textView.setGravity(gravity);
    }

  }

  /**
   * super handles the back press first. The extra tracking and cancel happen only with
   * cancelOnBack set, no step callback and no tutorial in progress.
   */
  public void onBackPressed() {
    super.onBackPressed();
    if (this.cancelOnBack && this.callback == null && !TutorialManager.INSTANCE.isInTutorial()) {
      Tracker2.trackEvent("internal_android_click", "SpotlightDialog", "BulbBtn", 0L);
      this.cancel();
    }

  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window window = this.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // The window fills the screen, so spotlight coordinates line up with the
    // display.
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(lp);
    window.setWindowAnimations(R.style.DialogNoAnimation);
    // FLAG_DIM_BEHIND is cleared because the spotlight view draws its own dimming.
    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    // Text is laid out here too, so a mode-3 policy applies before the first frame; other modes
    // return early until an anchor with a drawable exists.
    this.layoutText();
  }

  /**
   * Stops the spotlight animation once the window is detached.
   */
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (this.spotlightView != null) {
      this.spotlightView.stopAnimation();
    }

  }

  /**
   * Runs on every start. Any pending pulse start is removed before a new one is queued 9 s out, so
   * restarts don't stack; then the layout listener is attached.
   */
  public void onStart() {
    super.onStart();
    if (this.pendingHide) {
      this.handler.post(new Runnable() {
        public void run() {
          SpotlightDialog.this.notifyVisibility(false);
        }
      });
    }

    if (this.spotlightView != null) {
      this.handler.removeCallbacks(this.autoDismissTask);
      this.handler.postDelayed(this.autoDismissTask, 9000L);
    }

    this.updateLayoutListener(true);
  }

  /**
   * Reverses onStart: reports the dialog hidden, detaches the layout listener, and cancels any
   * queued or running pulse.
   */
  public void onStop() {
    super.onStop();
    this.notifyVisibility(true);
    this.updateLayoutListener(false);
    if (this.spotlightView != null) {
      this.handler.removeCallbacks(this.autoDismissTask);
      this.spotlightView.stopAnimation();
    }

  }

  public void setMessageGravity(int gravity) {
    if (this.messageContainer != null) {
      this.messageContainer.setGravity(gravity);
    }

  }

  /**
   * Uses one policy for phones and tablets; layoutText reads the policies each time it runs, so
   * later calls pick up the change.
   */
  public void setPolicies(SpotlightDialog.SpotlightLayoutPolicy policy) {
    this.phonePolicy = policy;
    this.tabletPolicy = policy;
  }

  public void setTextDrawableLeft(@DrawableRes int res) {
    if (this.textView != null) {
      this.textView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

  }

  public void setTextRes(int resource) {
    String text = this.getContext().getString(resource);
    this.textView.setText(text);
  }

  public void setCancelable(boolean flag) {
    super.setCancelable(flag);
  }

  /**
   * Resolves the resource and goes through setTitle(CharSequence), so a title set this way always
   * shows the header.
   */
  public void setTitle(int res) {
    this.setTitle(this.getContext().getString(res));
  }

  /** Shows or hides the header: the title and the divider under it. */
  public void setShowHeader(boolean show) {
    int visibility = show ? View.VISIBLE : View.GONE;
    this.titleView.setVisibility(visibility);
    this.topDivider.setVisibility(visibility);
  }

    /**
     * Null text hides the title and its divider; any other text, even empty, shows both.
     */
    public void setTitle(CharSequence text) {
    this.titleView.setText(text);
    if (null == text) {
      this.titleView.setVisibility(View.GONE);
      this.topDivider.setVisibility(View.GONE);
    } else {
      this.titleView.setVisibility(View.VISIBLE);
      this.topDivider.setVisibility(View.VISIBLE);
    }

  }

  public void setText(CharSequence text) {
    this.textView.setText(text);
  }

  /**
   * With no side drawable, every image view is hidden. Otherwise a display whose width is not
   * above its height shows only middleImage, and a wider one shows the side group with only its
   * middle image.
   */
  private void updateImageVisibility() {
    if (this.sideImageDrawable == null) {
      if (this.sideImages != null) {
        this.sideImages.setVisibility(View.GONE);
      }

      if (this.topImage != null) {
        this.topImage.setVisibility(View.GONE);
      }

      if (this.middleImage != null) {
        this.middleImage.setVisibility(View.GONE);
      }

    } else {
      Display display = this.getWindow().getWindowManager().getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      int layout;
      if (width > height) {
        layout = 2;
      } else {
        layout = 1;
      }

      if (layout == 1) {
        if (this.topImage != null) {
          this.topImage.setVisibility(View.GONE);
        }

        if (this.middleImage != null) {
          this.middleImage.setVisibility(null == this.sideImageDrawable ? View.GONE : View.VISIBLE);
        }

        if (this.sideImages != null) {
          this.sideImages.setVisibility(View.GONE);
        }
      } else {
        if (this.topImage != null) {
          this.topImage.setVisibility(View.GONE);
        }

        if (this.middleImage != null) {
          this.middleImage.setVisibility(View.GONE);
        }

        if (this.sideImages == null) {
          return;
        }

        this.sideImages.setVisibility(View.VISIBLE);
        if (this.sideTopImage != null) {
          this.sideTopImage.setVisibility(View.GONE);
        }

        if (this.sideMiddleImage != null) {
          this.sideMiddleImage.setVisibility(null != this.sideImageDrawable ? View.VISIBLE : View.GONE);
        }
      }

    }
  }

  /**
   * The drawable goes into both image slots, so updateImageVisibility can show whichever suits the
   * display's shape.
   */
  public void setSideImage(Drawable drawable) {
    this.sideImageDrawable = drawable;
    if (this.middleImage != null) {
      this.middleImage.setImageDrawable(drawable);
    }

    if (this.sideMiddleImage != null) {
      this.sideMiddleImage.setImageDrawable(drawable);
    }

    this.updateImageVisibility();
  }

  public void setPhonePolicy(SpotlightDialog.SpotlightLayoutPolicy phonePolicy) {
    this.phonePolicy = phonePolicy;
  }

  public void setTabletPolicy(SpotlightDialog.SpotlightLayoutPolicy tabletPolicy) {
    this.tabletPolicy = tabletPolicy;
  }

  /**
   * Replaces the anchor and lays out the text again at once.
   */
  public void setAnchor(SpotlightView.SpotlightItem anchor) {
    this.anchor = anchor;
    this.layoutText();
  }

  /**
   * titleCheckmark must be an ImageView in the layout, since showing it casts it.
   */
  public void setTitleCheckmark(boolean show) {
    if (this.titleCheckmark != null) {
      this.titleCheckmark.setVisibility(show ? View.VISIBLE : View.GONE);
      if (show) {
        ((ImageView)this.titleCheckmark).setImageResource(R.drawable.tutorial_check);
      }
    }

  }

  /**
   * Measures the highlighted items again; once all anchors are found the text is laid out.
   */
  public void update(boolean animate) {
    if (this.spotlightView != null) {
      this.spotlightView.refreshItems();
    }
  }

  /**
   * Redraws the spotlight, e.g. after an anchor was found.
   */
  public void refresh() {
    if (this.spotlightView != null) {
      this.spotlightView.postInvalidate();
    }
  }

  /**
   * Lays out the text again and reveals the text panel and the button bar; only the first call
   * fades the text in over 300 ms. It also records the content view's size once, giving the
   * global-layout check a baseline to compare against.
   */
  public void spotlightReady() {
    boolean firstShow = !this.wasShown;
    this.wasShown = true;
    this.layoutText();
    this.textLayout.setVisibility(View.VISIBLE);
    this.buttonBar.setVisibility(View.VISIBLE);
    if (firstShow) {
      LOG.debug("firstShow -- starting animation", null);
      this.textLayout.setAlpha(0.0F);
      this.textLayout.animate().alpha(1.0F).setDuration(300L);
    }

    if (this.actWidth == 0) {
      try {
        View rootView = this.findLargestView(this.activity.getWindow().getDecorView().getRootView(), 0);
        this.actWidth = rootView.getWidth();
        this.actHeight = rootView.getHeight();
      } catch (Exception e) {
        LOG.error("spotlightReady() - Couldn't get root view height and width", e);
      }
    }

  }

  /** Typeface style of the title or message text (the original styles are lost; title bold, message plain). */
  public static class Style {
    /**
     * A Typeface style constant such as BOLD or NORMAL.
     */
    final int typefaceStyle;

    Style(int typefaceStyle) {
      this.typefaceStyle = typefaceStyle;
    }

    public static Style title() {
      return new Style(android.graphics.Typeface.BOLD);
    }

    public static Style message() {
      return new Style(android.graphics.Typeface.NORMAL);
    }
  }

  /**
   * Keeps the current typeface family and changes only its style.
   */
  public void setTitleStyle(Style style) {
    if (titleView != null) titleView.setTypeface(titleView.getTypeface(), style.typefaceStyle);
  }

  public void setMessageStyle(Style style) {
    if (textView != null) textView.setTypeface(textView.getTypeface(), style.typefaceStyle);
  }

  /**
   * The default handlers only log; one instance can serve as dismiss, cancel and click listener.
   */
  public static class DialogCloseListener implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    public DialogCloseListener() {
    }

    public void onClick(DialogInterface dialog, int which) {
      SpotlightDialog.LOG.debug("onClick", null);
    }

    public void onCancel(DialogInterface dialog) {
      SpotlightDialog.LOG.debug("onCancel", null);
    }

    public void onDismiss(DialogInterface dialog) {
      SpotlightDialog.LOG.debug("onDismiss", null);
    }
  }

  /**
   * Three ints read by layoutText: mode picks the strategy, with 3 meaning gravity only, and
   * secondary and tertiary tune it for portrait and landscape.
   */
  public static class SpotlightLayoutPolicy {
    private int mode;
    private int secondary;
    private int tertiary;

    /**
     * secondary and tertiary stay 0, which blocks the below-anchor strip in layoutText's second
     * placement case in both orientations.
     */
    public SpotlightLayoutPolicy(int mode) {
      this.mode = 1;
      this.mode = mode;
    }

    public SpotlightLayoutPolicy(int mode, int secondary, int tertiary) {
      this.mode = 1;
      this.mode = mode;
      this.secondary = secondary;
      this.tertiary = tertiary;
    }

    public int getMode() {
      return this.mode;
    }

    public int getSecondary() {
      return this.secondary;
    }

    public int getTertiary() {
      return this.tertiary;
    }

    /**
     * Gravity-only policy using value 5 in both orientations.
     */
    public static SpotlightDialog.SpotlightLayoutPolicy createWide() {
      return new SpotlightDialog.SpotlightLayoutPolicy(3, 5, 5);
    }

    /**
     * tertiary 3 is the value layoutText's first placement case checks before trying the landscape
     * above-or-below strip.
     */
    public static SpotlightDialog.SpotlightLayoutPolicy createMedium() {
      return new SpotlightDialog.SpotlightLayoutPolicy(1, 4, 3);
    }

    /**
     * Like createMedium but with secondary 2.
     */
    public static SpotlightDialog.SpotlightLayoutPolicy createCompact() {
      return new SpotlightDialog.SpotlightLayoutPolicy(1, 2, 3);
    }
  }
}
