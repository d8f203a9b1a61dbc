/*
 * Runs a keyword search for the current note in the background, builds a JSON request describing
 * the keyword and any image regions to highlight, then sends it to the editor's JavaScript FIND
 * command on the main thread. doInBackground resolves the keyword through JSKeywordSearchInfo and,
 * for each highlightable resource with a region, adds one region entry per attachment in that
 * resource's group. For the Uno editor the FIND reply is also forwarded as an ACCENTUATE command
 * before the caller's callback sees it. With no keyword or no bridge, the callback receives null.
 */
package com.evernote.note.composer.richtext

import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import app.types.ResultCallback
import com.evernote.database.type.Resource
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.JSKeywordSearchInfo
import com.evernote.util.JsonBuilder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles search queries. Calls the RTE within JS to handle the highlighting of the queries.
 * Executed off the main thread.
 */
internal class KeywordSearchTask(val composer: RichTextComposerCe, val keyword: String, val callback: ResultCallback<String?>) : AsyncTask<Void, Void, JsonBuilder?>() {

    /**
     * Set inside doInBackground so the created search info is also reachable from the task, not
     * only from the local variable.
     */
    private var searchInfo: JSKeywordSearchInfo? = null

    override fun doInBackground(vararg params: Void?): JsonBuilder? {
        val searchInfo = JSKeywordSearchInfo(composer.noteFragment.account, composer.activity.contentResolver).apply {
            this@KeywordSearchTask.searchInfo = this
            init(Uri.withAppendedPath(ProviderUris.NoteUris.notesUri, composer.noteFragment.noteGuid), keyword)
        }

        // An empty keyword returns null, which onPostExecute turns into a null callback result
        // without touching the bridge.
        val keywordString = searchInfo.keywordString
        if (!TextUtils.isEmpty(keywordString)) {
            val json = JsonBuilder.create().apply {
                put("value", keywordString)
                put("highlight", "all")
                val reco = searchInfo.getResourceHighlightableImages()
                // resourceMatches appears only when at least one image is highlightable, though it
                // can stay empty if no region or attachments are found.
                if (!reco.isEmpty()) {
                    val resourceMatchArray = JSONArray()
                    put("resourceMatches", resourceMatchArray)
                    reco.forEach {
                        val highlightedRegion = searchInfo.getHighlightedRegion(it)
                        if (highlightedRegion != null) {
                            val attachmentStore = composer.attachmentStore
                            // Resources without a highlighted region or without attachments in the
                            // store add nothing.
                            if (attachmentStore?.getAttachmentsByGroup(it) != null) {
                                val highlightItems = highlightedRegion.remove("highlight")
                                for (attachment in attachmentStore.getAttachmentsByGroup(it)) {
                                    val resource: Resource = attachment as DraftResource
                                    try {
                                        val notoObj = JsonBuilder.create().apply {
                                            // The highlight items were moved out of the region once,
                                            // so every attachment in the group shares them.
                                            put("items", highlightItems)
                                            // Width and height come from each attachment's own
                                            // resource, so entries for one group differ only in
                                            // these sizes.
                                            put("width", resource.width)
                                            put("height", resource.height)
                                        }.json
                                        // Reparsing the region's string form gives an independent
                                        // object, so adding reco here leaves highlightedRegion
                                        // unchanged for the next attachment.
                                        val region = JSONObject(highlightedRegion.toString())
                                        region.put("reco", notoObj)
                                        // Each attachment gets its own copy of the region.
                                        resourceMatchArray.put(region)
                                    } catch (e: JSONException) {
                                        // A failure on one attachment is logged and the loop
                                        // continues with the next.
                                        RichTextComposerCe.LOG.error("Can't generate reco object", e)
                                    } catch (e: Exception) {
                                        RichTextComposerCe.LOG.error("Other exception: ", e)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return json
        }
        return null
    }

    override fun onPostExecute(result: JsonBuilder?) {
        if (result == null || !composer.isBridgeAvailable()) {
            // Nothing to search for
            callback.accept(null)
        } else {
            // We override the callback, because we want to reprocess the response obj from the JS again before we pass it out.
            val findCallback = if (!composer.isUnoEditor()) callback
            else object : ResultCallback<String?> {
                /**
                 * Expects the FIND reply to be JSON with items and index; these become the boxes
                 * and selected box sent to ACCENTUATE, with clearFirst set.
                 */
                override fun accept(data: String?) {
                    val result: String = data as String
                    try {
                        val reply = JSONObject(result)

                        submitToNativeLibrary@ run {
                            val data: JsonBuilder = JsonBuilder.create()
                            data.put("clearFirst", true)
                            data.put("boxes", reply.getJSONArray("items"))
                            data.put("selectedBoxIndex", reply.getInt("index"))

                            composer.bridge.execCommand2(JavascriptCommand.Builder(JavascriptCommand.CeCommand.ACCENTUATE).apply { setData(data) }, true, null)
                        }
                    } catch (e: JSONException) {
                        RichTextComposerCe.LOG.error("Can't parse returned search results", e)
                    }
                    // The caller receives the unchanged reply whether or not the ACCENTUATE step
                    // succeeded.
                    callback.accept(result)
                }
            }

            // The JSON built in doInBackground becomes the FIND command's data, and the reply
            // arrives in findCallback.
            composer.bridge.queryCommandValue(JavascriptCommand.Builder(JavascriptCommand.CeCommand.FIND).apply { setData(result) }, true, findCallback)
        }
    }
}
