/*
 * Repairs a note's stored content file in place. Invalid content is repaired into a sibling file,
 * which replaces the original only if it then validates. repair turns any non-IO exception into an
 * IOException, so callers handle one type.
 */
package com.evernote.android.edam.note.repair;

import com.evernote.client.Account;
import com.evernote.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Checks the ENML stored for a note and puts a repaired copy in its place when it is not valid.
 */
public final class NoteRepairer {

    private NoteRepairer() {
    }

    public static void repair(Account account, String guid, boolean linked) throws IOException {
        try {
            repairContent(account, guid, linked);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void repairContent(Account account, String guid, boolean linked) throws Exception {
        File content = new File(account.getLocalStore().getNotePath2(guid, linked, false), "content.enml");
        // A missing file or valid content leaves everything untouched.
        if (!content.isFile() || EnmlValidator.isValidFile(content, false)) {
            return;
        }
        File repaired = new File(content.getPath() + ".repair");
        EnmlValidator.RepairOptions options = new EnmlValidator.RepairOptions();
        options.addMissingDeclarations = true;
        // The streams must be closed, flushing the buffer, before the repaired file is validated
        // below.
        try (InputStream in = new BufferedInputStream(new FileInputStream(content));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(repaired))) {
            EnmlValidator.repairEnml(in, out, options);
        }
        if (EnmlValidator.isValidFile(repaired, false)) {
            FileUtils.moveFileOrCopy(repaired, content);
        } else {
            // A repair that still fails validation is discarded, and the original stays as it was.
            repaired.delete();
        }
    }
}
