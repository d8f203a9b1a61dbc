/*
 * Holds the note guid and a loading flag, and sends version-list requests for the signed-in
 * account. Results are exposed through resultLiveData for the fragment to observe. loadVersions
 * sets the flag before enqueueing and gives HistoryVersionCallback this ViewModel and the refresh
 * flag.
 */
package com.evernote.ui.note.noteversion

import account2.AccountType
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.api.ServiceFactory
import com.evernote.ui.note.bean.NoteVersionResponse
import com.evernote.util.Global

class HistoryListViewModel(
    private val guid: String
): ViewModel() {

    private var loading = false

    var isLoading: Boolean
        get() = loading
        set(value) {
            loading = value
        }

    val colors: Array<String> = arrayOf(
        "#00BF66", "#00CBC6", "#0097FF", "#7D58D3", "#D94379",
            "#FF7A00", "#F0CE16", "#8BC206"
    )

    val resultLiveData = MutableLiveData<HistoryResult>()

    /**
     * The defaults describe a successful first-page result with an empty response object.
     */
    class HistoryResult {
        var response: NoteVersionResponse? = NoteVersionResponse()
        var isLoadMore = false
        var isSuccess = true
    }

    /**
     * Calls made while loading are dropped. Each request asks for 10 entries from lastTime, using
     * the account's shard id, its token (or an empty string if the token is null) and its business
     * or individual type id.
     */
    fun loadVersions(isRefresh: Boolean, lastTime: Long) {
        if(isLoading) {
            return
        }
        isLoading = true
        val shareId =
            Global.accountManager().account.info().getShardId()
        val accessToken: String? =
            Global.accountManager().account.info().getAuthToken()
        ServiceFactory.getService().fetchVersionList(shareId, guid, lastTime, 10, accessToken ?: "",
            (if (Global.accountManager().account.info().isBusinessUser()) AccountType.BUSINESS else AccountType.INDIVIDUAL).id
        ).enqueue(HistoryVersionCallback(this, isRefresh))
    }

}
