/*
 * Runs the note search screen, where one edit text drives a single fragment container holding
 * either the search history fragment or the result fragment. Typing shows a clear button, and
 * emptying the text switches back to history; searchFor and showResults switch to results.
 * shownSearchFragment records which fragment was last placed in the container. showHistory and
 * showResults compare against it to decide whether to switch fragments or refresh the current one.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.search.ActionModeListeningEditText;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.StringUtils;
import com.obnevio.base.BaseActivity;
import com.obnevio.base.BaseFragment;
import com.obnevio.oldEverTask.R;

public class EverHubNoteSearchActivity extends BaseActivity {

    public static final int defaultValue = 0;
    public ActionModeListeningEditText searchEditText;
    private ImageView clearButton;
    private EverHubNoteSearchHistoryFragment historyFragment;
    private EverHubNoteSearchResultFragment resultFragment;
    private EvernoteFragment shownSearchFragment;

    /**
     * Sets the clear button from the text length and returns to history whenever the text becomes
     * empty, including when code clears it.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
                showHistory();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_search);
        TextView cancel = findViewById(R.id.tv_cancle);
        cancel.setOnClickListener(new SearchCloseClickListener(this));
        clearButton = (ImageView) findViewById(R.id.search_clear);
        clearButton.setOnClickListener(new ClearSearchClickListener(this));
        searchEditText = (ActionModeListeningEditText) findViewById(R.id.search);
        searchEditText.setHint(getResources().getString(R.string.everhub_search_hint));
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        // Focus goes to the field on open, and showHistory below then asks for the soft keyboard
        // on it.
        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
        showHistory();
        Tracker2.trackEvent(
                "discover",
                "search_page",
                "show_search_page", null);
    }

    private void showHistory() {
        // Switches only when history is not already shown. On the first call both references are
        // null, so the identity test is false but the instanceof test is true, and the history
        // fragment is created and shown.
        if (shownSearchFragment != historyFragment || !(shownSearchFragment instanceof EverHubNoteSearchHistoryFragment)) {
            if (historyFragment == null) {
                historyFragment = new EverHubNoteSearchHistoryFragment();
            }
            switchFragment(historyFragment);

            // The keyboard is requested each time history is switched in, because showResults
            // hides it.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    final void showResults() {
        // When results are already on screen, the existing fragment runs its search again instead
        // of being replaced.
        if (shownSearchFragment == resultFragment && shownSearchFragment instanceof EverHubNoteSearchResultFragment) {
            // this is / was the current fragment so refresh
            resultFragment.refreshSearch();
        } else {
            if (resultFragment == null) {
                resultFragment = new EverHubNoteSearchResultFragment();
            }
            String qualifiedEvernoteQuery = getQueryText();
            // An empty query never opens results; text made only of spaces is not empty and still
            // does.
            if (!StringUtils.isEmpty(qualifiedEvernoteQuery)) {
                switchFragment(resultFragment);
            }
        }

        // The keyboard is hidden on both branches, even when an empty query leaves the current
        // fragment in place.
        KeyboardUtils.hideKeyboardWithToken(this, searchEditText.getApplicationWindowToken(), 0);
    }

    private void switchFragment(BaseFragment newFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Both fragments go in under the same tag, and replace removes whichever one is there.
        fragmentTransaction.replace(R.id.fragment_container, newFragment, "search_history_fragment");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Commits even after state has been saved, so the switch may be lost on restore instead of
        // throwing.
        fragmentTransaction.commitAllowingStateLoss();
        // Running pending transactions makes the replace happen synchronously before
        // shownSearchFragment is updated.
        getSupportFragmentManager().executePendingTransactions();
        shownSearchFragment = newFragment;
    }

    public String getQueryText() {
        return searchEditText.getText().toString();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources suppress the exit transition.
        overridePendingTransition(0, 0);
    }

    public void searchFor(String query) {
        // Fill this query in the search view
        searchEditText.setText(query);
        // Setting the text runs textWatcher first; the cursor is then placed at the end of the
        // query.
        searchEditText.setSelection(query.length());
        // Search for it
        showResults();
    }
}
