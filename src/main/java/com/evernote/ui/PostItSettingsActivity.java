/*
 * Stores and edits, per account, which notebook and tag each sticker id maps to and whether its
 * reminder, notebook and tag features are on. Settings live in a per-account SharedPreferences
 * file under keys of the form id plus a suffix, with a shared "postit_settings" marker that every
 * setter writes. onCreate shows a progress dialog and runs an AsyncTask that builds a PostItInfo
 * per sticker through getPostItInfoMap in the background, then lays out one card per entry in a
 * table on the main thread. Tapping a card's notebook or tag row records the sticker and selection
 * kind in fields and starts a picker, whose result onActivityResult writes to the card label and
 * to preferences. A result that arrives before the map is loaded is held in pending fields and
 * replayed once the cards exist.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.TabletDetector;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import logging.Logger2;

public class PostItSettingsActivity extends LockableActivity {

    protected static final Logger2 log = Logger2.create(PostItSettingsActivity.class);

    /**
     * Sticker ids that drive every loop here; getPostItInfoMap inserts them into a LinkedHashMap
     * in this order, so card order and the colour index used in onPostExecute follow this array,
     * and a repeated id would keep its first position with the later values.
     */
    public static final int[] postItIds = {};

    /**
     * Request code for the notebook picker; the tag picker uses the literal 1001, and
     * onActivityResult branches on these two values.
     */
    protected static final int REQUEST_CODE_NOTIFICATION_SELECTION = 1000;

    /**
     * Stored in selectionType while the tag picker is open; the notebook picker uses the literal
     * 1, and onPostExecute compares against 1 and 2.
     */
    protected static final int DIALOG_TAG_SELECTION = 2;

    /**
     * Dialog id for the progress dialog built in onCreateDialog and shown in onCreate.
     */
    protected static final int DIALOG_NPS = 3;

    /**
     * Created only through onCreateDialog, so it stays null until the dialog is first shown.
     */
    private ProgressDialog progressDialog;

    protected View rootView;

    protected View.OnClickListener tagClickListener;

    protected View.OnClickListener notebookClickListener;

    /**
     * Sticker whose picker is open, taken from the clicked view's tag; reset to -1 after a result
     * is handled and restored from instance state after recreation.
     */
    protected Integer stickerId = -1;

    /**
     * -1 when no picker is open, 1 for notebook, 2 for tag; only a value other than -1 is saved in
     * onSaveInstanceState.
     */
    protected Integer selectionType = -1;

    /**
     * Never changed in the shown code; it only travels through instance state with the other
     * selection fields.
     */
    private Integer currentSelection = -1;

    /**
     * Label that receives the picked tag name; null after recreation until onPostExecute re-binds
     * it, so the result handler falls back to tagViewMap.
     */
    protected TextView tagAssociationView;

    /**
     * Label that receives the picked notebook name; set by the notebook click listener or re-bound
     * in onPostExecute after recreation.
     */
    protected TextView notebookAssociationView;

    /**
     * Notebook guid the sticker had when the notebook picker opened; onActivityResult compares it
     * with the returned guid to skip a pick that changes nothing.
     */
    protected String transientNbGuid;

    /**
     * Null until the async load finishes; onActivityResult tests this to decide whether to defer a
     * result.
     */
    protected Map<Integer, PostItInfo> postItInfoMap;

    /**
     * Cards per table row, computed from the measured section width in onPostExecute.
     */
    protected int columnCount;

    /**
     * Sticker id to its tag label, filled while building cards; lets a notebook change reset the
     * tag label of the same sticker.
     */
    protected HashMap<Integer, TextView> tagViewMap = new HashMap<Integer, TextView>();

    /**
     * This and the next two fields hold one deferred activity result; a second early result
     * overwrites the first.
     */
    private int pendingRequestCode;

    private int pendingResultCode;

    private Intent pendingResultData;

    /**
     * True only while onPostExecute replays a deferred result, so onActivityResult does not pass
     * it to super a second time.
     */
    private boolean replayingResult;

    /**
     * The listeners read postItInfoMap and tagViewMap when clicked, so they only work on cards,
     * which exist only after the load has filled both.
     */
    public PostItSettingsActivity() {
        tagClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // onPostExecute stores the sticker id as the row view's tag before attaching this
                // listener.
                Integer sticker_id = (Integer) view.getTag();

                // Searches inside the clicked row, so it finds the tag label of that card only.
                tagAssociationView = (TextView) view.findViewById(R.id.postit_tag_association);
                stickerId = sticker_id;

                String selectedTag = tagAssociationView.getText().toString();

                Intent i = new Intent(PostItSettingsActivity.this, SimpleTagSelectionActivity.class);
                // The extras limit which tags the picker offers: a business notebook sends the
                // business id, a linked notebook sends its guid, no notebook on a business account
                // sends the business id, and a plain personal notebook sends neither. A sticker
                // with no map entry gets no scope extra.
                PostItInfo postItInfo = postItInfoMap.get(stickerId);
                if (postItInfo != null) {
                    if (!TextUtils.isEmpty(postItInfo.getNbGuid())) {
                        if (postItInfo.isBusiness()) {
                            i.putExtra("BUSINESS_ID", getAccount().info().getBusinessId());
                        } else if (postItInfo.isNbLinked()) {
                            i.putExtra("LINKED_NOTEBOOK_GUID", postItInfo.getNbGuid());
                        }
                    } else if (getAccount().info().isBusinessAccount()) {
                        i.putExtra("BUSINESS_ID", getAccount().info().getBusinessId());
                    }
                }
                // The current label is passed so the picker can mark it; it may be the "none"
                // string shown when no tag is set.
                i.putExtra("SELECTED_TAG", selectedTag);
                // Request code 1001 routes the result to the tag branch of onActivityResult.
                selectionType = DIALOG_TAG_SELECTION;
                startActivityForResult(i, 1001);
                Tracker2.trackEvent("account", "post_it_settings", "choose_tag", 0L);
            }
        };

        notebookClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer sticker_id = (Integer) v.getTag();
                notebookAssociationView = (TextView) v.findViewById(R.id.postit_nb_association);
                // Also grabs the same sticker's tag label so a notebook change can reset it in
                // onActivityResult.
                tagAssociationView = tagViewMap.get(sticker_id);
                PostItInfo info = postItInfoMap.get(sticker_id);
                // Remembered so onActivityResult can detect that the user picked the notebook
                // already set.
                transientNbGuid = info.nbGuid;

                stickerId = sticker_id;
                // The value 1 marks a notebook selection, matching the check in onPostExecute that
                // re-binds notebookAssociationView.
                selectionType = 1;

                Intent intent = new Intent(PostItSettingsActivity.this, NotebookPickerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_SELECTION);
                Tracker2.trackEvent("account", "post_it_settings", "choose_notebook", 0L);
            }
        }
        ;
    }

    /**
     * One preferences file per user id, so sticker settings never mix across accounts.
     */
    public static SharedPreferences getPostItPreferences(@NonNull Account account) {
        return Evernote.getAppContext().getSharedPreferences(account.getUserId() + "_postit", Context.MODE_PRIVATE);
    }

    /**
     * Builds one PostItInfo per sticker id from preferences, checking each stored tag and notebook
     * guid against the account and clearing the ones it can no longer resolve. Missing notebooks
     * fall back to the account default, which is written back. Does preference and provider
     * lookups, and is run from doInBackground.
     */
    public static HashMap<Integer, PostItInfo> getPostItInfoMap(Account account) {
        log.debug("postit:getPostitInfoMap", null);
        HashMap<Integer, PostItInfo> map = new LinkedHashMap<Integer, PostItInfo>();
        int tries = Evernote.svgCrashCount;
        SharedPreferences sharedPref = getPostItPreferences(account);
        // Read once before the loop, so setters called inside it do not change the first-run
        // decision for this load.
        boolean oldSettingExist = sharedPref.getBoolean("postit_settings", false);
        // After the first lookup that finds it, nb_guid_previous holds the default notebook's name
        // and business_nb_guid_previous its guid; both are reused for later stickers instead of
        // being looked up again.
        String nb_guid_previous = null;
        String business_nb_guid_previous = null;

        for (int i = 0; i < postItIds.length; i++) {
            PostItInfo info = new PostItInfo();
            info.setStickerId(postItIds[i]);

            String tag_guid = sharedPref.getString(postItIds[i] + "_tagguid", null);
            if (tag_guid != null) {
                info.setTagGuid(tag_guid);
            }
            boolean is_tag_linked = sharedPref.getBoolean(postItIds[i] + "_taglinked", false);
            info.setTagLinked(is_tag_linked);
            if (tag_guid != null) {
                // A null name means the account no longer has this tag, with the linked flag
                // choosing where to look.
                String tag_name = account.getNoteProvider().getTagName(tag_guid, is_tag_linked);
                if (tag_name == null) {
                    //the tag can no longer be found, so we remove the tag association as well
                    info.setTagGuid(null);
                    info.setTagLinked(false);
                    info.setTagName(tag_name);
                    // Passes a null info because info was updated by hand just above; only
                    // preferences are cleared here.
                    saveTagAssociation(account, postItIds[i], null, false, null, null);
                }
                info.setTagName(tag_name);
            }

            String nb_guid = sharedPref.getString(postItIds[i] + "_nbguid", null);
            if (nb_guid != null) {
                info.setNbGuid(nb_guid);
            }
            boolean is_nb_linked = sharedPref.getBoolean(postItIds[i] + "_nblinked", false);
            info.setNbLinked(is_nb_linked);

            boolean is_nb_business = sharedPref.getBoolean(postItIds[i] + "_nbbusiness", false);
            info.setBusiness(is_nb_business);

            String nb_name = null;
            if (nb_guid != null) {
                // A null name means the stored notebook cannot be resolved, which is handled
                // below.
                nb_name = account.notebooks().getNotebookShareName(nb_guid, is_nb_linked);
                if (nb_name == null) {
                    //the notebook can no longer be found, so we remove the NB association as well
                    info.setNbGuid(null);
                    info.setNbLinked(false);
                    info.setBusiness(false);
                    info.setNbOn(false);
                    info.setReminderOn(false);
                    info.setNbName(nb_name);
                    // Clears the stored association and switches notebook and reminder off in
                    // preferences as well, so the reads of "_nb_on" and "_reminder_on" below
                    // return false for this sticker.
                    saveNotebookAssociation(account, postItIds[i], null, false, false, null, null);
                    setNotebookOnOff(account, postItIds[i], false);
                    setReminderOnOff(account, postItIds[i], false);
                }
                info.setNbName(nb_name);

            }
            // Covers both a sticker with no stored guid and one whose notebook was just cleared.
            // Example: no "_nbguid" key and a default notebook that resolves, so the sticker gets
            // the default guid with linked and business false, and that is saved.
            if (nb_name == null) {
                // fall back to the account's default notebook
                if (nb_guid_previous == null) {
                    business_nb_guid_previous = account.info().getDefaultNotebookGuid();
                    if (business_nb_guid_previous != null) {
                        nb_guid_previous = account.notebooks().getNotebookShareName(business_nb_guid_previous, false);
                    }
                }
                if (nb_guid_previous != null) {
                    info.setNbGuid(business_nb_guid_previous);
                    info.setNbLinked(false);
                    info.setBusiness(false);
                    info.setNbName(nb_guid_previous);
                    // This write also sets the "postit_settings" marker, but oldSettingExist was
                    // read before the loop, so first-run defaults still apply to index 0 in this
                    // same pass.
                    saveNotebookAssociation(account, postItIds[i], business_nb_guid_previous, false, false, null, null);
                }
            }

            // Toggles are read after any clearing above and default to false when the key is
            // absent.
            boolean reminder_on = sharedPref.getBoolean(postItIds[i] + "_reminder_on", false);
            info.setReminderOn(reminder_on);

            boolean nb_on = sharedPref.getBoolean(postItIds[i] + "_nb_on", false);
            info.setNbOn(nb_on);

            boolean tag_on = sharedPref.getBoolean(postItIds[i] + "_tag_on", false);
            info.setTagOn(tag_on);

            // On the very first load, before any setter has written "postit_settings", only the
            // first sticker starts with reminder, notebook and tag all on. These defaults are
            // stored as well, so later loads read them back.
            if (!oldSettingExist && i == 0) {
                info.setReminderOn(true);
                info.setNbOn(true);
                info.setTagOn(true);
                // commit writes synchronously, which is fine here because this runs off the main
                // thread when called from the load task.
                sharedPref.edit()
                        .putBoolean(postItIds[i] + "_reminder_on", true)
                        .putBoolean(postItIds[i] + "_nb_on", true)
                        .putBoolean(postItIds[i] + "_tag_on", true)
                        .commit();
            }
            map.put(postItIds[i], info);

            log.debug("postit:added postit info =" + info.toString(), null);
        }
        return map;
    }

    /**
     * Writes a sticker's notebook guid and its linked and business flags, and sets the marker so
     * later loads skip first-run defaults. The name is kept only in info, not in preferences;
     * loads re-derive it from the guid. A null nb_guid passed to putString removes the key. The
     * class lock serialises this with the other static writers.
     */
    private synchronized static void saveNotebookAssociation(
            @NonNull Account account,
            int id,
            String nb_guid,
            boolean isLinked,
            boolean isBusiness,
            String nb_name,
            final PostItInfo info) {
        SharedPreferences sharedPref = getPostItPreferences(account);
        boolean oldPrefExist = sharedPref.getBoolean("postit_settings", false);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (!oldPrefExist) {
            editor.putBoolean("postit_settings", true);
        }
        editor.putString(id + "_nbguid", nb_guid);
        editor.putBoolean(id + "_nblinked", isLinked);
        editor.putBoolean(id + "_nbbusiness", isBusiness);
        editor.commit();
        if (info != null) {
            info.setNbGuid(nb_guid);
            info.setNbLinked(isLinked);
            info.setBusiness(isBusiness);
            info.setNbName(nb_name);
        }
    }

    /**
     * Points every sticker that stores previousGuid at newGuid, leaving the linked and business
     * flags as they are. The editor is created on the first match only, so nothing is committed
     * when no sticker matches; a null previousGuid never matches because stored values are checked
     * for null first.
     */
    public synchronized static void replaceNotebookGuid(@NonNull Account account, String previousGuid, String newGuid) {
        SharedPreferences pref = getPostItPreferences(account);
        SharedPreferences.Editor editor = null;

        for (int id : postItIds) {
            String key = id + "_nbguid";
            String stickerNbGuid = pref.getString(key, null);
            if (stickerNbGuid != null && stickerNbGuid.equals(previousGuid)) {
                if (editor == null) {
                    editor = pref.edit();
                }
                log.debug("postit: id = " + id + " replaced nbguid = " + previousGuid + " with " + newGuid, null);
                editor.putString(key, newGuid);
            }
        }
        if (editor != null) {
            editor.commit();
        }
    }

    /**
     * Sends a tracking event, then stores the notebook switch for one sticker and sets the marker
     * on first use.
     */
    protected synchronized static void setNotebookOnOff(
            @NonNull Account account,
            int id,
            boolean onOff) {
        Tracker2.trackEvent("account", "post_it_settings", "notebook_onoff", 0L);
        SharedPreferences sharedPref = getPostItPreferences(account);
        boolean oldSettingExist = sharedPref.getBoolean("postit_settings", false);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (!oldSettingExist) {
            editor.putBoolean("postit_settings", true);
        }
        editor.putBoolean(id + "_nb_on", onOff);
        editor.commit();
    }

    /**
     * Same pattern as setNotebookOnOff, with its own tracking event and the "_reminder_on" key.
     */
    protected synchronized static void setReminderOnOff(
            @NonNull Account account,
            int id,
            boolean onOff) {
        Tracker2.trackEvent("account", "post_it_settings", "reminder_onoff", 0L);
        SharedPreferences sharedPref = getPostItPreferences(account);
        boolean oldSettingExist = sharedPref.getBoolean("postit_settings", false);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (!oldSettingExist) {
            editor.putBoolean("postit_settings", true);
        }
        editor.putBoolean(id + "_reminder_on", onOff);
        editor.commit();
    }

    /**
     * Stores the tag guid and linked flag for one sticker; the tag name goes only into info and is
     * re-read from the account on load. A null guid removes the key.
     */
    private synchronized static void saveTagAssociation(
            @NonNull Account account,
            int id,
            String tag_guid,
            boolean isLinked,
            String tag_name,
            final PostItInfo info) {
        SharedPreferences sharedPref = getPostItPreferences(account);
        boolean oldPrefExist = sharedPref.getBoolean("postit_settings", false);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (!oldPrefExist) {
            editor.putBoolean("postit_settings", true);
        }
        editor.putString(id + "_tagguid", tag_guid);
        editor.putBoolean(id + "_taglinked", isLinked);
        editor.commit();
        if (info != null) {
            info.setTagLinked(isLinked);
            info.setTagGuid(tag_guid);
            info.setTagName(tag_name);
        }
    }

    /**
     * Same lazy-editor pattern as replaceNotebookGuid, applied to the "_tagguid" keys.
     */
    public synchronized static void replaceTagGuid(@NonNull Account account, String previousGuid, String newGuid) {
        SharedPreferences pref = getPostItPreferences(account);

        SharedPreferences.Editor editor = null;

        for (int id : postItIds) {
            String key = id + "_tagguid";
            String stickerNbGuid = pref.getString(key, null);
            if (stickerNbGuid != null && stickerNbGuid.equals(previousGuid)) {
                if (editor == null) {
                    editor = pref.edit();
                }
                log.debug("postit: id = " + id + " replaced tag_guid = " + previousGuid + " with " + newGuid, null);
                editor.putString(key, newGuid);
            }
        }
        if (editor != null) {
            editor.commit();
        }
    }

    /**
     * Unlike the notebook and reminder setters, sends no tracking event.
     */
    protected synchronized static void setTagOnOff(
            @NonNull Account account,
            int id,
            boolean onOff) {
        SharedPreferences sharedPref = getPostItPreferences(account);
        boolean oldSettingExist = sharedPref.getBoolean("postit_settings", false);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (!oldSettingExist) {
            editor.putBoolean("postit_settings", true);
        }
        editor.putBoolean(id + "_tag_on", onOff);
        editor.commit();
    }

    protected void dismissProgressDialog() {
        // The null check covers the case where the dialog was never created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.postit_settings_title);
    }

    @Override
    @Deprecated
    public View getCustomView() {
        return null;
    }

    @Override
    public void onActionBarHomeIconClicked() {
        // The home icon just closes the screen; every change was already committed when it was
        // made.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // During a replay super already received this result when it was first delivered.
        if (!replayingResult) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Held until the async load has bound the views and the map.
        if (postItInfoMap == null) {
            // Replay in onPostExecute starts only when pendingResultData is non-null, which
            // matches the data != null checks below, so a result without data is not replayed.
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingResultData = data;
            return;
        }
        if (requestCode == REQUEST_CODE_NOTIFICATION_SELECTION) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                String nb_guid = data.getStringExtra("EXTRA_NB_GUID");
                String nb_name = data.getStringExtra("EXTRA_NB_TITLE");
                boolean isLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                boolean isBusiness = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);
                // TextUtils.equals treats two nulls as equal; returning here skips the state reset
                // below, so stickerId and selectionType keep their values.
                if (TextUtils.equals(transientNbGuid, nb_guid)) {
                    log.debug("choose nb:no change", null);
                    return;
                }
                // Null when the activity was recreated and the user had not tapped the tag row;
                // the map entry registered in onPostExecute stands in.
                if (tagAssociationView == null) {
                    tagAssociationView = tagViewMap.get(stickerId);
                }
                notebookAssociationView.setText(nb_name);

                PostItInfo postItInfo = postItInfoMap.get(stickerId);
                // keep the tag only when both notebooks are business ones or both are plain personal ones
                boolean newLinkedAcc = (postItInfo != null && postItInfo.isBusiness())
                        ? !isBusiness
                        : (postItInfo != null && postItInfo.isNbLinked()) || isBusiness || isLinked;

                // Examples: business to business gives !true, false, so the tag stays; personal to
                // personal gives false and it stays; a linked notebook to a personal one gives
                // true and the label becomes "none". Only the label changes here; the stored tag
                // guid is left as it is.
                if (newLinkedAcc) {
                    tagAssociationView.setText(getResources().getString(R.string.smartnb_none));
                }

                // If the map has no entry for this sticker, info is null and only preferences are
                // written.
                saveNotebookAssociation(getAccount(), stickerId, nb_guid, isLinked, isBusiness, nb_name, postItInfoMap.get(stickerId));
                selectionType = -1;
                stickerId = -1;
                transientNbGuid = null;
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isLinked = data.getBooleanExtra("TAG_IS_LINKED", false);
                String tag_name = data.getStringExtra("TAG_NAME");
                String tag_guid = data.getStringExtra("TAG_GUID");
                // An empty name is handled like a cancel: selection state resets and neither the
                // label nor preferences change.
                if (TextUtils.isEmpty(tag_name)) {
                    selectionType = -1;
                    stickerId = -1;
                    return;
                }

                if (tagAssociationView == null) {
                    tagAssociationView = tagViewMap.get(stickerId);
                }
                tagAssociationView.setText(tag_name);
                // Label and preferences are both updated, so the card matches what a reload would
                // show.
                saveTagAssociation(getAccount(), stickerId, tag_guid, isLinked, tag_name, postItInfoMap.get(stickerId));
                selectionType = -1;
                stickerId = -1;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (TabletDetector.isTablet()) {
            // Window features must be requested before super.onCreate and setContentView install
            // the content, so this comes first.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        log.debug("onCreate()", null);
        super.onCreate(savedInstanceState);

        // Restores which picker was open; the views these fields point to are rebuilt in
        // onPostExecute, which re-binds them for the saved sticker.
        if (savedInstanceState != null) {
            selectionType = savedInstanceState.getInt("SI_SELECTION_TYPE", -1);
            stickerId = savedInstanceState.getInt("SI_STICKER_ID", -1);
            currentSelection = savedInstanceState.getInt("SI_CURRENT_SELECTION", -1);
            transientNbGuid = savedInstanceState.getString("SI_TRANSIENT_NB_GUID");
        }

        LayoutInflater inflater = getLayoutInflater();
        rootView = inflater.inflate(R.layout.postit_screen, null, false);

        setContentView(rootView);
        // Removing first makes showDialog call onCreateDialog again instead of reusing a cached
        // dialog.
        removeDialog(DIALOG_NPS);
        showDialog(DIALOG_NPS);
        TextView gettingStarted = (TextView) rootView.findViewById(R.id.postit_getting_started_txt);
        gettingStarted.setOnClickListener(new PostItGettingStartedListener(PostItSettingsActivity.this));
        new AsyncTask<Void, Void, Map<Integer, PostItSettingsActivity.PostItInfo>>() {
            // Captured once so the callbacks refer to this activity instance.
            private final PostItSettingsActivity activity = PostItSettingsActivity.this;

            String[] colorNameArray;
            TypedArray postitIconArray;
            Exception mException;

            @Override
            protected Map<Integer, PostItSettingsActivity.PostItInfo> doInBackground(Void... args) {
                try {
                    log.debug("doInBackground:called", null);

                    // Resource arrays are read here and used by index in onPostExecute, one entry
                    // per card.
                    colorNameArray = activity.getResources().getStringArray(R.array.postit_sticker_name);
                    postitIconArray = activity.getResources().obtainTypedArray(R.array.postit_sticker_background);

                    log.debug("get post it map", null);
                    // getPostItInfoMap does preference and provider lookups, so it runs here
                    // rather than on the main thread.
                    Map<Integer, PostItSettingsActivity.PostItInfo> map = getPostItInfoMap(activity.getAccount());
                    log.debug("got post it map", null);
                    return map;

                } catch (Exception e) {
                    // Kept for onPostExecute, which finishes the screen with a toast when it is
                    // set.
                    mException = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Map<Integer, PostItSettingsActivity.PostItInfo> map) {
                // Skips building cards for a screen that is already closing.
                if (activity.isFinishing()) {
                    return;
                }
                int remaining = 0;
                int singleColorWidth = 0;
                int colorIndex = 0;
                View v = activity.rootView.findViewById(R.id.postit_section);

                // Zero when the section has not been laid out yet, which gives columnCount 0 and
                // falls into the one-column case below.
                int layoutWidth = v.getMeasuredWidth();
                singleColorWidth = (int) activity.getResources().getDimension(R.dimen.smartnb_min_element_width);

                log.info("measuredWidth = " + layoutWidth + " element width = " + singleColorWidth, null);
                activity.columnCount = layoutWidth / singleColorWidth;
                // Example: a width of 1000 with an element width of 200 gives 5 columns; 800 gives
                // 4, which is at most 4 and becomes a single column.
                if (activity.columnCount <= 4) {
                    activity.columnCount = 1;
                    log.info("default to 1 column for table layout width calculated = " + layoutWidth, null);
                }
                // Dismissed before the error checks so the dialog is not left up when the screen
                // finishes.
                activity.dismissProgressDialog();
                if (mException != null) {
                    activity.finish();
                    ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                    log.error("exception occured while loading smart tags info,", mException);
                    return;
                }
                // An empty map also finishes the screen, since there would be no cards to show.
                if (map == null || map.size() == 0) {
                    activity.finish();
                    ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                    log.error("postit info map is null or empty", null);
                    return;
                }
                // Set before building cards so a result replayed at the end finds the map.
                activity.postItInfoMap = map;
                TableLayout parentView = (TableLayout) activity.rootView.findViewById(R.id.tag_parent_view);
                TableRow currentRow = null;

                boolean isFirstTime = true;

                for (Map.Entry<Integer, PostItInfo> entry : map.entrySet()) {
                    // The first entry always opens a row; later rows open when the current one has
                    // room for no more cards.
                    if (isFirstTime) {
                        currentRow = new TableRow(activity);
                        currentRow.setGravity(Gravity.CENTER_HORIZONTAL);
                        remaining = activity.columnCount;
                        TableLayout.LayoutParams tableRowParams =
                                new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        parentView.addView(currentRow, tableRowParams);
                        isFirstTime = false;
                    }

                    // Example with columnCount 5 and 7 entries: the first row takes 5, remaining
                    // reaches 0, and a new row takes the other 2.
                    if (remaining == 0) {
                        remaining = activity.columnCount;
                        currentRow = new TableRow(activity);
                        currentRow.setGravity(Gravity.CENTER_HORIZONTAL);
                        TableLayout.LayoutParams params =
                                new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        parentView.addView(currentRow, params);
                    }
                    LayoutInflater layoutInflater = activity.getLayoutInflater();
                    View postit_section_layout = layoutInflater.inflate(R.layout.postit_screen_tag, null, false);

                    LinearLayout.LayoutParams childParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    childParams.gravity = Gravity.CENTER_VERTICAL;

                    final ViewGroup tag_switch_container = (ViewGroup) postit_section_layout.findViewById(R.id.postit_tag_switch_container);
                    final ViewGroup nb_switch_container = (ViewGroup) postit_section_layout.findViewById(R.id.postit_nb_switch_container);
                    final ViewGroup reminder_switch_container = (ViewGroup) postit_section_layout.findViewById(R.id.postit_reminder_switch_container);
                    // Switches are created in code with fixed ids 1000 to 1002, so every card
                    // carries the same three ids and lookups must stay within one card's layout.
                    final Switch nb_switch = new Switch(activity);
                    nb_switch.setId(1000);
                    nb_switch_container.addView(nb_switch, childParams);

                    final Switch reminder_switch = new Switch(activity);
                    reminder_switch.setId(1001);
                    reminder_switch_container.addView(reminder_switch, childParams);

                    final Switch tagSwitchView = new Switch(activity);
                    tagSwitchView.setId(1002);
                    tag_switch_container.addView(tagSwitchView, childParams);

                    final PostItInfo info = entry.getValue();
                    final int stickerId = info.getStickerId();

                    LinearLayout contentLayout = (LinearLayout) postit_section_layout.findViewById(R.id.postit_icon);

                    // colorIndex advances once per card, so the nth card gets the nth background
                    // and name; getResourceId returns -1 when the entry has no resource.
                    contentLayout.setBackgroundResource(postitIconArray.getResourceId(colorIndex, -1));

                    TextView colorNameTxt = (TextView) postit_section_layout.findViewById(R.id.postit_color_name);
                    colorNameTxt.setText(colorNameArray[colorIndex]);

                    final View tagNameSection = postit_section_layout.findViewById(R.id.postit_tag_name_section);
                    final View tagBottomDivider = postit_section_layout.findViewById(R.id.postit_tag_divider);
                    boolean tagOn = info.isTagOn();

                    // The name section and the divider are shown in turn, so exactly one of them
                    // is visible.
                    if (tagOn) {
                        tagNameSection.setVisibility(View.VISIBLE);
                        tagBottomDivider.setVisibility(View.GONE);
                    } else {
                        tagNameSection.setVisibility(View.GONE);
                        tagBottomDivider.setVisibility(View.VISIBLE);
                    }
                    // Checked before the listener is attached, so setting the initial state writes
                    // nothing and shows no toast.
                    tagSwitchView.setChecked(tagOn);

                    tagSwitchView.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                if (isChecked) {
                                    tagNameSection.setVisibility(View.VISIBLE);
                                    tagBottomDivider.setVisibility(View.GONE);
                                } else {
                                    tagNameSection.setVisibility(View.GONE);
                                    tagBottomDivider.setVisibility(View.VISIBLE);
                                }
                                // Runs on the main thread and commits synchronously; failures are
                                // logged and shown as a toast without reverting the switch.
                                setTagOnOff(activity.getAccount(), stickerId, isChecked);
                            } catch (Throwable e) {
                                log.error("onCheckedChanged", e);
                                ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                            }
                        }
                    }
                    );

                    final View nbNameSection = postit_section_layout.findViewById(R.id.postit_nb_name_section);
                    final View nbBottomDivider = postit_section_layout.findViewById(R.id.postit_nb_divider);
                    boolean nbOn = info.isNbOn();
                    if (nbOn) {
                        nbNameSection.setVisibility(View.VISIBLE);
                        nbBottomDivider.setVisibility(View.GONE);
                    } else {
                        nbNameSection.setVisibility(View.GONE);
                        nbBottomDivider.setVisibility(View.VISIBLE);
                    }
                    nb_switch.setChecked(nbOn);
                    nb_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                if (isChecked) {
                                    nbNameSection.setVisibility(View.VISIBLE);
                                    nbBottomDivider.setVisibility(View.GONE);
                                } else {
                                    nbNameSection.setVisibility(View.GONE);
                                    nbBottomDivider.setVisibility(View.VISIBLE);
                                }
                                setNotebookOnOff(activity.getAccount(), stickerId, isChecked);
                            } catch (Throwable e) {
                                log.error("onCheckedChanged", e);
                                ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                            }
                        }
                    }
                    );

                    // The reminder switch has no name section to show or hide, so its listener
                    // only stores the value.
                    boolean reminderOn = info.isReminderOn();
                    reminder_switch.setChecked(reminderOn);
                    reminder_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                setReminderOnOff(activity.getAccount(), stickerId, isChecked);
                            } catch (Throwable e) {
                                log.error("onCheckedChanged", e);
                                ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                            }
                        }
                    }
                    );

                    String tag_name = info.getTagName();
                    TextView tagNameText = (TextView) postit_section_layout.findViewById(R.id.postit_tag_association);
                    // A null tag name, as with a tag cleared during load, shows the "none" string.
                    if (tag_name != null) {
                        tagNameText.setText(tag_name);
                    } else {
                        tagNameText.setText(activity.getResources().getString(R.string.smartnb_none));
                    }
                    // Registered so a notebook change or a restored result can reach this card's
                    // tag label.
                    activity.tagViewMap.put(info.getStickerId(), tagNameText);

                    String nb_name = info.getNbName();
                    TextView notebookNameText = (TextView) postit_section_layout.findViewById(R.id.postit_nb_association);

                    if (nb_name != null) {
                        notebookNameText.setText(nb_name);
                    } else {
                        notebookNameText.setText(activity.getResources().getString(R.string.smartnb_none));
                    }

                    View tagLayout = postit_section_layout.findViewById(R.id.postit_tag_layout);
                    tagLayout.setOnClickListener(activity.tagClickListener);
                    // The sticker id goes in the view tag because both click listeners are shared
                    // by every card.
                    tagLayout.setTag(stickerId);

                    View nbLayout = postit_section_layout.findViewById(R.id.postit_notebook_layout);
                    nbLayout.setOnClickListener(activity.notebookClickListener);
                    nbLayout.setTag(stickerId);

                    // After recreation this points the association fields at the new card for the
                    // saved sticker, so a replayed or late result updates visible labels.
                    if (activity.selectionType != -1) {
                        if (activity.selectionType == 1) {
                            if (stickerId == activity.stickerId) {
                                activity.notebookAssociationView = (TextView) nbLayout.findViewById(R.id.postit_nb_association);
                            }
                        } else if (activity.selectionType == 2) {
                            if (stickerId == activity.stickerId) {
                                activity.tagAssociationView = (TextView) tagLayout.findViewById(R.id.postit_tag_association);
                            }
                        }
                    }

                    currentRow.addView(postit_section_layout);
                    remaining--;
                    colorIndex++;
                }
                // Cleared before the call so a nested pass does not replay it again;
                // replayingResult is reset in finally even if the handler throws.
                if (activity.pendingResultData != null) {
                    Intent pending = activity.pendingResultData;
                    activity.pendingResultData = null;
                    activity.replayingResult = true;
                    try {
                        activity.onActivityResult(activity.pendingRequestCode, activity.pendingResultCode, pending);
                    } finally {
                        activity.replayingResult = false;
                    }
                }
            }

        }.execute();
        log.debug("renderview async task launched", null);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Returns no dialog for a screen that is closing.
        if (isFinishing()) {
            log.error("onCreateDialog()::activity exited", null);
            return null;
        }
        switch (id) {
        case DIALOG_NPS:
            // Drops any dialog still showing so two progress dialogs are never on screen together.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.processing));
            // Touching outside or pressing back cancels the dialog and calls PostItCancelListener.
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new PostItCancelListener(this));
            return progressDialog;
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including returns from the pickers.
        Tracker2.trackPageView("/postItSettings");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        log.info("onSaveInstanceState()", null);
        // Selection fields are saved only while a picker is open; onCreate reads -1 defaults when
        // they are absent.
        if (selectionType != -1) {
            savedInstanceState.putInt("SI_SELECTION_TYPE", selectionType);
            savedInstanceState.putInt("SI_STICKER_ID", stickerId);
            savedInstanceState.putInt("SI_CURRENT_SELECTION", currentSelection);
        }
        // Saved on its own check because it is set by the notebook listener and cleared only after
        // a successful notebook pick.
        if (transientNbGuid != null) {
            savedInstanceState.putString("SI_TRANSIENT_NB_GUID", transientNbGuid);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * One sticker's settings: guids and linked flags as stored in preferences, display names
     * resolved from the account, and the three feature switches.
     */
    public static class PostItInfo implements Parcelable, Cloneable {

        private String tagGuid;

        private String tagName;

        private boolean tagLinked;

        private String nbGuid;

        private String nbName;

        private boolean nbLinked;

        private boolean business;

        private boolean reminderOn;

        private boolean nbOn;

        private int stickerId;

        private boolean tagOn;

        PostItInfo() {
        }

        public void setTagOn(boolean tagOn) {
            this.tagOn = tagOn;
        }

        public boolean isBusiness() {
            return business;
        }

        /**
         * Object.clone copies each field; every field here is a string or a primitive.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public String getNbGuid() {
            return nbGuid;
        }

        public boolean isNbLinked() {
            return nbLinked;
        }

        public String getNbName() {
            return nbName;
        }

        public boolean isNbOn() {
            return nbOn;
        }

        public boolean isReminderOn() {
            return reminderOn;
        }

        public int getStickerId() {
            return stickerId;
        }

        public String getTagName() {
            return tagName;
        }

        public boolean isTagOn() {
            return tagOn;
        }

        public void setBusiness(boolean business) {
            this.business = business;
        }

        public void setNbGuid(String nbGuid) {
            this.nbGuid = nbGuid;
        }

        public void setNbLinked(boolean nbLinked) {
            this.nbLinked = nbLinked;
        }

        public void setNbName(String nbName) {
            this.nbName = nbName;
        }

        public void setNbOn(boolean nbOn) {
            this.nbOn = nbOn;
        }

        public void setReminderOn(boolean reminderOn) {
            this.reminderOn = reminderOn;
        }

        @Override
        public String toString() {
            return "id: tag_guid:" + tagGuid + " tag_name:" + tagName + " tag_linked:" + tagLinked
                    + " nb_guid:" + nbGuid + " nb_name:" + nbName + " nb_linked:" + nbLinked
                    + " reminderOn:" + reminderOn + " nbOn:" + nbOn;
        }

        public void setStickerId(int stickerId) {
            this.stickerId = stickerId;
        }

        public void setTagGuid(String tagGuid) {
            this.tagGuid = tagGuid;
        }

        /**
         * Zero means the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeToParcel and the Parcel constructor must list fields in the same order;
            // booleans travel as one byte each, 1 for true and 0 for false.
            dest.writeString(this.tagGuid);
            dest.writeString(this.tagName);
            dest.writeByte(this.tagLinked ? (byte) 1 : (byte) 0);
            dest.writeString(this.nbGuid);
            dest.writeString(this.nbName);
            dest.writeByte(this.nbLinked ? (byte) 1 : (byte) 0);
            dest.writeByte(this.reminderOn ? (byte) 1 : (byte) 0);
            dest.writeByte(this.nbOn ? (byte) 1 : (byte) 0);
            dest.writeInt(this.stickerId);
            dest.writeByte(this.tagOn ? (byte) 1 : (byte) 0);
        }

        public void setTagLinked(boolean tagLinked) {
            this.tagLinked = tagLinked;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        /**
         * Reads in the order writeToParcel writes; a byte equal to 1 means true.
         */
        protected PostItInfo(Parcel in) {
            this.tagGuid = in.readString();
            this.tagName = in.readString();
            this.tagLinked = in.readByte() == 1;
            this.nbGuid = in.readString();
            this.nbName = in.readString();
            this.nbLinked = in.readByte() == 1;
            this.reminderOn = in.readByte() == 1;
            this.nbOn = in.readByte() == 1;
            this.stickerId = in.readInt();
            this.tagOn = in.readByte() == 1;
        }

        /**
         * Parcelable classes expose this static CREATOR so Android can rebuild instances and
         * arrays from a Parcel.
         */
        public static final Creator<PostItInfo> CREATOR = new Creator<PostItInfo>() {
            @Override
            public PostItInfo createFromParcel(Parcel source) {
                return new PostItInfo(source);
            }

            @Override
            public PostItInfo[] newArray(int size) {
                return new PostItInfo[size];
            }
        };
    }
}
