/*
 * Shows a bottom-anchored dialog listing attachment choices in titled sections, each backed by an
 * AttachmentListAdapter whose first row is a header, all merged by a MergeAdapter into one
 * ListView. onCreateView fills the section lists from stored preferences, the account's OCR flag,
 * the EXTRA_SHOW_RECORDING argument and the rich-links checks, moving the last stored choice to
 * the front of its section. Tapping an item tracks the event, stores it through
 * recordAttachmentChoice, sends its id to the target fragment's onActivityResult and dismisses the
 * dialog.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.evernote.PreferenceRegistry;
import com.evernote.adapter.MergeAdapter;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NoteAttachmentDialog extends DialogFragment {

    protected static final Logger2 LOG = Logger2.create(NoteAttachmentDialog.class);

    /**
     * Each constant's id equals its declaration position (TAKE_PHOTO 0 through MATERIAL 13), which
     * the click handler relies on when it indexes values() by id. mimeType is set only for the
     * three pick-from-storage types; the rest carry null.
     */
    public enum AttachmentType {
        TAKE_PHOTO(0, null, R.string.take_a_photo, R.drawable.vd_ab_camera_gray),
        ATTACH_PHOTO(1, "image/*", R.string.attach_photo, R.drawable.vd_photo),
        ATTACH_FILE(2, null, R.string.file, R.drawable.vd_zip),
        RECORD_AUDIO(3, null, R.string.record_audio, R.drawable.vd_audio_rec),
        ATTACH_AUDIO_FILE(4, "audio/*", R.string.attach_audio_file, R.drawable.vd_audio),
        CREATE_HANDWRITING(5, null, R.string.add_handwriting, R.drawable.redesign_vd_handwriting),
        RECORD_VIDEO(6, null, R.string.record_video, R.drawable.vd_video_rec),
        ATTACH_VIDEO_FILE(7, "video/*", R.string.attach_video_file, R.drawable.vd_video),
        LINK_DRIVE_FILE(8, null, R.string.drive_file, R.drawable.vd_drive),
        LINK_NEW_GOOGLE_DOC(9, null, R.string.new_google_doc, R.drawable.google_drive_mini_icon_docs),
        LINK_NEW_GOOGLE_SPREADSHEET(10, null, R.string.new_google_spreadsheet, R.drawable.google_drive_mini_icon_sheets),
        /**
         * COUNT uses the id-only constructor, so it has a null mimeType and zero resource ids; no
         * section built here contains it.
         */
        COUNT(11),
        OCR(12, null, R.string.ocr, R.drawable.vd_icon_ocr_gray),
        MATERIAL(13, null, R.string.add_material, R.drawable.vd_library_create_note_entrance);

        private final int id;
        public final String mimeType;
        public final
        @StringRes
        int descRes;
        public final
        @DrawableRes
        int drawableRes;

        AttachmentType(int id) {
            this.id = id;
            this.mimeType = null;
            this.descRes = 0;
            this.drawableRes = 0;
        }

        AttachmentType(int id, String mimeType, @StringRes int descRes, @DrawableRes int drawableRes) {
            this.id = id;
            this.mimeType = mimeType;
            this.descRes = descRes;
            this.drawableRes = drawableRes;
        }

        /**
         * Linear search over values(); for example of(12) returns OCR, while an id with no
         * constant, such as 99, logs a warning and returns null, which callers must handle.
         */
        public static AttachmentType of(int id) {
            for (AttachmentType t : AttachmentType.values()) {
                if (t.id == id) {
                    return t;
                }
            }
            LOG.warn("Invalid attachment type: " + id, null);
            return null;
        }

        public int getValue() {
            return this.id;
        }

    }

    private ListView listView;

    /**
     * Section contents built in onCreateView; each list is shared by reference with its
     * AttachmentListAdapter, and recordAttachmentChoice reads createTypes to decide which
     * preference to update.
     */
    private List<AttachmentType> libraryTypes = new ArrayList<AttachmentType>();
    private List<AttachmentType> attachTypes = new ArrayList<AttachmentType>();
    private List<AttachmentType> createTypes = new ArrayList<AttachmentType>();
    private List<AttachmentType> linkTypes = new ArrayList<AttachmentType>();

    protected MergeAdapter adapter;
    private View rootView;

    int firstVisibleRow = Integer.MAX_VALUE;

    /**
     * Moves the type with the given id to index 0 and keeps the others in order. Example:
     * [ATTACH_PHOTO, ATTACH_FILE, ATTACH_VIDEO_FILE, ATTACH_AUDIO_FILE] with id 7 finds index 2
     * and becomes [ATTACH_VIDEO_FILE, ATTACH_PHOTO, ATTACH_FILE, ATTACH_AUDIO_FILE]. An unknown
     * id, a type not in the list (index -1) or one already first leaves the list unchanged.
     */
    private void moveTypeToFront(List<AttachmentType> types,
                                 int typeId) {
        AttachmentType definedType = AttachmentType.of(typeId);
        if (definedType == null) {
            return;
        }

        int idx = types.indexOf(definedType);
        if (idx > 0) {
            types.remove(idx);
            types.add(0, definedType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.public_notebook_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.note_attachment_activity, null);
        // Taps handled by the root view close the dialog without delivering a result.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView = (ListView) rootView.findViewById(R.id.attachment_type_lv);

        // Default attach order; the last stored attach choice is then moved to the front.
        attachTypes.add(AttachmentType.ATTACH_PHOTO);
        attachTypes.add(AttachmentType.ATTACH_FILE);
        attachTypes.add(AttachmentType.ATTACH_VIDEO_FILE);
        attachTypes.add(AttachmentType.ATTACH_AUDIO_FILE);
        moveTypeToFront(attachTypes,
                PreferenceRegistry.lastSelectedAttachmentAttachType.getValue());

        // Requires an arguments bundle; when the EXTRA_SHOW_RECORDING key is absent, recording is
        // offered.
        boolean showVoide = getArguments().getBoolean("EXTRA_SHOW_RECORDING", true);
        createTypes.add(AttachmentType.TAKE_PHOTO);
        // OCR, when the account enables it, sits right after TAKE_PHOTO until moveTypeToFront
        // reorders the list.
        if (Global2.accountManager().getAccount().getInfo().isOcrEnabled()) {
            createTypes.add(AttachmentType.OCR);
        }
        if (showVoide) {
            createTypes.add(AttachmentType.RECORD_AUDIO);
        }
        createTypes.add(AttachmentType.CREATE_HANDWRITING);
        moveTypeToFront(createTypes,
                PreferenceRegistry.lastSelectedAttachmentCreateType.getValue());


        // The link section gets LINK_DRIVE_FILE only when both the rich-links preference and the
        // account feature check pass; otherwise linkTypes stays empty and its section is skipped
        // below.
        if (PreferenceRegistry.richLinksEnabled.getValue() && Global2.features()
                .checkFeature(FeatureAvailabilityChecker.FeatureType.RICH_LINKS, Global2.accountManager().getAccount())) {
            linkTypes.add(AttachmentType.LINK_DRIVE_FILE);
        }

        AttachmentListAdapter libraryAdapter = new AttachmentListAdapter(this.getString(R.string.add_material), libraryTypes);
        AttachmentListAdapter attachAdapter = new AttachmentListAdapter(this.getString(R.string.attach), attachTypes);
        AttachmentListAdapter createAdapter = new AttachmentListAdapter(this.getString(R.string.create), createTypes);
        AttachmentListAdapter linkAdapter = new AttachmentListAdapter(this.getString(R.string.link), linkTypes);
        // Sections are handed to MergeAdapter in the order link, library, attach, create; link and
        // library are added only when non-empty, while attach and create are always added since
        // their lists always hold items.
        adapter = new MergeAdapter(requireActivity());
        if (linkTypes.size() > 0) {
            adapter.addAdapter(1, "LINK_TYPE", linkAdapter);
        }
        if (libraryTypes.size() > 0) {
            adapter.addAdapter(2, "LIBRARY_TYPE", libraryAdapter);
        }
        adapter.addAdapter(3, "ATTACH_TYPE", attachAdapter);
        adapter.addAdapter(4, "CREATE_TYPE", createAdapter);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listview, View container, int position, long id) {
                // position counts across all merged sections; each section's header row yields
                // null from getItem, so tapping a header does nothing.
                final AttachmentType type = (AttachmentType) adapter.getItem(position);
                if (type == null) {
                    return;
                }
                final int typeID = type.id;

                // Tracker
                Tracker2.trackEvent("note", "add_attachment", AttachmentType.values()[typeID].name().toLowerCase(Locale.ROOT), null);

                recordAttachmentChoice(typeID);

                // The chosen id goes back to the target fragment under ATTACHMENT_TYPE_EXTRA with
                // request code 117 and RESULT_OK, so a target fragment must be set before the
                // dialog is shown; the dialog closes afterwards.
                Intent data = new Intent();
                data.putExtra("ATTACHMENT_TYPE_EXTRA", typeID);
                getTargetFragment().onActivityResult(117, Activity.RESULT_OK, data);
                dismiss();
            }
        });

        listView.setOnScrollListener(new NoteAttachmentScrollListener(this));
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Window sizing is applied once the dialog exists: full width, height wrapped to its
        // content, anchored to the bottom edge.
        Window window = this.getDialog().getWindow();
        WindowManager.LayoutParams mParams = window.getAttributes();
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.BOTTOM;
        window.setAttributes(mParams);
    }

    /*
     * Make the chosen type the first item in the list next time.
     */
    protected void recordAttachmentChoice(final int typeID) {

        /**
         * Track the last attachment type selected
         */
        PreferenceRegistry.lastSelectedAttachmentType.setValue(typeID);

        /**
         * However, do so to the appropriate section
         */
        if (createTypes.contains(AttachmentType.of(typeID))) {
            // Types in createTypes update the create preference; every other type, link types
            // included, updates the attach preference, which moveTypeToFront reads for attachTypes
            // next time.
            PreferenceRegistry.lastSelectedAttachmentCreateType.setValue(typeID);
        } else {
            PreferenceRegistry.lastSelectedAttachmentAttachType.setValue(typeID);
        }
    }

    /**
     * Wraps one section: row 0 is the title header and rows 1..n map to items[pos - 1], so
     * getCount is items.size() + 1; for example two items give three rows, with getItem(0)
     * returning null. All item ids are 0, and getView inflates a fresh row on each call instead of
     * reusing convertView.
     */
    private class AttachmentListAdapter extends BaseAdapter {

        String title;
        List<AttachmentType> items;

        AttachmentListAdapter(String title,
                              List<AttachmentType> items) {
            super();
            this.title = title;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size() + 1;
        }

        @Override
        public Object getItem(int pos) {
            if (pos == 0) {
                return null;
            }
            return items.get(pos - 1);
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            View v;
            Rect padding;
            if (pos == 0) {
                v = getLayoutInflater().inflate(R.layout.note_attach_list_header, null);
                padding = new Rect(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
                ((TextView) v.findViewById(R.id.title)).setText(title);
            } else {
                // Item rows show the enum's icon and label resources, offset by one for the header
                // row.
                v = getLayoutInflater().inflate(R.layout.note_attach_list_item, null);
                padding = new Rect(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
                ImageView img = (ImageView) v.findViewById(R.id.icon_png);
                img.setImageResource(items.get(pos - 1).drawableRes);
                img.setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.name)).setText(items.get(pos - 1).descRes);
            }
            v.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            return v;
        }

    }

}
