/*
 * Handles taps on the thread info list. Note and notebook attachment rows are opened on a
 * background thread. The fragment's adapterNames set is used so a row that is already opening is
 * ignored. A tap on a participant's remove_user view toggles that participant in the fragment's
 * participants removal set and recolors the name. It then swaps the toolbar icon between a check
 * while anything is selected and back when nothing is.
 */
package com.evernote.messaging;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.message.AttachmentType;

import com.obnevio.oldEverTask.R;

import java.util.Set;

import notes.NoteLinks;

class ParticipantItemClickListener implements AdapterView.OnItemClickListener {

  ParticipantItemClickListener(MessageThreadInfoFragment fragment) {
    this.fragment = fragment;
  }

  final MessageThreadInfoFragment fragment;

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    Object adapterItem = parent.getAdapter().getItem(pos);

    // Attachment items whose type is neither NOTE nor NOTEBOOK fall through and the tap does
    // nothing.
    if (adapterItem instanceof ThreadInfoAdapter.ThreadInfoItem) {
      final ThreadInfoAdapter.ThreadInfoItem item = (ThreadInfoAdapter.ThreadInfoItem) adapterItem;
      if (item.type == AttachmentType.NOTE) {
        NoteLinks.NoteLinkInfo request = new NoteLinks.NoteLinkInfo(item.contactName, item.guid, item.subtitle, item.id);
        // Skip if this one is already being opened
        if (fragment.adapterNames.contains(item.contactName)) {
          MessageThreadInfoFragment.log.warn("viewNote: already attempting to open, ignore", null);
        } else {
          MessageThreadInfoFragment.log.info("viewNote: " + item.contactName, null);
          // The name is recorded before the thread starts, so a second tap during the open hits
          // the contains check and is ignored. The thread removes its entry again in a finally
          // block.
          fragment.adapterNames.add(item.contactName);
          new ViewNoteThread(fragment, request).start();
        }
      } else if (item.type == AttachmentType.NOTEBOOK) {
        NoteLinks.NoteLinkInfo request = new NoteLinks.NoteLinkInfo(item.contactName, item.guid, item.subtitle, item.id);
        if (fragment.adapterNames.contains(item.contactName)) {
          MessageThreadInfoFragment.log.warn("viewNotebook: already attempting to open, ignore", null);
        } else {
          MessageThreadInfoFragment.log.info("viewNotebook: " + item.contactName, null);
          fragment.adapterNames.add(item.contactName);
          // Notebooks follow the same guard as notes but open through ViewNotebookThread2.
          new ViewNotebookThread2(fragment, request).start();
        }
      }
    } else if (adapterItem instanceof ChatParticipant && view.getId() == R.id.remove_user) {
      // This branch runs only when the click came from the remove_user view itself. That view is
      // the TextView cast below, and its color shows the selection state.
      ChatParticipant participant = (ChatParticipant) adapterItem;
      TextView userName = (TextView) view;

      // Add or remove them from the removing set
      if (fragment.participants.contains(participant)) {
        // A participant already in the set is deselected and greyed. Otherwise it is added and
        // shown in red, so repeated taps flip between the two states.
        fragment.participants.remove(participant);
        userName.setTextColor(fragment.greyColor);
      } else {
        fragment.participants.add(participant);
        userName.setTextColor(fragment.blockRedColor);
      }

      // Update the icon in the title bar
      Toolbar toolbar = fragment.getToolbar();
      if (null != toolbar) {
        Set<ChatParticipant> participants = fragment.participants;
        // If participants added, use check icon
        if (null != participants && participants.size() > 0) {
          // Any pending removal shows the check icon. An empty or null set restores the back icon.
          toolbar.setNavigationIcon(fragment.checkDrawable);
        } else {
          toolbar.setNavigationIcon(fragment.backDrawable);
        }
      }
    }

  }
}
