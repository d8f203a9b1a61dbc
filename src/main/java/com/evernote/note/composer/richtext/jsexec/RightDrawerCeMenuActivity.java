/*
 * Shows a menu as a right-hand drawer and reports the tapped entry back as an activity result. The
 * caller passes a list of MenuItemState snapshots, which onCreate applies to matching TextViews by
 * id to set visibility, enabled state and label. Every menu entry shares one click listener that
 * returns the clicked view's id under EXTRA_ITEM_ID and finishes. After the states are applied,
 * the undo/redo row is hidden when neither button is visible, and plain divider Views are hidden
 * where they directly follow a visible view.
 */
package com.evernote.note.composer.richtext.jsexec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.evernote.eninkcontrol.model.ReverseIterable;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.RightDrawerPopupActivity;
import com.evernote.util.ThreadHelper;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

public class RightDrawerCeMenuActivity extends RightDrawerPopupActivity {
    public static final String EXTRA_ITEM_STATES = "item_states";
    public static final String EXTRA_ITEM_ID = "item_id";

    /**
     * Can be called from any thread, since the lookup and enable run on the main thread; nothing
     * happens if the layout lacks the button.
     */
    public void enableSaveContinueButton() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final View btnSaveNContinue = findViewById(R.id.btn_save_n_continue);
                if (btnSaveNContinue != null) {
                    btnSaveNContinue.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.right_drawer_ce_menu;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /** Closes the drawer; the activity ends once it has closed. */
    public void finishDrawer() {
        drawerLayout.closeDrawers();
    }

    /**
     * Each state is matched to a TextView by its itemId: ids not in the layout are skipped, a null
     * list does nothing, and a null or empty text keeps the label from the layout. For example, a
     * state with visible=false and enabled=true sets the view GONE but still enables it.
     */
    public void applyMenuItemStates(ArrayList<MenuItemState> itemStates) {
        if (itemStates == null) {
            return;
        }

        for (MenuItemState itemState : itemStates) {
            final TextView textView = (TextView) findViewById(itemState.itemId);

            if (textView == null) {
                continue;
            }

            textView.setVisibility(itemState.visible ? View.VISIBLE : View.GONE);
            textView.setEnabled(itemState.enabled);

            if (!TextUtils.isEmpty(itemState.text)) {
                textView.setText(itemState.text);
            }
        }
    }

    /**
     * Results go to the base class and are also forwarded to the main fragment; with no fragment,
     * only the base class sees them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final EvernoteFragment fragment = getMainFragment();

        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so the field already holds IN_NOTE while the base class
        // is being created.
        mShowDialogCallOrigin = MessageCardPolicy.MessageTrigger.IN_NOTE;
        super.onCreate(savedInstanceState);

        // Cancelled is the default, so closing the drawer without tapping an entry reports
        // RESULT_CANCELED; only the click listener replaces it.
        setResult(Activity.RESULT_CANCELED);

        final Intent intent = getIntent();
        final ArrayList<MenuItemState> itemStates = intent.getParcelableArrayListExtra(EXTRA_ITEM_STATES);
        applyMenuItemStates(itemStates);

        // Checked after applyMenuItemStates, because the passed states may have hidden one or both
        // buttons.
        final View btnUndo = findViewById(R.id.undo_btn);
        final View btnRedo = findViewById(R.id.redo_btn);
        final boolean hasUndoRedo = (btnUndo != null && btnUndo.getVisibility() == View.VISIBLE)
                || (btnRedo != null && btnRedo.getVisibility() == View.VISIBLE);

        // With both buttons absent or not VISIBLE, the whole undo/redo row and its separator are
        // removed so no empty row is left behind.
        if (!hasUndoRedo) {
            final View undoRedo = findViewById(R.id.undo_redo);
            final View separator = findViewById(R.id.separator);
            if (undoRedo != null) {
                undoRedo.setVisibility(View.GONE);
            }

            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        }

        // All entries share this listener, and the caller tells them apart by the returned view
        // id; for example, tapping duplicate yields RESULT_OK with EXTRA_ITEM_ID equal to
        // R.id.duplicate.
        final View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_ITEM_ID, v.getId()));
                finish();
            }
        };

        findViewById(R.id.create_template).setOnClickListener(listener);
        findViewById(R.id.create_summary).setOnClickListener(listener);
        findViewById(R.id.btn_save_n_continue).setOnClickListener(listener);
        findViewById(R.id.restore_note).setOnClickListener(listener);
        findViewById(R.id.expunge_note).setOnClickListener(listener);
        findViewById(R.id.search_in_note).setOnClickListener(listener);
        findViewById(R.id.note_permissions).setOnClickListener(listener);
        findViewById(R.id.note_view_work_chat).setOnClickListener(listener);
        findViewById(R.id.copy_note_link).setOnClickListener(listener);
        findViewById(R.id.convert_note_to_pdf).setOnClickListener(listener);
        findViewById(R.id.goto_note_version_list).setOnClickListener(listener);
        findViewById(R.id.duplicate).setOnClickListener(listener);
        findViewById(R.id.create_shortcut).setOnClickListener(listener);
        findViewById(R.id.delete).setOnClickListener(listener);
        findViewById(R.id.remove_shortcut).setOnClickListener(listener);
        findViewById(R.id.create_android_shortcut).setOnClickListener(listener);
        findViewById(R.id.export_note_to_et).setOnClickListener(listener);
        findViewById(R.id.export_res).setOnClickListener(listener);
        findViewById(R.id.fit_to_screen).setOnClickListener(listener);
        findViewById(R.id.full_screen_off).setOnClickListener(listener);
        findViewById(R.id.full_screen).setOnClickListener(listener);
        findViewById(R.id.simplify_formatting).setOnClickListener(listener);
        findViewById(R.id.goto_source).setOnClickListener(listener);
        findViewById(R.id.context).setOnClickListener(listener);
        findViewById(R.id.clip_again).setOnClickListener(listener);
        findViewById(R.id.slideshow).setOnClickListener(listener);
        findViewById(R.id.hdr_btn_settings).setOnClickListener(listener);
        findViewById(R.id.ce_command).setOnClickListener(listener);
        findViewById(R.id.fix_rte_note).setOnClickListener(listener);
        findViewById(R.id.note_stats).setOnClickListener(listener);
        findViewById(R.id.undo_btn).setOnClickListener(listener);
        findViewById(R.id.redo_btn).setOnClickListener(listener);
        findViewById(R.id.export_to_img).setOnClickListener(listener);

        // hide plain View separators that follow another visible view
        final ViewGroup menuContainer = (ViewGroup) findViewById(R.id.menu_container);

        int mask = ViewUtils.ZERO;

        List<View> views = new ArrayList<>();
        ViewUtils.collectViewsOfType(menuContainer, View.class, views, true);

        // For each visible view, its later siblings in the same parent are scanned for the first
        // VISIBLE one; if that sibling's class is exactly View (a plain divider, not a subclass
        // such as TextView), it is set to GONE. Hidden siblings are skipped over. For example,
        // with a visible TextView A, then a GONE TextView B, then a plain View D, D counts as
        // following A and is hidden.
        for ( View v : new ReverseIterable<View>(views) ) {
            View nextView = null;
            if (v != null && v.getVisibility() == View.VISIBLE) {
                ViewParent parent = v.getParent();

                if (parent instanceof ViewGroup) {
                    ViewGroup p = (ViewGroup) parent;
                    int idx = p.indexOfChild(v) + 1;

                    while (idx < p.getChildCount()) {
                        View n = p.getChildAt(idx++);

                        if (n.getVisibility() == View.VISIBLE) {
                            nextView = n;
                            break;
                        }
                    }
                }
            }

            if (nextView != null && nextView.getClass() == View.class) {
                nextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getGAName() {
        return "RightDrawerCeMenuActivity";
    }

    /**
     * Snapshot of a MenuItem's id and flags carried through the intent; text is not taken from the
     * MenuItem and stays null unless assigned, in which case the layout's label is kept.
     */
    public static class MenuItemState implements Parcelable {
        @IdRes
        public int itemId;
        public boolean visible;
        public boolean enabled;
        public boolean checked;
        public String text;

        public MenuItemState(MenuItem item) {
            itemId = item.getItemId();
            visible = item.isVisible();
            enabled = item.isEnabled();
            checked = item.isChecked();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the Parcel constructor: the int id, then three bytes
            // for the booleans (1 or 0), then the text.
            dest.writeInt(this.itemId);
            dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
            dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
            dest.writeString(this.text);
        }

        MenuItemState(Parcel in) {
            this.itemId = in.readInt();
            // Any nonzero byte reads as true, matching the 1/0 written in writeToParcel.
            this.visible = in.readByte() != 0;
            this.enabled = in.readByte() != 0;
            this.checked = in.readByte() != 0;
            this.text = in.readString();
        }

        /**
         * Rebuilds each MenuItemState when the list is read back from the intent with
         * getParcelableArrayListExtra in onCreate.
         */
        public static final Parcelable.Creator<MenuItemState> CREATOR = new Parcelable.Creator<MenuItemState>() {
            @Override
            public MenuItemState createFromParcel(Parcel source) {
                return new MenuItemState(source);
            }

            @Override
            public MenuItemState[] newArray(int size) {
                return new MenuItemState[size];
            }
        };
    }
}
