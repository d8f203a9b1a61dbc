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
         * Values passed as the reason argument of requestSave.
         */
        ReasonSave, ReasonDiscard, ReasonRestart, ReasonFocusLost, ReasonTest
    }

    int findIndex(int[] pageIDList);

    public void flush();

    public boolean isSaving();

    /**
     * @param check listener instance
     */
    public void setListener(ErrorReport check);

    /**
     * Called without arguments, so it acts on whatever state the listener already holds.
     */
    public void commit();

    /**
     * Requests a save.
     *
     * @param view InkControl of the event
     * @param focusId page id
     * @param focusKey page key
     * @param reason reason of the request
     */
    public void requestSave(InkControl view, long focusId, String focusKey, RestartReason reason);

    /**
     * Hands the listener the InkControl it will later receive in requestSave.
     */
    public void attachInkControl(InkControl view);

    int getPageOffset(int offset, boolean linear);
}
