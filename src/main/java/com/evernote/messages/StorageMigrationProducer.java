/*
 * Shows a message card about storage migration when the status reported by StorageMigrationJob is
 * one of four states: manual ready, the two rejection-notify states, or manual success. Any other
 * state, or no status at all, keeps the card hidden. Status updates are ignored, and the card
 * never asks to show a dialog.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.client.Account;
import com.evernote.client.StorageMigrationJob;

public class StorageMigrationProducer implements MessageCardPolicy {

    @Override
    public void updateStatus(MessageManager manager, Account account, MessageCard2.CardStatus status, Context context) {
    }

    @Override
    public boolean wantToShow(Context context, Account account, MessageCardPolicy.MessageTrigger trigger) {
        // The status is read fresh on every call, so the card's visibility follows the migration
        // job without any state kept here.
        StorageMigrationJob.MigrationStatus migrationStatus = StorageMigrationJob.getMigrationStatus();
        if (migrationStatus != null && (migrationStatus == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_MANUAL_READY ||
                migrationStatus == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY ||
                migrationStatus == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY ||
                migrationStatus == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean showDialog(Context context, Account account, MessageCard2.CardId cardType) {
        return false;
    }
}
