/*
 * Handles the ink toolbar. Menu clicks drive the composer's ink PageController through undo, redo,
 * cut, erase, page erase and the pen palette. onMenuPrepared redraws each item's enabled state,
 * icon and visibility from that controller's mode, pen style and undo history. The nav buttons
 * share the composer's readyFlag: a press clears it, and the runnable handed to the host sets it
 * again, so presses in between are swallowed. onViewClicked stops the ink editor and saves when an
 * ink session is open. Each branch casts inkControl to PageController without a check.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evernote.client.tracker.Tracker2;
import com.evernote.eninkcontrol.InkEventListener;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageView2;
import com.evernote.util.ToolbarUtils;
import com.obnevio.oldEverTask.R;
import backend.PageBackend;
import app.notebook2.PenKitUtils;
import android.utils.ThemeUtilsKt;
import com.evernote.note.composer.richtext.ToolbarManager.NoOpActionHandler;

import java.util.List;

class InkMenuCallback extends NoOpActionHandler {

    /**
     * The composer whose inkControl, readyFlag, toolbar controller and stylePopup every handler
     * here reads and changes.
     */
    final RichTextComposer composer;

    InkMenuCallback(RichTextComposer composer) {
        this.composer = composer;
    }

    @Override
    public boolean onMenuItemClicked(final MenuItem item) {
        // With no ink control the click is reported as unhandled (false), before any tracking or
        // toolbar refresh.
        if (composer.inkControl == null) {
            return false;
        }

        // ink modes: 1 = pen, 2 = cut, 3 = erase
        switch (item.getItemId()) {
            case R.id.nav_down_button: {
                // A press while the flag is false is consumed (true) but does nothing until
                // FlagResetRunnable sets the flag again.
                if (!composer.readyFlag.get()) {
                    return true;
                }
                // The flag is cleared before the hand-off, so only the host's later call of the
                // runnable re-enables this button.
                composer.readyFlag.set(false);
                // The down button is tracked under the undo action and the up button under redo.
                Tracker2.trackEvent("note", "ink", "undo", 0L);

                PageBackend pageControl = composer.inkControl;
                Context context = composer.getContext();
                FlagResetRunnable flagResetRunnable = new FlagResetRunnable(this);
                PageController pageController = (PageController) pageControl;
                // A new View carrying the down-button ID is passed to the host together with the
                // reset runnable.
                View downNavButton = new View(context);
                downNavButton.setId(R.id.down_navbutton_id);
                pageController.host.onViewAttached(downNavButton, flagResetRunnable);
                return true;
            }
            case R.id.nav_up_button: {
                // Same guard and flag hand-off as the down button, with SetFlagRunnable passed to
                // the host instead.
                if (!composer.readyFlag.get()) {
                    return true;
                }
                composer.readyFlag.set(false);
                Tracker2.trackEvent("note", "ink", "redo", 0L);

                PageBackend pageControl = composer.inkControl;
                Context context = composer.getContext();
                SetFlagRunnable upNavButtonCallback = new SetFlagRunnable(this);
                PageController pageController = (PageController) pageControl;
                View upNavButton = new View(context);
                upNavButton.setId(R.id.up_navbutton_id);
                pageController.host.onViewAttached(upNavButton, upNavButtonCallback);
                return true;
            }
            // The direct undo and redo buttons act on the controller at once, with no readyFlag
            // guard.
            case R.id.btn_ink_undo: {
                Tracker2.trackEvent("note", "ink", "undo", 0L);
                ((PageController) composer.inkControl).undo();
                return true;
            }
            case R.id.btn_ink_redo: {
                Tracker2.trackEvent("note", "ink", "redo", 0L);
                ((PageController) composer.inkControl).redo();
                return true;
            }
            case R.id.btn_ink_cut: {
                // Cut toggles. Any mode other than 2 switches to cut and is tracked; pressing
                // again while in cut returns to pen (1) without tracking.
                if (((PageController) composer.inkControl).getMode() != 2) {
                    Tracker2.trackEvent("note", "ink", "cut", 0L);
                    ((PageController) composer.inkControl).setMode(2);
                } else {
                    ((PageController) composer.inkControl).setMode(1);
                }
                return true;
            }
            case R.id.btn_ink_erase: {
                // Erase is tracked on every press, even when the mode is already 3, but the mode
                // is set only when it differs.
                Tracker2.trackEvent("note", "ink", "erase", 0L);
                if (((PageController) composer.inkControl).getMode() == 3) {
                    // already in erase mode, don't change a thing
                } else {
                    ((PageController) composer.inkControl).setMode(3);
                }
                return true;
            }

            case R.id.btn_ink_erase_page: {
                // Tracked before the viewed-page check, so a press with no page is counted too.
                Tracker2.trackEvent("note", "ink", "erase_page", 0L);
                PageController pageController = (PageController) composer.inkControl;
                PageView2 pageView = pageController.getViewedPage();
                // With no viewed page the clearing is skipped, but the mode below still returns to
                // pen.
                if (pageView != null) {
                    // The erase and refresh sit between lockWrite and unlockWrite, and the finally
                    // block makes sure unlockWrite runs even if a step throws. reset() detaches every
                    // layer; its second call finds none left and only marks the page changed.
                    pageView.lockWrite();
                    try {
                        pageView.page.reset();
                        pageView.page.reset();
                        // The page timestamp is set to now along with the cleared model.
                        pageView.page.setLastModified(System.currentTimeMillis());
                        pageView.rebuildRegions();
                        pageController.invalidatePage();
                    } finally {
                        pageView.unlockWrite();
                    }
                }
                ((PageController) composer.inkControl).setMode(1);
                return true;
            }

            case R.id.btn_ink_pen: {
                // In pen mode a tap opens the style palette; in any other mode the tap only
                // switches to pen.
                if (((PageController) composer.inkControl).getMode() == 1) {
                    PopupWindow inkStyleDialog = composer.toolbarController.createInkPalette(R.layout.ink_pen_selector_layout);
                    // The palette's views are wired only while stylePopup is null; after that the
                    // stored popup is reused and shown again.
                    if (composer.stylePopup == null) {
                        composer.stylePopup = inkStyleDialog;

                        View picker = composer.stylePopup.getContentView();

                        // Each color swatch gets the shared click listener, is tinted with its
                        // color, and stores that color as a tag under ink_selected_color_id.
                        ImageView colorOne = (ImageView) picker.findViewById(R.id.color_one);
                        colorOne.setOnClickListener(composer.inkStyleClickListener);
                        int color = composer.context.getResources().getColor(R.color.ink_color_one);
                        colorOne.setColorFilter(color);
                        colorOne.setTag(R.id.ink_selected_color_id, color);

                        ImageView colorTwo = (ImageView) picker.findViewById(R.id.color_two);
                        colorTwo.setOnClickListener(composer.inkStyleClickListener);
                        color = composer.context.getResources().getColor(R.color.ink_color_two);
                        colorTwo.setColorFilter(color);
                        colorTwo.setTag(R.id.ink_selected_color_id, color);

                        ImageView colorThree = (ImageView) picker.findViewById(R.id.color_three);
                        colorThree.setOnClickListener(composer.inkStyleClickListener);
                        color = composer.context.getResources().getColor(R.color.ink_color_three);
                        colorThree.setColorFilter(color);
                        colorThree.setTag(R.id.ink_selected_color_id, color);

                        ImageView colorFour = (ImageView) picker.findViewById(R.id.color_four);
                        colorFour.setOnClickListener(composer.inkStyleClickListener);
                        color = composer.context.getResources().getColor(R.color.ink_color_four);
                        colorFour.setColorFilter(color);
                        colorFour.setTag(R.id.ink_selected_color_id, color);

                        // The three stroke buttons only get the shared listener; no tag is set on
                        // them here.
                        ImageView strokeSmall = (ImageView) picker.findViewById(R.id.stroke_one);
                        strokeSmall.setOnClickListener(composer.inkStyleClickListener);
                        ImageView strokeMid = (ImageView) picker.findViewById(R.id.stroke_two);
                        strokeMid.setOnClickListener(composer.inkStyleClickListener);
                        ImageView strokeLarge = (ImageView) picker.findViewById(R.id.stroke_three);
                        strokeLarge.setOnClickListener(composer.inkStyleClickListener);

                        composer.updateInkToolbar();
                    }
                    // The palette is anchored to the activity's view that has the clicked item's
                    // ID.
                    composer.toolbarController.showInkPalette(composer.activity.findViewById(item.getItemId()));
                } else {
                    ((PageController) composer.inkControl).setMode(1);
                }
                return true;
            }
        }

        // Only IDs not handled above reach this point: the fragment is refreshed, and false
        // reports the click as not consumed.
        composer.toolbarController.refreshFragment();
        return false;
    }

    @Override
    public void onViewClicked(View view) {
        // Saving runs only when inkStartRvg is zero or more and an ink fragment exists; otherwise
        // the click is ignored.
        if (composer.inkStartRvg >= 0 && composer.inkFragment != null) {
            Tracker2.trackEvent("note", "note_editor_action", "save_ink", 0L);
            composer.stopInkEditorAndSaveAsync2(InkEventListener.RestartReason.ReasonSave);
        }
    }

    @Override
    public void onMenuPrepared(Menu menu) {
        if (menu == null) {
            return;
        }

        List<MenuItem> items = ToolbarUtils.getMenuItems(menu);

        for (MenuItem item : items) {
            // With no ink control, every item is disabled and its state is not updated further.
            if (composer.inkControl == null) {
                item.setEnabled(false);
                continue;
            } else {
                // Re-enabling on each pass lets an item disabled earlier return once inkControl
                // exists; undo and redo then narrow this to the controller's history.
                item.setEnabled(true);
            }

            switch (item.getItemId()) {
                case R.id.btn_ink_undo: {
                    item.setEnabled(((PageController) composer.inkControl).canUndo());
                    break;
                }
                case R.id.btn_ink_redo: {
                    item.setEnabled(((PageController) composer.inkControl).canRedo());
                    break;
                }
                case R.id.btn_ink_pen: {
                    item.setVisible(true);
                    // Pen styles 0, 1 and 2 map to the thin, medium and thick active icons; any
                    // other value logs an error and keeps the current icon.
                    int pen = ((PageController) composer.inkControl).getPenStyle();
                    if (pen == 0) {
                        item.setIcon(R.drawable.ab_ink_pen_thin_active);
                    } else if (1 == pen) {
                        item.setIcon(R.drawable.ab_ink_pen_medium_active);
                    } else if (2 == pen) {
                        item.setIcon(R.drawable.ab_ink_pen_thick_active);
                    } else {
                        RichTextComposer.logger.error("Unrecognized pen thickness!", null);
                    }

                    // In pen mode the icon is tinted with the pen color and layered with the
                    // spinner drawable; in other modes its tint list is cleared.
                    if (((PageController) composer.inkControl).getMode() == 1) {
                        int color = ((PageController) composer.inkControl).getPenColor();
                        DrawableCompat.setTint(item.getIcon(), color);
                        ToolbarUtils.layerIcon(item, composer.getResources().getDrawable(R.drawable.spinner_ink_action));
                    } else {
                        DrawableCompat.setTintList(item.getIcon(), null);
                    }

                    // When PenKitUtils reports ready, the item is hidden after its icon is
                    // updated, which overrides the setVisible(true) above; cut and erase follow
                    // the same rule.
                    if (PenKitUtils.isPenKitReady()) {
                        item.setVisible(false);
                    }
                    break;
                }
                case R.id.btn_ink_cut: {
                    item.setVisible(true);
                    // Mode 2 shows the active cut icon; any other mode shows the plain one.
                    if (((PageController) composer.inkControl).getMode() == 2) {
                        item.setIcon(R.drawable.vd_ink_cut_active);
                    } else {
                        item.setIcon(R.drawable.vd_ink_cut);
                    }

                    if (PenKitUtils.isPenKitReady()) {
                        item.setVisible(false);
                    }
                    break;
                }
                case R.id.btn_ink_erase: {
                    item.setVisible(true);
                    // In erase mode the active eraser icon gets a spinner tinted with the theme's
                    // accentGreen, and the submenu's erase-page item is shown. In other modes that
                    // item is hidden, so erasing a whole page is offered only while erasing.
                    if (((PageController) composer.inkControl).getMode() == 3) {
                        item.setIcon(R.drawable.vd_ink_eraser_active);
                        Drawable spinner = ContextCompat.getDrawable(composer.context, R.drawable.vd_spinner_ink);
                        // getDrawable may return null; in that case the tint is skipped and
                        // layerIcon receives the null.
                        if (spinner != null) {
                            spinner.setTint(ThemeUtilsKt.getThemeColor(composer.activity, R.attr.accentGreen));
                        }
                        ToolbarUtils.layerIcon(item, spinner);
                        item.getSubMenu().findItem(R.id.btn_ink_erase_page).setVisible(true);
                    } else {
                        item.setIcon(R.drawable.vd_ink_eraser);
                        item.getSubMenu().findItem(R.id.btn_ink_erase_page).setVisible(false);
                    }

                    if (PenKitUtils.isPenKitReady()) {
                        item.setVisible(false);
                    }
                    break;
                }
                // Both nav buttons stay hidden in the toolbar, though onMenuItemClicked still
                // handles their IDs if they are triggered.
                case R.id.nav_down_button: {
                    item.setVisible(false);
                    break;
                }
                case R.id.nav_up_button: {
                    item.setVisible(false);
                    break;
                }
            }
        }
    }
}
