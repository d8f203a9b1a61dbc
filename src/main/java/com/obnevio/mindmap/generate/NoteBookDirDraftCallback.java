package com.obnevio.mindmap.generate;

import app.draft.DefaultDraftSource;

/**
 * Draft source of a note generated into a notebook folder: DefaultDraftSource reports it as not editable.
 */
public class NoteBookDirDraftCallback extends DefaultDraftSource {
}
