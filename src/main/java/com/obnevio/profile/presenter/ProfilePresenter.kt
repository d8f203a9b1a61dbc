/*
 * Turns a command name plus positional arguments into an HTTP call to a sharing and contacts web
 * service, and reports every outcome as a typed result bean posted on the BadgeNotifier bus rather
 * than as a return value. request checks the command and the login state, gets an auth token and a
 * session token on a background thread, then on the UI thread adds parameters or a JSON body for
 * that command and executes it. A status-200 response is parsed with Gson into the bean class
 * matching the command. Other outcomes post an empty bean of that class that carries only a code,
 * through createAndPostBean.
 */
package com.obnevio.profile.presenter

import android.text.TextUtils
import android.util.Log

import com.evernote.client.EvernoteService
import com.evernote.util.Global

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import com.obnevio.profile.bean.DeleteSharedPrivilege
import com.obnevio.profile.bean.FetchContactedUserByIdList
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.profile.bean.FetchSharedPrivilegeByUserId
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.FetchValidSharedUserCount
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.bean.ProfileBaseBean
import com.obnevio.profile.bean.QuitSharing
import com.obnevio.profile.bean.SaveContactedUser
import com.obnevio.profile.bean.SavePublicLinkPrivilege
import com.obnevio.profile.bean.SaveSharedPrivilege
import com.obnevio.profile.bean.SearchContactedUserList
import com.obnevio.profile.bean.SendNotification
import com.obnevio.profile.bean.SendPublicLinkInvitationEmail
import com.obnevio.profile.bean.StopSharing
import com.obnevio.profile.bean.UpdatePublicLinkPrivilege

import app.http.UserAgentInterceptor

import httpclient.HttpClient
import eventbus.BadgeNotifier
import httpcallback.HttpCallback2

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread

/**
 * Holds no fields, so everything one call needs lives in its cmd string, its params and the
 * closures built inside request; callers learn results by listening on the bus for the bean types
 * named below.
 */
class ProfilePresenter : ProfileRequester, AnkoLogger {

    init {
        // Registration happens in the constructor, so the presenter is on the bus before any
        // request can be made.
        BadgeNotifier.instance().register(this)
    }

    /**
     * Reports a result that has no parsed body. It is used for local refusals (404 for an empty
     * command or a failed token lookup, 500 when logged out) and for server failures that carry
     * their real status. For example, request("quitSharing") while logged out posts a QuitSharing
     * whose httpCode is 500.
     */
    private fun createAndPostBean(cmd: String, code: Int) {
        // This mapping has to stay in step with the URL choice, the parameter switch and the parse
        // switch in request; a new command must be added to all four, or it falls through to a
        // plain ProfileBaseBean here.
        val baseBean = when (cmd) {
            "fetchContactedUserByIdList" -> {
                FetchContactedUserByIdList()
            }
            "searchContactedUserList" -> {
                SearchContactedUserList()
            }
            "saveContactedUser" -> {
                SaveContactedUser()
            }
            "fetchSharedPublicLinkPrivilege" -> {
                FetchSharedPublicLinkPrivilege()
            }
            "fetchContactedUserList" -> {
                FetchContactedUserList()
            }
            "savePublicLinkPrivilege" -> {
                SavePublicLinkPrivilege()
            }
            "saveSharedPrivilege" -> {
                SaveSharedPrivilege()
            }
            "fetchSharedPrivilegeByUserId" -> {
                FetchSharedPrivilegeByUserId()
            }
            "fetchValidSharedPrivilegeList" -> {
                FetchValidSharedPrivilegeList()
            }
            "quitSharing" -> {
                QuitSharing()
            }
            "fetchValidSharedUserCount" -> {
                FetchValidSharedUserCount()
            }
            "joinSharedNote" -> {
                JoinSharedNote()
            }
            "deleteSharedPrivilege" -> {
                DeleteSharedPrivilege()
            }
            "sendNotification" -> {
                SendNotification()
            }
            "stopSharing" -> {
                StopSharing()
            }
            "sendPublicLinkInvitationEmail" -> {
                SendPublicLinkInvitationEmail()
            }
            "updatePublicLinkPrivilege" -> {
                UpdatePublicLinkPrivilege()
            }
            "getPublicLink" -> {
                GetPublicLink()
            }
            else -> ProfileBaseBean()
        }
        // httpCode is the only field set, so every other field keeps whatever the bean's
        // no-argument constructor gives it.
        baseBean.httpCode = code
        // Posts on the calling thread: the caller's thread for the early checks, the background
        // thread for a token failure, and the callback's thread for network results.
        BadgeNotifier.instance().post(baseBean)
    }

    /**
     * The lock covers only the synchronous part: the checks, the builder setup and scheduling
     * doAsync. The token lookup and the network call run later, so requests made one after another
     * can still be in flight at the same time.
     */
    @Synchronized
    override fun request(cmd: String, vararg params: Any?) {
        // cmd is a non-null String, so only "" reaches this branch; it matches no case in
        // createAndPostBean and is reported as a ProfileBaseBean with code 404.
        if (TextUtils.isEmpty(cmd)) {
            createAndPostBean(cmd, 404)
        } else {
            // The same account object is captured by the closures below, both for its session and
            // for the userId sent with most commands.
            val account = Global.accountManager().account
            // Checked before any builder or token work, so a logged-out user gets a 500 bean and
            // no network traffic.
            if (!account.isLoggedIn) {
                createAndPostBean(cmd, 500)
                return
            }
            // Each call gets its own builder, so parameters from one command never leak into
            // another.
            val requestBuilder = HttpClient.instance().newRequest()
            // The presenter itself is the request's tag, so its calls can be cancelled together.
            requestBuilder.setTag(this)
            // Only the two contact-list commands go under /third/profile/; every other cmd,
            // including unknown ones, goes under /third/privilege/ with cmd appended as the last
            // path segment. For example, "quitSharing" becomes webPrefixUrl +
            // "/third/privilege/quitSharing".
            val profileUrl = when (cmd) {
                "fetchContactedUserList", "searchContactedUserList" -> account.info().webPrefixUrl + "/third/profile/$cmd"
                else -> account.info().webPrefixUrl + "/third/privilege/$cmd"
            }
            requestBuilder.setUrl(profileUrl)
            // apply makes the builder the receiver, so the unqualified addParam, setGsonBody and
            // execute calls inside the nested lambdas all act on this builder.
            requestBuilder.apply {
                // this@ProfilePresenter is needed because inside apply the plain this is the
                // builder. Anko keeps only a weak reference to the presenter here, and uiThread
                // skips its block if that reference has been cleared.
                this@ProfilePresenter.doAsync {
                    // The empty defaults are never sent: the catch below returns before the UI
                    // block is scheduled whenever token or session is not assigned.
                    var token = ""
                    var session = ""
                    try {
                        // Any exception from looking up the account's session or its
                        // authentication token lands in the outer catch and stops the request.
                        token = EvernoteService.getSessionForAccount(account).authenticationToken
                        // Fall back to the auth token when no session token can be created
                        session = try {
                            // The session token is created from the auth token just read. If that
                            // call throws, both values end up holding the same auth token.
                            EvernoteService.getSessionForAccount(account).userStoreClient.createSessionAuthenticationToken(token)
                        } catch (e: Exception) {
                            token
                        }
                    } catch (e: Exception) {
                        // A failed lookup posts a 404 bean for the command, and return@doAsync
                        // ends the background block, so no parameters are added and nothing is
                        // executed.
                        e.printStackTrace()
                        info { "failed url --- $cmd" }
                        createAndPostBean(cmd, 404)
                        return@doAsync
                    }
                    // 回到主线程
                    uiThread {
                        // The "token" parameter carries the session value, not the raw auth token.
                        // Every command gets this parameter and userAgent, even the two that also
                        // send a JSON body.
                        addParam("token", session)
                        addParam("userAgent", UserAgentInterceptor.defaultUserAgent())
                        // Each branch reads params by position, so the caller must pass at least
                        // as many arguments as the branch indexes, in the order shown. Each
                        // "${params[i]}" template turns a null argument into the text "null".
                        when (cmd) {
                            "sendNotification" -> {
                                // sendNotification expects five arguments: a receiver JsonArray
                                // (or null), then the account, sub type, guid and custom data,
                                // which are all sent as strings in a JSON body.
                                setGsonBody(JsonObject().apply {
                                    addProperty("token", session)
                                    addProperty("userId", "${account.userId()}")
                                    // A null first argument is sent as an empty JSON array; any
                                    // other value must be a JsonArray or the cast throws.
                                    add("receiverId", if (params[0] == null) JsonArray() else params[0] as JsonArray)
                                    addProperty("yxbjAccount", "${params[1]}")
                                    addProperty("subType", "${params[2]}")
                                    addProperty("guid", "${params[3]}")
                                    addProperty("customData", "${params[4]}")
                                })
                            }
                            "sendPublicLinkInvitationEmail" -> {
                                // sendPublicLinkInvitationEmail expects an email JsonArray and the
                                // public link. The body repeats the session token and userId next
                                // to the query parameters.
                                setGsonBody(JsonObject().apply {
                                    addProperty("token", session)
                                    addProperty("userId", "${account.userId()}")
                                    // Here the first argument must be a non-null JsonArray; there
                                    // is no empty-array default as in sendNotification.
                                    add("emailList", params[0] as JsonArray)
                                    addProperty("publicLink", "${params[1]}")
                                })
                            }
                            "fetchSharedPublicLinkPrivilege" -> {
                                // All form-parameter branches except fetchContactedUserByIdList
                                // add the logged-in user's id themselves, so callers never pass
                                // it.
                                addParam("userId", "${account.userId()}")
                                addParam("guid", "${params[0]}")
                                addParam("shardId", "${params[1]}")
                                addParam("title", "${params[2]}")
                            }
                            "savePublicLinkPrivilege" -> {
                                addParam("userId", "${account.userId()}")
                                addParam("guid", "${params[0]}")
                                // The privilege value is sent as its string form, for example an
                                // Int 2 becomes "2".
                                addParam("privilege", "${params[1]}")
                            }
                            "saveSharedPrivilege" -> {
                                addParam("userId", "${account.userId()}")
                                addParam("guid", "${params[0]}")
                                addParam("ownerId", "${params[1]}")
                                addParam("shardId", "${params[2]}")
                                addParam("title", "${params[3]}")
                                // saveData is sent as whatever text the argument's toString
                                // produces, so callers should pass it already serialized.
                                addParam("saveData", "${params[4]}")
                            }
                            "fetchSharedPrivilegeByUserId" -> {
                                addParam("userId", "${account.userId()}")
                                addParam("guid", "${params[0]}")
                            }
                            "fetchValidSharedPrivilegeList" -> {
                                addParam("userId", "${account.userId()}")
                                addParam("guid", "${params[0]}")
                                addParam("shardId", "${params[1]}")
                            }
                            "quitSharing" -> {
                                addParam("userId", "${account.userId()}")
                                addParam("guid", "${params[0]}")
                                addParam("shardId", "${params[1]}")
                            }
                            "joinSharedNote" -> {
                                addParam("userId", "${account.userId()}")
                                addParam("guid", "${params[0]}")
                                addParam("email", "${params[1]}")
                            }
                            "fetchValidSharedUserCount" -> {
                                addParam("userId", "${account.userId()}")
                                addParam("guid", "${params[0]}")
                            }
                            "deleteSharedPrivilege" -> {
                                addParam("userId", "${account.userId()}")
                                addParam("guid", "${params[0]}")
                                addParam("recipientUserId", "${params[1]}")
                            }
                            "fetchContactedUserList" -> {
                                addParam("userId", "${account.userId()}")
                                // For example, request("fetchContactedUserList", 0, 20) sends
                                // offset "0" and pageSize "20".
                                addParam("offset", "${params[0]}")
                                addParam("pageSize", "${params[1]}")
                            }
                            "fetchContactedUserByIdList" -> {
                                // This is the only branch that sends no userId. A Kotlin List
                                // argument would be sent as its toString form, for example "[1,
                                // 2]".
                                addParam("userIdList", "${params[0]}")
                                addParam("auditNickname", "${params[1]}")
                            }
                            "searchContactedUserList" -> {
                                addParam("userId", "${account.userId()}")
                                addParam("searchKey", "${params[0]}")
                            }
                            "saveContactedUser" -> {
                                addParam("userId", "${account.userId()}")
                                addParam("saveData", "${params[0]}")
                            }
                            "stopSharing" -> {
                                addParam("userId", "${account.userId()}")
                                addParam("guid", "${params[0]}")
                            }
                            "updatePublicLinkPrivilege" -> {
                                addParam("userId", "${account.userId()}")
                                addParam("guid", "${params[0]}")
                                addParam("prePrivilege", "${params[1]}")
                                addParam("privilege", "${params[2]}")
                                // updatePublicLinkPrivilege takes four arguments: the guid, the
                                // old and new privilege, and a permission value.
                                addParam("permission", "${params[3]}")
                            }
                            "getPublicLink" -> {
                                // getPublicLink reads seven arguments, the most of any command:
                                // guid, shard id, title, privilege, channel, link privilege and
                                // permission.
                                addParam("userId", "${account.userId()}")
                                addParam("guid", "${params[0]}")
                                addParam("shardId", "${params[1]}")
                                addParam("title", "${params[2]}")
                                addParam("privilege", "${params[3]}")
                                addParam("channel", "${params[4]}")
                                addParam("linkPrivilege", "${params[5]}")
                                addParam("permission", "${params[6]}")
                            }
                        }

                        // The request is sent only after all params and the body have been
                        // set.
                        execute(object : HttpCallback2() {
                            // A transport-level failure posts an empty bean of the command's class
                            // with the status the callback supplies. The log text is the same for
                            // every command.
                            override fun onFailure(status: Int, error: String) {
                                Log.d("profile", "profile send notification failed:")
                                createAndPostBean(cmd,
                                        status)
                            }

                            // onSuccess can still carry a non-200 status, so the status decides
                            // below whether the body is parsed at all.
                            override fun onSuccess(status: Int,
                                                   response: String) {
                                // Only exactly 200 is parsed. Any other status, such as 201 or
                                // 204, is treated like a failure and posts an empty bean with that
                                // status.
                                when (status) {
                                    200 -> {
                                        Log.d("profile", "profile sharing http success:")
                                        // Each branch parses into its own bean class. A parse
                                        // exception yields an empty instance of that same class,
                                        // which is still posted with code 200, so subscribers
                                        // cannot spot a malformed body by httpCode alone. A null
                                        // parse result, such as Gson returns for an empty body,
                                        // goes to createAndPostBean instead.
                                        val profileBean = when (cmd) {
                                            "fetchSharedPublicLinkPrivilege" -> {
                                                try {
                                                    // A new Gson instance is made for each parse. The
                                                    // class token must match the bean that
                                                    // createAndPostBean builds for the same cmd, so both
                                                    // paths post the same type.
                                                    Gson().fromJson(response,
                                                            FetchSharedPublicLinkPrivilege::class.java)
                                                } catch (e: Exception) {
                                                    FetchSharedPublicLinkPrivilege()
                                                }
                                            }
                                            "savePublicLinkPrivilege" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            SavePublicLinkPrivilege::class.java)
                                                } catch (e: Exception) {
                                                    SavePublicLinkPrivilege()
                                                }
                                            }
                                            "saveSharedPrivilege" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            SaveSharedPrivilege::class.java)
                                                } catch (e: Exception) {
                                                    SaveSharedPrivilege()
                                                }
                                            }
                                            "fetchSharedPrivilegeByUserId" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            FetchSharedPrivilegeByUserId::class.java)
                                                } catch (e: Exception) {
                                                    FetchSharedPrivilegeByUserId()
                                                }
                                            }
                                            "fetchValidSharedPrivilegeList" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            FetchValidSharedPrivilegeList::class.java)
                                                } catch (e: Exception) {
                                                    FetchValidSharedPrivilegeList()
                                                }
                                            }
                                            "quitSharing" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            QuitSharing::class.java)
                                                } catch (e: Exception) {
                                                    QuitSharing()
                                                }
                                            }
                                            "joinSharedNote" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            JoinSharedNote::class.java)
                                                } catch (e: Exception) {
                                                    JoinSharedNote()
                                                }
                                            }
                                            "fetchValidSharedUserCount" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            FetchValidSharedUserCount::class.java)
                                                } catch (e: Exception) {
                                                    FetchValidSharedUserCount()
                                                }
                                            }
                                            "deleteSharedPrivilege" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            DeleteSharedPrivilege::class.java)
                                                } catch (e: Exception) {
                                                    DeleteSharedPrivilege()
                                                }
                                            }
                                            "fetchContactedUserList" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            FetchContactedUserList::class.java)
                                                } catch (e: Exception) {
                                                    FetchContactedUserList()
                                                }
                                            }
                                            "fetchContactedUserByIdList" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            FetchContactedUserByIdList::class.java)
                                                } catch (e: Exception) {
                                                    FetchContactedUserByIdList()
                                                }
                                            }
                                            "searchContactedUserList" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            SearchContactedUserList::class.java)
                                                } catch (e: Exception) {
                                                    SearchContactedUserList()
                                                }
                                            }
                                            "saveContactedUser" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            SaveContactedUser::class.java)
                                                } catch (e: Exception) {
                                                    SaveContactedUser()
                                                }
                                            }
                                            "stopSharing" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            StopSharing::class.java)
                                                } catch (e: Exception) {
                                                    StopSharing()
                                                }
                                            }
                                            "sendPublicLinkInvitationEmail" -> {
                                                // The request body for this command was JSON, but
                                                // the response is parsed the same way as for the
                                                // form-parameter commands.
                                                try {
                                                    Gson().fromJson(
                                                            response,
                                                            SendPublicLinkInvitationEmail::class.java)
                                                } catch (e: Exception) {
                                                    SendPublicLinkInvitationEmail()
                                                }
                                            }
                                            "updatePublicLinkPrivilege" -> {
                                                try {
                                                    Gson().fromJson(
                                                            response,
                                                            UpdatePublicLinkPrivilege::class.java)
                                                } catch (e: Exception) {
                                                    UpdatePublicLinkPrivilege()
                                                }
                                            }
                                            "sendNotification" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            SendNotification::class.java)
                                                } catch (e: Exception) {
                                                    SendNotification()
                                                }
                                            }
                                            "getPublicLink" -> {
                                                try {
                                                    Gson().fromJson(response,
                                                            GetPublicLink::class.java)
                                                } catch (e: Exception) {
                                                    GetPublicLink()
                                                }
                                            }
                                            else -> ProfileBaseBean()
                                        } ?: return createAndPostBean(cmd, status)
                                        // Set after parsing, so it overwrites any httpCode value
                                        // the JSON body may have filled in.
                                        profileBean.httpCode = status
                                        // The parsed bean reaches subscribers only through the
                                        // bus.
                                        BadgeNotifier.instance().post(profileBean)
                                    }
                                    else -> {
                                        // A non-200 status is reported before logging, through the
                                        // same empty-bean path as a transport failure.
                                        createAndPostBean(cmd,
                                                status)
                                        Log.d("profile", "profile sharing http failed")
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }

}
