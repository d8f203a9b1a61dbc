package com.evernote.eninkcontrol;

import backend.ErrorReport;

/** Events passed between an InkControl and its listener */
public interface InkEventListener
{
    /**
     * Reason passed with a save request.
     */
    enum RestartReason
    {
        /**
         * Values passed as the reason argument of finishSave.
         */
        ReasonSave, ReasonDiscard, ReasonRestart, ReasonFocusLost, ReasonTest
    }

    int getScrollPosition(int[] room);

    public void flush();

    public boolean isReadOnly();

    /**
     * @param check listener instance
     */
    public void reportError(ErrorReport check);

    /**
     * Called without arguments, so it acts on whatever state the listener already holds.
     */
    public void onPrepareSave();

    /**
     * Requests a save.
     *
     * @param view InkControl of the event
     * @param focusId page id
     * @param focusKey page key
     * @param reason reason of the request
     */
    public void finishSave(InkControl view, long focusId, String focusKey, RestartReason reason);

    /**
     * Hands the listener the InkControl it will later receive in finishSave.
     */
    public void attachControl(InkControl view);

    int scrollBy(int offset, boolean linear);
}
