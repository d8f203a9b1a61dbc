/*
 * Lets the user pick a default business notebook and then confirm it. Tapping the notebook text
 * opens NotebookPickerActivity. onActivityResult stores the picked guid, name and permissions, and
 * onResume then shows the name and enables Next. Next saves the guid on the account, marks it
 * server-side when the account is business-linked or stores it locally otherwise, records the time
 * and switches to the confirmation layout. Done, or Back once a notebook is chosen, returns the
 * guid and permissions with RESULT_OK.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.client.AccountInfo3;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.obnevio.oldEverTask.R;

public class DefaultBusinessNotebookActivity extends ENActivity {

    /**
     * Becomes true once Next has saved the choice. It decides which layout shows and what Back
     * does.
     */
    protected boolean notebookChosen;

    protected String notebookGuid;

    protected String notebookName;

    /**
     * Filled from the picker result or from saved state; both reads fall back to the same constant
     * when the value is absent.
     */
    private int notebookPermissions;

    protected View setupLayout;

    private Button nextButton;

    private TextView notebookText;

    protected View confirmationLayout;

    protected TextView successTitle;

    protected void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("EXTRA_NB_GUID", notebookGuid);
        returnIntent.putExtra("EXTRA_NB_PERMISSIONS", notebookPermissions);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a result without data keeps the previous selection. The request code
        // is not checked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
            notebookName = data.getStringExtra("EXTRA_NB_TITLE");
            notebookPermissions = data.getIntExtra("EXTRA_NB_PERMISSIONS",
                16776703);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // After a choice is saved, Back returns the result just as Done does; before that, it
        // leaves with the default behavior.
        if (notebookChosen) {
            Tracker2.trackEvent("internal_android_click", DefaultBusinessNotebookActivity.class.getSimpleName(),
                    "backPressedButSetup", 0L);
            finishWithResult();
        } else {
            Tracker2.trackEvent("internal_android_click", DefaultBusinessNotebookActivity.class.getSimpleName(),
                    "backPressed", 0L);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_business_nb);
        // These keys exist only if a guid was set when state was saved; otherwise the fields keep
        // their defaults.
        if (savedInstanceState != null) {
            notebookGuid = savedInstanceState.getString("SI_NOTEBOOK_GUID");
            notebookName = savedInstanceState.getString("SI_NOTEBOOK_NAME");
            notebookChosen = savedInstanceState.getBoolean("SI_NOTEBOOK_CHOSEN", false);
            notebookPermissions = savedInstanceState.getInt("SI_NOTEBOOK_PERMISSIONS",
                16776703);
        }

        setupLayout = findViewById(R.id.setup_layout);
        nextButton = (Button) findViewById(R.id.next_button);
        notebookText = (TextView) findViewById(R.id.notebook);
        confirmationLayout = findViewById(R.id.confirmation_layout);
        Button doneButton = (Button) findViewById(R.id.done_button);
        successTitle = (TextView) findViewById(R.id.success_title);

        // Restores the confirmation screen after recreation once a choice had been saved.
        if (notebookChosen) {
            setupLayout.setVisibility(View.GONE);
            confirmationLayout.setVisibility(View.VISIBLE);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!getAccount().isLoggedIn()) {
                    return;
                }
                ((AccountInfo3) getAccount().info()).setDefaultBusinessNb(notebookGuid);
                // A business-linked account marks the notebook through the notebooks API and
                // commits. Otherwise the guid is kept as a local default.
                if (getAccount().info().isBusinessLinked()) {
                    getAccount().notebooks().markDefaultBusinessNotebook(notebookGuid).commit();
                } else {
                    ((AccountInfo3) getAccount().info()).setLocalDefaultBusinessNb(notebookGuid);
                }
                getAccount().info().setDefaultBusinessNotebookTime(System.currentTimeMillis());
                setupLayout.setVisibility(View.GONE);
                confirmationLayout.setVisibility(View.VISIBLE);
                notebookChosen = true;
                String title = String.format(getString(R.string.preferred_business_nb_choose_done), notebookName);
                successTitle.setText(title);
                Tracker2.trackEvent("internal_android_click", DefaultBusinessNotebookActivity.class.getSimpleName(),
                        "nextClicked", 0L);
                getApplicationContext();
            }
        });

        notebookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker2.trackEvent("internal_android_click", DefaultBusinessNotebookActivity.class.getSimpleName(),
                        TextUtils.isEmpty(notebookGuid) ? "notebookClicked" : "differentNotebookClicked", 0L);
                Intent nbPickerIntent = new Intent();
                nbPickerIntent.setClass(DefaultBusinessNotebookActivity.this, NotebookPickerActivity.class);
                nbPickerIntent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                nbPickerIntent.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
                nbPickerIntent.putExtra("EXTRA_PICK_DEFAULT_BIZ_NB", true);
                // The picker preselects the current notebook when there is one.
                if (notebookGuid != null) {
                    nbPickerIntent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
                }
                startActivityForResult(nbPickerIntent, 1);

            }

        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from the picker, onActivityResult runs before onResume, so the new name
        // appears and Next is enabled right away.
        if (!TextUtils.isEmpty(notebookGuid)) {
            notebookText.setText(notebookName);
            nextButton.setEnabled(true);
            Tracker2.trackPage("/businessSetupDone");
        } else {
            Tracker2.trackPage("/buisnessSelectNotebook");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved until a guid exists, so notebookChosen is restored only together with a
        // guid.
        if (!TextUtils.isEmpty(notebookGuid)) {
            outState.putString("SI_NOTEBOOK_GUID", notebookGuid);
            outState.putString("SI_NOTEBOOK_NAME", notebookName);
            outState.putInt("SI_NOTEBOOK_PERMISSIONS", notebookPermissions);
            outState.putBoolean("SI_NOTEBOOK_CHOSEN", notebookChosen);
        }
        super.onSaveInstanceState(outState);
    }
}
