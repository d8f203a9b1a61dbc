/*
 * Retrofit callback that turns a note-version list response into a
 * HistoryListViewModel.HistoryResult and posts it to the view model's resultLiveData. It clears
 * isLoading on both the success and the failure path. onResponse reads the body as a string and
 * parses it with Gson into NoteVersionResponse. It then gives each version one UserInfo per uid
 * key, with colours taken from the view model's palette in turn. Any exception while handling a
 * response is sent to onFailure, so a result is posted either way.
 */
package com.evernote.ui.note.noteversion

import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.note.bean.NoteVersionResponse
import com.google.gson.Gson
import app.log2.LogRouter
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryVersionCallback(
    private val viewModel: HistoryListViewModel,
    private val refreshing: Boolean
) : Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        viewModel.isLoading = false
        val result = HistoryListViewModel.HistoryResult()
        // isSuccess carries the refreshing flag given at construction rather than the outcome of
        // the call, and isLoadMore is false here.
        result.isSuccess = refreshing
        result.isLoadMore = false
        viewModel.resultLiveData.postValue(result)
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "NoteVersionViewModel onFailure = ${t.message}")
        }
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "NoteVersionViewModel onResponse")
        }
        try {
            viewModel.isLoading = false
            val result = HistoryListViewModel.HistoryResult()
            result.isSuccess = refreshing
            // isLoadMore is true only for HTTP 200; any other code, even another 2xx, leaves it
            // false.
            result.isLoadMore = response.code() == 200
            // With no body, the result is posted with no response attached.
            if (response.body() == null) {
                viewModel.resultLiveData.postValue(result)
                return
            }

            // string() consumes the body stream, so the body can be read only once here.
            val data = response.body()!!.string()
            val noteVersionResponse = Gson().fromJson(data, NoteVersionResponse::class.java)
            if (noteVersionResponse != null && noteVersionResponse.data != null) {
                for (noteVersion in noteVersionResponse.data!!) {
                    // The colour index wraps: with 3 colours the fourth uid (index 3) takes
                    // colors[0]. An empty palette makes the modulo throw, which the catch below
                    // sends to onFailure.
                    for ((index, value) in noteVersion.uids.keys.withIndex()) {
                        noteVersion.userInfos.add(
                            UserInfo(
                                value,
                                "",
                                viewModel.colors[index % viewModel.colors.size],
                                null
                            )
                        )
                    }
                }
            }
            result.response = noteVersionResponse
            viewModel.resultLiveData.postValue(result)
        } catch (e: Exception) {
            // The exception is handed to onFailure, which clears loading and posts a result with
            // isLoadMore false before the error is logged.
            onFailure(call, e)
            if (LogRouter.isLoggable(6, null)) {
                LogRouter.log(6, null, null, "getNoteVersionList e: ${e.message}")
            }
        }
    }
}
