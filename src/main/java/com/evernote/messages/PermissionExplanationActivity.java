/*
 * Explains why a permission is needed in a dialog and lets a background thread block until the
 * user answers. requestPermission, on an EXPLAIN status, starts this activity once per
 * ExplanationType, waits on a shared CountDownLatch, and requests the permission again only if the
 * stored result is true. The activity writes its answer into the static results map, false on
 * creation and then from its buttons or on return from settings, and onStop removes and counts
 * down the latch once it is finishing. Types bound to a Permission offer a settings link;
 * title-and-message types offer request again or deny.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.oldEverTask.R;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import logging.Logger2;

public class PermissionExplanationActivity extends MaterialDialogActivity {


    protected final static Logger2 LOGGER = Logger2.getLogger(PermissionExplanationActivity.class);

    /**
     * Both maps are keyed by explanation type, so concurrent requests for the same type share one
     * dialog and one latch; latches is only touched inside synchronized(latches).
     */
    private final static Map<ExplanationType, CountDownLatch> latches = new EnumMap<>(ExplanationType.class);
    private final static Map<ExplanationType, Boolean> results = new EnumMap<>(ExplanationType.class);


    /**
     * The two-int constructor gives a title and message with no permission and no settings link;
     * the permission constructors give a message only, title 0 and a settings link, with
     * deniedForever choosing the positive button label.
     */
    public enum ExplanationType {
        LOCATION_CALENDAR_NEW_NOTE(R.string.permission_explanation_location_calendar_new_note_title, R.string.permission_explanation_location_calendar_new_note_message),
        LOCATION_REFINE_SEARCH(R.string.permission_explanation_location_refine_search_message, Permission.LOCATION),
        LOCATION_REFINE_SEARCH_DENIED(R.string.permission_explanation_location_refine_search_message_denied, Permission.LOCATION, true),
        MICROPHONE(R.string.permission_explanation_microphone_message, Permission.MICROPHONE),
        MICROPHONE_DENIED(R.string.permission_explanation_microphone_message_denied, Permission.MICROPHONE, true),
        STORAGE_ATTACHMENT(R.string.permission_explanation_storage_attachment_title, R.string.permission_explanation_storage_attachment_message),
        STORAGE_REQUIRED(R.string.permission_explanation_storage_export_resource_message, Permission.STORAGE),
        STORAGE_REQUIRED_DENIED(R.string.permission_explanation_storage_export_resource_message_denied, Permission.STORAGE, true),
        CONTACTS_CARD_SCAN(R.string.permission_explanation_contacts_card_scan_title, R.string.permission_explanation_contacts_card_scan_message),
        CONTACTS_WORK_CHAT_THREAD(R.string.permission_explanation_contacts_work_chat_title, R.string.permission_explanation_contacts_work_chat_message);

        @StringRes
        private final int mMessageId;
        private final Permission mPermission;
        private final boolean mDeniedForever;
        @StringRes
        private final int mTitleId;
        private final boolean mLinkSettings;

        ExplanationType(@StringRes int messageId, @NonNull Permission permission) {
            this(messageId, permission, false);
        }

        ExplanationType(@StringRes int messageId, @NonNull Permission permission, boolean deniedForever) {
            // A title id of 0 makes onCreate keep the dialog's default title.
            mTitleId = 0;
            mMessageId = messageId;
            mPermission = permission;
            mDeniedForever = deniedForever;
            mLinkSettings = true;
        }

        ExplanationType(@StringRes int titleId, @StringRes int messageId) {
            mTitleId = titleId;
            mMessageId = messageId;
            // A null permission is never read here, since onActivityResult only runs after the
            // settings link that these types do not offer.
            mPermission = null;
            mDeniedForever = false;
            mLinkSettings = false;
        }

        @StringRes
        int getMessageId() {
            return mMessageId;
        }

        Permission getPermission() {
            return mPermission;
        }

        @StringRes
        int getTitleId() {
            return mTitleId;
        }

        boolean isDeniedForever() {
            return mDeniedForever;
        }

        boolean isLinkSettings() {
            return mLinkSettings;
        }
    }

    private ExplanationType explanation;


    @WorkerThread
    public static PermissionManager.PermissionStatus requestPermission(Context context, Permission permission, ExplanationType explanation) {
        // An already granted permission returns at once without any UI.
        if (PermissionManager.get().isGranted(permission)) {
            return PermissionManager.PermissionStatus.GRANTED;
        }

        PermissionManager.PermissionStatus status = PermissionManager.get().requestPermissionInActivity(permission, null);
        // Statuses other than EXPLAIN are returned unchanged.
        if (status == PermissionManager.PermissionStatus.EXPLAIN) {
            // Waiting on the UI thread would block the very thread that runs the dialog and its
            // onStop, so the latch would never be released.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Don't call this method from the UI thread");
            }

            // start explain activity; its latch is counted down when it finishes
            CountDownLatch latch;
            // Only the first caller for a type creates the latch and starts the activity; later
            // callers, or callers after registerLatch, find the latch and just wait on the open
            // dialog.
            synchronized (latches) {
                latch = latches.get(explanation);
                if (latch == null) {
                    latch = new CountDownLatch(1);
                    latches.put(explanation, latch);

                    Intent intent = createIntent(context, explanation);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
            try {
                // Interruption is logged, the interrupt flag is kept and the unresolved status is
                // returned without reading the stored result.
                latch.await();
            } catch (InterruptedException ex) {
                LOGGER.error("Interruption while waiting for explanation to close", ex);
                Thread.currentThread().interrupt();
                return status;
            }
            // A missing result counts as false; true means the user chose request again or granted
            // the permission in settings, and only then is the permission requested a second time.
            if (Boolean.TRUE.equals(results.get(explanation))) {
                status = PermissionManager.get().requestPermissionInActivity(permission, null);
            }
        }
        return status;
    }

    public static Intent createIntent(@NonNull Context context, ExplanationType explanationType) {
        Intent intent = new Intent(context, PermissionExplanationActivity.class);
        intent.putExtra("EXTRA_EXPLANATION", explanationType);
        return intent;
    }

    /**
     * Creates a latch only when none exists, so onStop has one to release and a concurrent
     * requestPermission for this type waits on this dialog instead of opening another.
     */
    private static void registerLatch(ExplanationType explanation) {
        synchronized (latches) {
            if (!latches.containsKey(explanation)) {
                CountDownLatch latch = new CountDownLatch(1);
                latches.put(explanation, latch);
            }
        }
    }

    public static void startFromFragment(Fragment fragment, ExplanationType explanation) {
        registerLatch(explanation);
        // The result reaches the fragment's onActivityResult under request code 8290, as RESULT_OK
        // or RESULT_CANCELED with the type in EXTRA_EXPLANATION.
        fragment.startActivityForResult(createIntent(fragment.getActivity(), explanation), 8290);
    }

    public static void startFromSupportFragment(androidx.fragment.app.Fragment fragment, ExplanationType explanation) {
        registerLatch(explanation);
        fragment.startActivityForResult(createIntent(fragment.getContext(), explanation), 8290);
    }

    /** The name EvernoteFragment calls startFromSupportFragment by. */
    public static void launch(androidx.fragment.app.Fragment fragment, ExplanationType explanation) {
        startFromSupportFragment(fragment, explanation);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9280 is the request code used when the settings screen is opened below; on return the
        // result is whether the permission is now granted, checked fresh, and the dialog closes.
        if (requestCode == 9280) {
            setExplanationResult(PermissionManager.get().isGranted(explanation.getPermission()));
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        explanation = (ExplanationType) getIntent().getSerializableExtra("EXTRA_EXPLANATION");
        // Defaults to false before anything else, so a back press or early finish reports a
        // refusal; with no explanation it just sets RESULT_CANCELED.
        setExplanationResult(false);

        if (explanation == null) {
            LOGGER.error("No explanation selected", new NullPointerException());
            finish();
            return;
        }

        if (explanation.getTitleId() != 0) {
            setTitleRes(explanation.getTitleId());
        }
        setMessageRes(explanation.getMessageId());

        if (explanation.isLinkSettings()) {
            View.OnClickListener settingsListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.positive_button) {
                        // open settings
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens this app's own details page in system settings through a
                        // "package:" URI.
                        i.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(i, 9280);
                    } else {
                        setExplanationResult(false);
                        finish();
                    }
                }
            };

            // Both buttons share one listener: positive opens settings, any other button records
            // false and closes.
            setPositiveButtonRes(explanation.isDeniedForever() ? R.string.go_to_settings : R.string.settings, settingsListener);
            setNegativeButtonRes(R.string.cancel, settingsListener);
        } else {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the positive button records true.
                    setExplanationResult(view.getId() == R.id.positive_button);
                    finish();
                }
            };

            setPositiveButtonRes(R.string.request_again, listener);
            setNegativeButtonRes(R.string.deny, listener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The isFinishing check keeps waiters blocked through stops that do not end the dialog;
        // removing before counting down lets the next request create a fresh latch.
        if (isFinishing() && explanation != null) {
            synchronized (latches) {
                CountDownLatch latch = latches.remove(explanation);
                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    }

    /**
     * Updates both the shared results map and the activity result; without an explanation only the
     * result code is set.
     */
    protected void setExplanationResult(boolean value) {
        Intent intent = new Intent();
        if (explanation != null) {
            results.put(explanation, value);
            intent.putExtra("EXTRA_EXPLANATION", explanation);
        }
        setResult(value ? RESULT_OK : RESULT_CANCELED, intent);
    }

    @Override
    public MessageCard2.CardId getResult() {
        return null;
    }
}
