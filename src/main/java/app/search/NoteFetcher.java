/*
 * Declares a single fetch that takes two strings and a NoteRequestSpec and returns a
 * SyncedNotebook, or fails with one of the listed API, claim or Thrift exceptions.
 */
package app.search;

import app.account.NoteRequestSpec;
import app.account.SyncedNotebook;
import com.evernote.thrift.TException;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

public interface NoteFetcher {

    SyncedNotebook fetchNote(String paramString1, String paramString2,
                             NoteRequestSpec paramNoteRequestSpec) throws EvernoteApiException,
            ClaimAlreadyLinkedException, EdamUserException, TException;
}
