/*
 * Sends two authorized requests whose raw body is supplied by the caller: one generates a URL and
 * the other saves a template. Each outcome is reported through its own LiveData as an HttpResult.
 * Each method builds a fresh request from the shared HttpClient, sets an endpoint under the base
 * URL, the authorization header and the body. It then executes the request with a callback that
 * posts the result. The two flows share no state, and a late observer of either getter still
 * receives the latest posted value.
 */
package com.obnevio.task.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.os.Parcel
import android.os.Parcelable

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.evernote.task.sync.TaskSyncService

import app.util.format.ServerUrls

import httpclient.HttpClient

import net.jalvovia.HttpRequest2

import httpcallback.HttpCallback2

import org.json.JSONObject

class TaskTemplateViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * postValue is used so callbacks can set this from any thread; several posts before the main
     * thread runs deliver only the last one.
     */
    private val urlResult = MutableLiveData<HttpResult>()
    private val saveResult = MutableLiveData<HttpResult>()

    fun getUrlResult(): MutableLiveData<HttpResult> = urlResult

    fun getSaveResult(): MutableLiveData<HttpResult> = saveResult

    @SuppressLint("CheckResult")
    fun generateUrl(params: String) {
        val httpRequest: HttpRequest2 = HttpClient.getInstance().newRequest()
        httpRequest.url("${ServerUrls.getBaseUrl()}/third/tasks/app/inventory/generateUrl")
        httpRequest.header("authorization", TaskSyncService.getAuthorization())
        httpRequest.needAuth(true)
        httpRequest.setRawBody(params)
        httpRequest.setUseRawBody(true)
        httpRequest.execute(object : HttpCallback2() {
            override fun onSuccess(status: Int, response: String) {
                try {
                    // A body that is not a JSON object throws and ends in the catch. A missing url
                    // key yields an empty string, which is posted as a failure with empty error
                    // text.
                    val url = JSONObject(response).optString("url")
                    urlResult.postValue(
                        if (url.isNullOrEmpty()) HttpResult(false)
                        else HttpResult(true, data = url)
                    )

                } catch (e: Exception) {
                    urlResult.postValue(HttpResult(false))
                    e.printStackTrace()
                }
            }

            override fun onFailure(status: Int, error: String) {
                // The failure's error text is kept and data stays empty.
                urlResult.postValue(HttpResult(false, error = error))
            }
        })
    }

    @SuppressLint("CheckResult")
    fun saveTemplate(params: String) {
        val httpRequest: HttpRequest2 = HttpClient.getInstance().newRequest()
        httpRequest.url("${ServerUrls.getBaseUrl()}/third/tasks/app/inventory/template/save")
        httpRequest.header("authorization", TaskSyncService.getAuthorization())
        httpRequest.needAuth(true)
        httpRequest.setRawBody(params)
        httpRequest.setUseRawBody(true)
        httpRequest.execute(object : HttpCallback2() {
            override fun onSuccess(status: Int, response: String) {
                // Success is posted without reading the response body or the status.
                saveResult.postValue(HttpResult(true))
            }

            override fun onFailure(status: Int, error: String) {
                saveResult.postValue(HttpResult(false, error = error))
            }
        })
    }

    /**
     * Every field has a default, so HttpResult(false) means failure with no error text and no
     * data.
     */
    data class HttpResult(
        val success: Boolean = false,
        val error: String = "",
        val data: String = ""
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The write order success, error, data must match the read order in createFromParcel;
            // for example, HttpResult(true, data = "u") writes 1, "", "u".
            parcel.writeInt(if (success) 1 else 0)
            parcel.writeString(error)
            parcel.writeString(data)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<HttpResult> {
            override fun createFromParcel(parcel: Parcel): HttpResult {
                // Reads back in write order; the !! holds because both strings were written from
                // non-null fields.
                return HttpResult(parcel.readInt() != 0, parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<HttpResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
