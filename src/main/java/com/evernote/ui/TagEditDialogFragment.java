/*
 * Edits the tag names of one note or of a batch of selected notes in a dialog. It keeps the
 * working list in `tags` and compares it with `originalTags` to detect unsaved changes. onCreate
 * picks the mode from the arguments, and onCreateDialog builds the view, starts a background load
 * and wires listeners that route input through validateTag, addTag, removeTag and refreshTagField.
 * The positive button either returns the list to the calling activity or writes tags through the
 * note provider, then finishes the activity.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import query.Converter;
import logging.Logger2;
import app.model.NotebookRestrictions;
import app.types.TypedMarker;

import com.evernote.Evernote;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.tracker.Tracker2;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.util.CollectionUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagEditDialogFragment extends EvernoteDialogFragment {
   protected static final Logger2 logger = Logger2.getLogger(TagEditDialogFragment.class);
   protected String linkedNotebookGuid;
   protected String pendingTag;
   protected BubbleField<String> tagField;
   protected ListView tagList;
   protected TextView toggleListView;
   protected TagEditListAdapter tagAdapter;
   protected List<String> existingTags;
   /**
    * Working list shown as bubbles. addTag keeps it free of case-insensitive duplicates, and it is
    * saved and restored across recreation.
    */
   protected ArrayList<String> tags;
   protected boolean listOpen;
   protected NotebookRestrictions tagRestrictions;
   LinearLayout listTitleContainer;
   protected String tagSource;
   /**
    * -1 (NOTE_COUNT absent) selects single-note mode, and any other value selects multi-note mode.
    */
   private int noteCount;
   private String noteGuid;
   private boolean updateTags;
   private ArrayList<String> noteGuids;
   /**
    * Baseline for hasUnsavedChanges and the old list passed to the single-note update; it stays
    * empty in multi-note mode.
    */
   private ArrayList<String> originalTags;
   public Handler handler = new Handler();
   /**
    * Tapping a bubble's action removes that tag and refreshes the field so the bubbles and the
    * list's check marks agree.
    */
   private final BubbleField.ActionListener<String> tagRemoveListener = new BubbleField.ActionListener() {
      @Override
      public void onAction(Object item, View view) {
         String tag = (String)item;
         TagEditDialogFragment.this.removeTag(tag);
         TagEditDialogFragment.this.refreshTagField();
      }
   };
   private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
         boolean handled;
         // 5 is the "next" IME action
         if(actionId != 5) {
            handled = false;
         } else {
            TagEditDialogFragment.this.onTagSubmitted(view);
            handled = true;
         }

         return handled;
      }
   };
   /**
    * onKey is not filtered by event action. It closes without asking only when nothing changed and
    * the input box is empty, and otherwise shows activity dialog 1. Returning true consumes the
    * back key in both cases.
    */
   DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
         // 4 is the back key
         if(keyCode != 4) {
            return false;
         }

         Editable text = TagEditDialogFragment.this.tagField.getInputText();
         if(!TagEditDialogFragment.this.hasUnsavedChanges() && TextUtils.isEmpty(text)) {
            TagEditDialogFragment.this.activity.finish();
         } else {
            TagEditDialogFragment.this.activity.betterShowDialog(1);
         }

         return true;
      }
   };
   protected final TypedMarker<String> typeToken = new TypedMarker<String>() {
      /** A tag is checked in the list while the note has it. */
      @Override
      public boolean isSelected(String tag) {
         return containsTag(tag);
      }
   };

   /**
    * Exits with result code 1001 and no data when nothing changed; otherwise it shows the same
    * activity dialog 1 as the back key.
    */
   protected void confirmExit() {
      if(this.hasUnsavedChanges()) {
         this.activity.betterShowDialog(1);
      } else {
         this.activity.setResult(1001, (Intent)null);
         this.activity.finish();
      }

   }

   /**
    * Tags already present, ignoring case, are dropped silently. The tracked label is "tag_added"
    * only when the exact string is among the loaded existingTags. Before that list loads, every
    * new tag counts as "tag_created".
    */
   protected void addTag(String tag) {
      if(!this.containsTag(tag)) {
         if(this.existingTags != null && this.existingTags.contains(tag)) {
            Tracker2.trackEvent("note-tagged", this.tagSource, "tag_added");
         } else {
            Tracker2.trackEvent("note-tagged", this.tagSource, "tag_created");
         }

         this.tags.add(tag);
      }

   }

   /**
    * Picks the source by notebook: personal tags when there is no linked notebook, business tags
    * when `business` is set, and otherwise linked tags filtered by linkedNotebookGuid. All three
    * return names sorted with localized collation.
    */
   protected List<String> buildTagQuery(boolean business) {
      DataQueries.UriQuery query = new DataQueries.UriQuery();

      if(this.linkedNotebookGuid == null) {
         query.uri(ProviderUris.TagUris.tagsUri).columns("name").orderBy("name COLLATE LOCALIZED ASC");
      } else {
         if(business) {
            query.uri(ProviderUris.BusinessTagUris.businessTagsUri);
         } else {
            query.uri(ProviderUris.LinkedTagUris.linkedTagsUri).whereEquals("linked_notebook_guid", this.linkedNotebookGuid);
         }

         query.columns("name").orderBy("name COLLATE LOCALIZED ASC");
      }

      return query.query(this.activity.getAccount()).toList(Converter.STRING);
   }

   /**
    * Case-insensitive membership test over `tags`. Null or empty input is false. For example,
    * "Work" matches a stored "work".
    */
   protected boolean containsTag(String tag) {
      String match;
      if(TextUtils.isEmpty(tag)) {
         match = null;
      } else {
         Iterator<String> iterator = this.tags.iterator();

         while(true) {
            if(!iterator.hasNext()) {
               match = null;
               break;
            }

            String existing = iterator.next();
            if(tag.equalsIgnoreCase(existing)) {
               match = existing;
               break;
            }
         }
      }

      return match != null;
   }

   /**
    * Allows a tag while fewer than 100 are held, so with 99 tags one more can be added, reaching
    * 100.
    */
   protected boolean hasRoomForTag() {
      return this.tags.size() < 100;
   }

   /**
    * In multi-note mode any chosen tag counts as a change. Otherwise a size difference is a
    * change, and with equal sizes every original must still be present. For example, original [a,
    * b] and current [a, c] have equal sizes, but b is missing, so the result is true.
    */
   protected boolean hasUnsavedChanges() {
      boolean changed;
      if(this.noteCount > 1 && this.tags != null && this.tags.size() > 0) {
         changed = true;
      } else if(this.originalTags != null && this.tags != null && this.originalTags.size() != this.tags.size()) {
         changed = true;
      } else if(CollectionUtil.isEmpty(this.originalTags)) {
         changed = false;
      } else {
         Iterator<String> iterator = this.originalTags.iterator();

         while(true) {
            if(!iterator.hasNext()) {
               changed = false;
               break;
            }

            if(!this.containsTag(iterator.next())) {
               changed = true;
               break;
            }
         }
      }

      return changed;
   }

   /**
    * Always returns true, so the IME action is consumed even for blank or rejected input. Only a
    * valid tag clears the text, so a rejected entry stays in place for correction.
    */
   protected boolean onTagSubmitted(TextView view) {
      String tag = view.getText().toString().trim();
      boolean handled;
      if(TextUtils.isEmpty(tag)) {
         handled = true;
      } else if(this.validateTag(tag)) {
         this.addTag(tag);
         this.refreshTagField();
         view.setText("");
         handled = true;
      } else {
         handled = true;
      }

      return handled;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE.
      if(which != -2) {
         if(which == -1) {
            // A tag typed but not yet submitted is added before saving so it is not lost. The
            // field is cleared whether or not the tag passed validation.
            String tag = this.tagField.getInputText().toString().trim();
            if(!TextUtils.isEmpty(tag)) {
               if(this.validateTag(tag)) {
                  this.addTag(tag);
               }

               this.tagField.setText("");
            }

            // Without UPDATE_TAGS the list goes back to the caller as the "TAGS" extra. Otherwise
            // a single note gets a diff from originalTags, or each selected note is updated in
            // turn.
            if(!this.updateTags) {
               Intent result = (new Intent()).putStringArrayListExtra("TAGS", this.tags);
               this.activity.setResult(-1, result);
            } else if(this.noteGuid != null) {
               this.activity.getAccount().getNoteProvider().updateNoteTags(this.activity, this.noteGuid, this.originalTags, this.tags, this.linkedNotebookGuid);
            } else {
               // The index pairs each entry of noteGuids with the argument key
               // OLD_TAGS_PREFIX_<index>, so the bundle must hold one key per guid in the same
               // order. Each note's new list is the dialog's tags followed by its old tags, so the
               // batch only adds. For example, tags [x] and old [y] give [x, y].
               int index = 0;
               Bundle arguments = this.getArguments();
               Iterator<String> iterator = this.noteGuids.iterator();

               while(iterator.hasNext()) {
                  String guid = iterator.next();
                  ArrayList<String> oldTags = arguments.getStringArrayList("OLD_TAGS_PREFIX_" + index);
                  ArrayList newTags = (ArrayList)this.tags.clone();
                  newTags.addAll(oldTags);
                  this.activity.getAccount().getNoteProvider().updateNoteTags(this.activity, guid, oldTags, newTags, this.linkedNotebookGuid);
                  ++index;
               }
            }

            this.activity.finish();
         }
      } else {
         this.confirmExit();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      // Without arguments the mode fields stay unset, and the activity is told to finish.
      if(arguments == null) {
         logger.error("onCreate()::bundle is empty", (Throwable)null);
         this.activity.finish();
      } else {
         this.noteCount = arguments.getInt("NOTE_COUNT", -1);
         if(this.noteCount == -1) {
            this.tagSource = "edit_note_tags";
            this.noteGuid = arguments.getString("GUID");
            this.originalTags = new ArrayList<>();
            ArrayList<String> tagList = arguments.getStringArrayList("TAG_LIST");
            if(tagList != null) {
               this.originalTags.addAll(tagList);
            }

            // Copied so that edits to `tags` never alter the baseline.
            this.tags = new ArrayList<>(this.originalTags);
         } else {
            this.tagSource = "notes_selected_menu";
            this.noteGuids = arguments.getStringArrayList("NOTE_GUID_LIST");
            if(this.noteGuids == null) {
               this.noteGuids = new ArrayList<>();
            }

            this.tags = new ArrayList<>();
            this.originalTags = new ArrayList<>();
         }

         this.linkedNotebookGuid = arguments.getString("LINKED_NOTEBOOK_GUID");
         // The list starts open. A saved state can override this in onCreateDialog.
         this.listOpen = true;
         this.updateTags = arguments.getBoolean("UPDATE_TAGS");
      }

   }

   @Override
   @NonNull
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
      String title = this.activity.getString(R.string.redesign_edit_tags_title);
      String subtitle = this.activity.getString(R.string.redesign_edit_tags_subtitle);
      int titleSize = this.activity.getResources().getDimensionPixelSize(R.dimen.size_18_sp);
      int subtitleSize = this.activity.getResources().getDimensionPixelSize(R.dimen.size_12_sp);
      SpannableString titleText = new SpannableString(title);
      // Flag 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE, so the size span also covers text inserted at
      // either end.
      titleText.setSpan(new AbsoluteSizeSpan(titleSize), 0, title.length(), 18);
      titleText.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.gray_33)), 0, title.length(), 0);
      SpannableString subtitleText = new SpannableString(subtitle);
      subtitleText.setSpan(new AbsoluteSizeSpan(subtitleSize), 0, subtitle.length(), 18);
      subtitleText.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.gray_a6)), 0, subtitle.length(), 0);
      // The styled title and subtitle are combined into the dialog title.
      builder.setTitle(TextUtils.concat(new CharSequence[]{titleText, " ", subtitleText}));
      View view = this.activity.getLayoutInflater().inflate(R.layout.tag_edit_layout, (ViewGroup)null);
      builder.setView(view);
      this.tagField = (BubbleField)view.findViewById(R.id.bubble_field);
      this.tagField.setItems(this.tags);
      this.listTitleContainer = (LinearLayout)view.findViewById(R.id.list_title_container);
      this.tagList = (ListView)view.findViewById(R.id.list);
      this.toggleListView = (TextView)view.findViewById(R.id.toggle_list);
      // The underlined label is set only for personal tags. With a linked notebook the toggle
      // keeps the layout's text.
      if(this.linkedNotebookGuid == null) {
         try {
            String toggleText = this.activity.getString(R.string.select_personal_tags);
            SpannableString underlined = new SpannableString(toggleText);
            underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), 0);
            this.toggleListView.setText(underlined);
         } catch (Exception e) {
            this.toggleListView.setText(R.string.select_personal_tags);
         }
      }

      // Both buttons route to onClick. onShow later replaces the negative button's click handler.
      builder.setPositiveButton(R.string.ok, this);
      builder.setNegativeButton(R.string.cancel, this);
      (new Thread(new TagEditLoadTask(this))).start();
      this.toggleListView.setOnClickListener(new TagEditShowInputClickListener(this));
      this.tagField.setActionListener(this.tagRemoveListener);
      this.tagField.setOnEditorActionListener(this.editorActionListener);
      this.tagField.setOnKeyListener(new TagInputKeyListener(this));
      this.tagField.addTextChangedListener(new TagEditTextWatcher(this));
      this.tagField.setOnItemClickListener(new TagEditSuggestionClickListener(this));
      this.tagList.setOnItemClickListener(new TagEditDialogItemClickListener(this));
      // Restored tags replace the list built from the arguments, so edits survive recreation. The
      // bubbles are reset to match.
      if(savedInstanceState != null) {
         this.listOpen = savedInstanceState.getBoolean("SI_IS_LIST_OPEN", false);
         ArrayList<String> savedTags = savedInstanceState.getStringArrayList("SI_TAG_LIST");
         if(savedTags != null) {
            this.tags = savedTags;
            this.tagField.setItems(savedTags);
         }
      }

      // When the list is closed, the views keep the visibility set in the layout.
      if(this.listOpen) {
         // The toggle link hides while the list is shown.
         this.toggleListView.setVisibility(View.GONE);
         this.tagList.setVisibility(View.VISIBLE);
         this.listTitleContainer.setVisibility(View.VISIBLE);
      }

      builder.setOnKeyListener(this.keyListener);
      // Together with canceledOnTouchOutside(false), only the buttons and the back-key listener
      // can close the dialog.
      builder.setCancelable(false);
      final AlertDialog dialog = builder.create();
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
         @Override
         public void onShow(DialogInterface shownDialog) {
            // getButton returns null until the dialog is shown, which is why the styling is done
            // here.
            Button positiveButton = dialog.getButton(-1);
            if(positiveButton != null) {
               positiveButton.setTextColor(TagEditDialogFragment.this.getResources().getColor(R.color.redesign_color_green));
            }

            final Button negativeButton = dialog.getButton(-2);
            if(negativeButton != null) {
               negativeButton.setTextColor(TagEditDialogFragment.this.getResources().getColor(R.color.redesign_color_green));
               ViewGroup parent = (ViewGroup)negativeButton.getParent();
               if(parent != null) {
                  parent.setBackgroundColor(TagEditDialogFragment.this.getResources().getColor(R.color.white));
               }

               // A direct View listener replaces the dialog's own handler, so Cancel no longer
               // dismisses automatically and confirmExit decides whether to leave.
               negativeButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View clicked) {
                     TagEditDialogFragment.this.confirmExit();
                  }
               });
            }

         }
      });
      dialog.setCanceledOnTouchOutside(false);
      return dialog;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Adjusts the window only when the fragment is displayed as a dialog and the dialog already
      // exists.
      if(this.getShowsDialog()) {
         Dialog dialog = this.getDialog();
         if(dialog != null) {
            // The keyboard resizes the dialog instead of covering the list.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
         }
      }

      return super.onCreateView(inflater, container, savedInstanceState);
   }

   @Override
   public void onDestroy() {
      // Detaches the adapter from the list before the fragment goes away.
      if(this.tagList != null) {
         this.tagList.setAdapter(null);
      }

      super.onDestroy();
   }

   @Override
   public void onResume() {
      super.onResume();
      Tracker2.trackPageView("/tagPicker");
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      outState.putStringArrayList("SI_TAG_LIST", this.tags);
      outState.putBoolean("SI_IS_LIST_OPEN", this.listOpen);
      super.onSaveInstanceState(outState);
   }

   @Override
   public void onStart() {
      super.onStart();
      // getIdentifier resolves framework ids by full name and returns 0 when a platform lacks
      // them. The resulting null view is skipped.
      int dividerId = this.activity.getResources().getIdentifier("android:id/titleDivider", (String)null, (String)null);
      View divider = this.getDialog().findViewById(dividerId);
      if(divider != null) {
         divider.setBackgroundColor(this.activity.getResources().getColor(R.color.redesign_color_green));
      }

      // The title font is changed only if the framework title view exists and is a TextView.
      int titleId = this.activity.getResources().getIdentifier("android:id/alertTitle", (String)null, (String)null);
      View titleView = this.getDialog().findViewById(titleId);
      if(titleView instanceof TextView) {
         ((TextView)titleView).setTypeface(EvernoteFont.ROBOTO_REGULAR.getTypeface(this.getContext()));
      }

   }

   /**
    * Removes the first case-insensitive match. Because addTag prevents duplicates, this is the
    * only one. An absent tag changes nothing and tracks no event.
    */
   protected void removeTag(String tag) {
      Iterator<String> iterator = this.tags.iterator();

      while(iterator.hasNext()) {
         if(tag.equalsIgnoreCase(iterator.next())) {
            Tracker2.trackEvent("note-tagged", this.tagSource, "tag_removed");
            iterator.remove();
            break;
         }
      }

   }

   /**
    * Pushes `tags` into the bubble field and, once loaded, tells the list adapter to redraw its
    * check marks.
    */
   protected void refreshTagField() {
      this.tagField.setItems(this.tags);
      this.tagField.refreshLayout(true);
      if(this.tagAdapter != null) {
         this.tagAdapter.notifyDataSetChanged();
      }

   }

   /**
    * Checks run in order and stop at the first error: name rules, then the cap, then
    * linked-notebook permission. A linked notebook accepts an existing exact-match tag. A new tag
    * is rejected while restrictions are not loaded or forbid creation.
    */
   protected boolean validateTag(String tag) {
      Context context = Evernote.getAppContext();
      String error = TagNameRules.check(this.activity, tag);
      if(error == null) {
         if(!this.hasRoomForTag()) {
            error = context.getString(R.string.too_many_tags_on_note);
         } else if(this.linkedNotebookGuid != null) {
            if(this.existingTags == null || !this.existingTags.contains(tag)) {
               // new tags in a linked notebook need permission to create them
               if(this.tagRestrictions == null || this.tagRestrictions.isNoCreateTags()) {
                  error = context.getString(R.string.tag_dne);
               }
            }
         }
      }

      // The toast is skipped when detached, but the result still reports the error.
      if(error != null && this.isAttachedToActivity()) {
         ToastUtils.showText(error, Toast.LENGTH_SHORT);
      }

      return error == null;
   }
}
