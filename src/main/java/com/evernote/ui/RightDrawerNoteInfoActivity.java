/*
 * Fills the right-hand drawer popup with a NoteInfoFragment in the note info layout. Every child
 * activity result is forwarded to the main fragment. The back button closes the drawer, and the
 * base class's drawer listener then finishes the activity.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.messages.MessageCardPolicy;
import com.obnevio.oldEverTask.R;

public class RightDrawerNoteInfoActivity extends RightDrawerPopupActivity {

  @Override
  public EvernoteFragment createFragment() {
    return new NoteInfoFragment();
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result code 7 is passed up as this activity's own result and ends it. There is no return, so
    // the fragment below still receives the same result.
    if (resultCode == 7) {
      setResult(7);
      finish();
    }

    EvernoteFragment fragment = getMainFragment();
    if (fragment != null) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    mShowDialogCallOrigin = MessageCardPolicy.MessageTrigger.IN_NOTE;
    super.onCreate(savedInstanceState);
    // This view is found in the layout returned by getLayoutId and is used without a null check,
    // so that layout must contain back_button.
    View close = findViewById(R.id.back_button);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        drawerLayout.closeDrawers();
      }
    });
  }

  @Override
  public String getGAName() {
    return RightDrawerNoteInfoActivity.class.getSimpleName();
  }

  @Override
  public boolean isPinLockable() {
    return false;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.right_drawer_note_info;
  }
}
