/*
 * Reports mind map and outline events to Tracker2 by filling an AnalyticsParams with a category, a
 * label and custom dimensions before each trackEvent call. The fragment extension takes its
 * category and label from the view model's current mode, then lets the caller's block change them.
 * The link helpers pick an action name and pass it to logModeEvent, which sets a fixed category
 * and label for each mode and calls track.
 */
package com.obnevio.mindmap.analytics

import android.util.Log
import com.evernote.client.tracker.Tracker2
import com.evernote.util.Global
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindMapMode
import tracking.event.CustomDimension

/**
 *  描述 : 思维导图埋点
 */
object MindMapAnalytics {

    private const val TAG = "MindMapAnalytics"

    fun MindMapFragment.analyticsEvent(action: String?, block: ((value: AnalyticsParams) -> Unit)?) {

        val params = AnalyticsParams()
        params.category = "mindmap_editor"
        // A null mode keeps the mindmap_editor category.
        if (viewModel.modeLiveData.value==MindMapMode.OUTLINE){
            params.category = "mindmap_outline"
        }
        // The label becomes mode_ followed by the mode's value; with no mode it stays empty.
        viewModel.modeLiveData.value?.value?.let {
            params.label = "mode_$it"
        }
        // Starts a new map with the note GUID and user ID. The block runs after this, so it can
        // override the category, the label or these dimensions.
        params.params = HashMap()
        params.params!!.put(CustomDimension.NOTE_ID,noteGuid)
        params.addParam(Pair(CustomDimension.USER_ID, Global.accountManager().account.userId.toString()))
        block?.invoke(params)
        Tracker2.trackEvent(params.category,action,params.label,params.params,null)
    }


    fun trackSelectLink(isMindMapMode: Boolean,inApp: Boolean,noteId: String) {
        // Both branches give the same name, so only the category and label in logModeEvent depend
        // on the mode.
        val value = if (isMindMapMode){
            if (inApp) "click_select_note_link" else "click_select_external_link"
        }else{
            if (inApp) "click_select_note_link" else "click_select_external_link"
        }
        logModeEvent(isMindMapMode,value,noteId)
    }

    fun trackQuickLookLink(isMindMapMode: Boolean,inApp: Boolean,noteId: String?) {
        val value = if (isMindMapMode){
            if (inApp) "click_quick_look_note_link" else "click_quick_look_external_link"
        }else{
            if (inApp) "click_quick_look_note_link" else "click_quick_look_external_link"
        }
        logModeEvent(isMindMapMode,value,noteId)

    }

    /**
     * The user ID set here is written again by track with the same value.
     */
    private fun logModeEvent(isMindMapMode: Boolean, action: String,noteId: String?){
        if (isMindMapMode) {
            track(action){
                it.category = "mindmap_editor"
                it.label="mode_mindmap"
                it.addParam(Pair(CustomDimension.USER_ID, Global.accountManager().account.userId.toString()))
                it.addParam(Pair(CustomDimension.NOTE_ID, noteId))
            }
            Log.d(TAG,"mindMapEditorAnalytics action:$action  _label:mode_mindmap  noteId:$noteId")
        } else {
            track(action){
                it.category = "mode_outline"
                it.label="mode_outline"
                it.addParam(Pair(CustomDimension.USER_ID, Global.accountManager().account.userId.toString()))
                it.addParam(Pair(CustomDimension.NOTE_ID, noteId))
            }
            Log.d(TAG,"outLineEditorAnalytics action:$action  _label:mode_outline  noteId:$noteId")
        }

    }

    /**
     * Runs the caller's block first and then adds the user ID, so any user ID the block set is
     * replaced.
     */
    fun track(action: String, params: ((value: AnalyticsParams) -> Unit)) {
        val p = AnalyticsParams()
        params.invoke(p)
        p.addParam(Pair(CustomDimension.USER_ID, Global.accountManager().account.userId.toString()))
        Tracker2.trackEvent(p.category, action, p.label, p.params, null)
    }

}
