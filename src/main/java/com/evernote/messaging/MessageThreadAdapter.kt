/*
 * Backs a chat thread ListView by flattening a list of MessageGroup objects, each holding items
 * plus one extra position for its timestamp, into adapter positions. For each position it picks
 * one of seven view types and builds or recycles the matching row. Participant lookups come from
 * two pairs of maps, full participants and a sparse fallback, which the constructor fills and
 * updateData clears and refills. Outgoing pending messages are appended to the last group or a new
 * one. Rows expose resend, delete, copy and open actions through listeners that read their targets
 * from view tags. Binding a row marks its message read, and markMessageRead coalesces those calls
 * into one background server update posted on the main looper.
 */
package com.evernote.messaging

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.collection.LongSparseArray
import androidx.core.content.ContextCompat
import app.message.Attachment2
import app.message.AttachmentType
import app.message.ChangeType
import app.message.Message2
import app.message.MessageThread
import app.ui2.TooltipPopup
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.client.MessageSyncService
import com.evernote.client.PendingMessage
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.SystemServices
import com.evernote.util.TimeUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import logging.Logger2
import notes.NoteLinks
import app.codes.SendFailType
import java.util.Collections
import android.utils.getThemeColor

open class MessageThreadAdapter : BaseAdapter {
    /**
     * Thread metadata for the current snapshot. While it is null, markMessageRead does nothing;
     * the rename row reads the thread name from it.
     */
    protected var threadInfo: MessageThread? = null
    /**
     * Passed to the note and notebook openers. It is only assigned when the thread info has its
     * thread set, so otherwise it keeps its previous value, starting at 0.
     */
    protected var messageThreadId: Long = 0L
    /**
     * Highest message id known to be read. markMessageRead only raises it, and updateData accepts
     * a server value only when it is not lower, so it never moves backwards after construction.
     */
    protected var lastReadMessageId: Long = 0L
    /**
     * Non-null only while a read update has been posted to the handler and has not yet run; it
     * works as a flag so that many markMessageRead calls in one main-loop turn post a single
     * runnable.
     */
    protected var markReadRunnable: Runnable? = null
    /**
     * Ids of blocked-sender messages the user tapped to reveal. updateData does not clear it, so a
     * revealed message stays revealed across refreshes and row recycling.
     */
    protected val revealedMessageIds: MutableSet<Long> = HashSet()

    /**
     * Participants keyed by userId. With duplicate userIds the later record wins here, while
     * messageRecords keeps both. Its size also gates the blocked-message placeholder.
     */
    private val messagesByCode: MutableMap<Int, ChatParticipant> = HashMap()
    /**
     * Participants keyed by identityId; used by identity-change rows before falling back to the
     * sparse map.
     */
    private val messagesById: LongSparseArray<ChatParticipant> = LongSparseArray()
    /**
     * Participants in input order. A record's index here selects its entry in senderNames, so both
     * lists must stay aligned.
     */
    private val messageRecords: MutableList<ChatParticipant?> = ArrayList()
    /**
     * Fallback participants keyed by userId, consulted after messagesByCode. Records whose userId
     * is 0 are never stored here.
     */
    private val messagesByCodeSparse: SparseArray<ChatParticipant?> = SparseArray()
    /**
     * Fallback participants keyed by identityId; unlike the userId map, records whose userId is 0
     * are stored too.
     */
    private val messagesByIdSparse: LongSparseArray<ChatParticipant?> = LongSparseArray()

    /**
     * A new ArrayList built from the caller's groups, so appending new groups for pending messages
     * does not change the caller's list; the group objects themselves are shared.
     */
    private var groups: MutableList<MessageGroup?>
    /**
     * Display names aligned by index with messageRecords; read only when a participant's contact
     * name is empty.
     */
    private var senderNames: List<String>? = null

    private val pluralFormatter: PluralFormatter
    /**
     * Bound to the main looper; markMessageRead posts its coalesced runnable here, and NoteOpener
     * receives it for its open calls.
     */
    private val handler: Handler
    protected var fragment: MessageThreadChatFragment
    protected val account: Account
    protected var context: Context
    private val inflater: LayoutInflater?
    private val selfUserId: Int
    /**
     * The dimension values below are read once in pixels and truncated by toInt.
     */
    private val noAvatarMargin: Int
    private val bubbleArrowOffset: Int
    private val differentContactsMargin: Int
    private val attachmentPadding: Int
    private val firstTimestampPaddingTop: Int
    private val otherTimestampPaddingTop: Int
    protected val noteOpener: NoteOpener?
    private var primaryTextColor = 0
    private var errorTextColor = 0

    /**
     * Builds the initial state the way updateData does, minus the clearing. groups must be
     * assigned before pending messages are added, because addPendingMessage appends to the last
     * group.
     */
    constructor(
        fragment: MessageThreadChatFragment, context: Context,
        aThreadInfo: MessageThread?, aGroups: List<MessageGroup?>?,
        pending: List<PendingMessage>?,
        participants: List<ChatParticipant>?,
        names: List<String>?,
        shouldOpenFull: Boolean,
        sparseParticipants: Collection<ChatParticipant>?,
    ) {
        this.fragment = fragment
        this.account = fragment.account
        this.context = context

        // The plural formatter is found through the component locator for this context and is used
        // for the note and notebook counts in reshare rows.
        val formatterProvider = ComponentLocator
            .find(context, PluralFormatterProvider::class.java)

        this.pluralFormatter = formatterProvider.getFormatter()
        this.handler = Handler(Looper.getMainLooper())

        val res = context.resources

        // Theme colors are resolved once here; rows use them to reset the sent-message status
        // color on every bind.
        this.primaryTextColor = this.context.getThemeColor(R.attr.typePrimary)
        this.errorTextColor = this.context.getThemeColor(R.attr.msgError)

        this.threadInfo = aThreadInfo
        // The read marker is seeded from the thread info. messageThreadId stays 0 when the thread
        // info is null or has no thread set.
        if (aThreadInfo != null) {
            this.lastReadMessageId = aThreadInfo.lastReadMessageId
            if (aThreadInfo.isSetMessageThread) {
                this.messageThreadId = aThreadInfo.messageThread.id
            }
        }

        // The inflater is nullable here, and every later inflate call dereferences it with !!.
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        this.groups = if (aGroups == null) ArrayList() else ArrayList(aGroups)
        // Pending messages go after the server groups, so they always render at the end; each one
        // joins the last group or starts a new one.
        pending?.forEach { message: PendingMessage -> addPendingMessage(message) }
        participants?.forEach { record: ChatParticipant ->
            messagesByCode[record.userId] = record
            messagesById.put(record.identityId, record)
            messageRecords.add(record)
        }
        // Sparse participants stand for users no longer present in the thread and only serve as
        // lookup fallbacks; they are never added to messageRecords.
        sparseParticipants?.forEach { record: ChatParticipant ->
            val userId = record.userId
            if (userId != 0) {
                messagesByCodeSparse.put(userId, record)
            }
            messagesByIdSparse.put(record.identityId, record)
        }
        this.senderNames = names
        this.selfUserId = account.userId
        this.noAvatarMargin = res.getDimension(R.dimen.no_avatar_margin).toInt()
        this.bubbleArrowOffset = res.getDimension(R.dimen.bubble_arrow_offset).toInt()
        this.differentContactsMargin = res.getDimension(R.dimen.different_contacts_margin).toInt()
        this.attachmentPadding = res.getDimension(R.dimen.message_attachment_padding).toInt()
        this.firstTimestampPaddingTop =
            res.getDimension(R.dimen.message_first_timestamp_padding_top).toInt()
        this.otherTimestampPaddingTop =
            res.getDimension(R.dimen.message_other_timestamp_padding_top).toInt()

        // The parent fragment is cast to EvernoteFragment with an unchecked cast, which throws if
        // the parent is missing or of another type.
        this.noteOpener = NoteOpener(this.account, fragment.parentFragment as EvernoteFragment, this.handler, shouldOpenFull)
    }

    /**
     * Chooses the top padding of a thread-change row from the view type of the row before it. For
     * example, a rename row right after a time pill gets topPaddingWrtTimePill. At position 0 the
     * previous type is taken as RECEIVED, so it gets topPaddingWrtMessage. A row after another
     * change row or a reshare row gets topPaddingDefault.
     */
    private fun applyTopPadding(position: Int, view: View) {
        val prePrevMessageViewType: Int = if (position > 0) {
            // We want the type of the previous item
            getItemViewType(position - 1)
        } else {
            // This is the first message in the list, so return the default padding
            ViewTypes.RECEIVED
        }

        when (prePrevMessageViewType) {
            ViewTypes.SENT, ViewTypes.RECEIVED ->
                view.setPadding(
                    view.paddingLeft,
                    topPaddingWrtMessage, view.paddingRight, view.paddingBottom,
                )

            ViewTypes.THREAD_TIME ->
                view.setPadding(
                    view.paddingLeft,
                    topPaddingWrtTimePill, view.paddingRight, view.paddingBottom,
                )

            else -> view.setPadding(
                view.paddingLeft,
                topPaddingDefault, view.paddingRight, view.paddingBottom,
            )
        }
    }

    /**
     * Returns null for sender id 0 without a lookup; otherwise it tries the full map first and the
     * sparse map second. A null result is still passed on to getSenderName.
     */
    private fun findMessage(senderId: Int): ChatParticipant? {
        if (senderId == 0) {
            return null
        }
        return messagesByCode[senderId] ?: messagesByCodeSparse[senderId]
    }

    /**
     * Get the name to show for the given participant.
     *
     * @param participant The chat participant whose name is shown.
     */
    private fun getSenderName(participant: ChatParticipant?): String {
        // Name resolution, including the null-participant case, is left entirely to messageUtil.
        return account.messageUtil.getParticipantName(context, participant)
    }

    /**
     * Generate a bubble view for the given message record. The resulting view depends on whether
     * or not the given message was sent by the current user (send or received).
     *
     * @param position Position of the desired message.
     * @param convertView View to reuse (assuming the view type matches) or null.
     * @param parent Container to add the new view.
     * @param self Whether or not the current user sent the message - depends on view type.
     */
    private fun getBubbleView(
        position: Int, convertView: View?, parent: ViewGroup,
        self: Boolean,
    ): View {
        // Only SENT and RECEIVED positions reach this method, and getItemViewType returns those
        // only for an AdapterItem with a message, so the cast holds.
        val item = getItem(position) as AdapterItem
        // if we got a pending message, cast it for reuse later
        val pm = if (item.message is PendingMessage) item.message as PendingMessage? else null

        // create a view holder
        val msgHolder: MessageHolder

        val convView: View
        // Reusing convertView relies on ListView handing back only views of the same view type, so
        // the tag is always a holder of the matching subclass.
        if (convertView == null) {
            if (self) {
                val sendInflated = inflater!!.inflate(R.layout.message_bubble_send, parent, false)
                // create views
                val holder = SentMessageHolder()
                holder.resendButton = sendInflated.findViewById(R.id.resend_button)
                holder.resendIcon = holder.resendButton
                    .findViewById<TextView>(R.id.resend_icon)
                // Only the sent layout has a status view; received holders leave it null.
                holder.status = sendInflated.findViewById(R.id.status)
                convView = sendInflated
                msgHolder = holder
            } else {
                val receiveInflated =
                    inflater!!.inflate(R.layout.message_bubble_receive, parent, false)
                // create views
                val holder = ReceivedMessageHolder()
                holder.senderName = receiveInflated.findViewById(R.id.sender_name)
                holder.photo = receiveInflated.findViewById(R.id.photo)
                holder.messageAndAttachment =
                    receiveInflated.findViewById(R.id.message_and_attachment)
                holder.blockedMessage = receiveInflated.findViewById(R.id.blocked_message)
                holder.blockIcon = receiveInflated.findViewById(R.id.block_icon)
                // no status for received messages
                holder.status = null
                // This tag is overwritten just below by the same holder, so both assignments store
                // one object.
                receiveInflated.setTag(holder)
                convView = receiveInflated
                msgHolder = holder
            }
            msgHolder.messageText = convView.findViewById(R.id.message)
            msgHolder.timestamp = convView.findViewById(R.id.timestamp)
            msgHolder.attachmentsContainer = convView.findViewById(R.id.attachments_container)
            msgHolder.bubble = convView.findViewById(R.id.bubble)
            convView.tag = msgHolder
            // if we already have a view for some reason, just point it to our holder for use later
        } else {
            // A recycled view keeps every property of its previous row, so each field below is
            // reset on every bind, not only on inflation.
            convView = convertView
            msgHolder = convertView.tag as MessageHolder
        }

        // The message is non-null here because of how getItemViewType picked SENT or RECEIVED.
        val message = item.message!!
        // isRepeat is true when the previous row has the same sender, and isContinuing when the
        // next one does. Together they control bubble shape, name, avatar and spacing.
        val isRepeat = MessageGroup.isSameSenderAsPrevious(groups, position)
        val isContinuing = MessageGroup.isSameSenderAsNext(groups, position)

        // Set when a status line is shown; the timestamp on the final row is suppressed in that
        // case.
        var statusApplied = false

        if (self) {
            val holder = msgHolder as SentMessageHolder
            // Every bind clears the resend button's visibility, listener and both tags, so a
            // recycled row that once failed does not keep a stale action.
            holder.status!!.setTextColor(primaryTextColor)
            holder.resendButton.visibility = View.INVISIBLE
            holder.resendButton.setOnClickListener(null)
            holder.resendButton.setTag(statusTagId, null)
            holder.resendButton.setTag(messageTagId, null)
            msgHolder.bubble.setBackgroundResource(
                if (isContinuing) R.drawable.bg_chat_send_above else R.drawable.bg_chat_send,
            )
            // Status is picked in priority order: a permanent failure shows a delete action, a
            // pending message shows the failed text with a refresh action, and otherwise any
            // non-negative send attempt count shows the sending text. Messages that are not
            // pending get no status.
            var statusText: String? = null
            if (pm != null) {
                if (pm.isPermFailed) {
                    statusText = context.getString(R.string.sending_perm_failed)
                    holder.status!!.setTextColor(errorTextColor)
                    holder.resendButton.visibility = View.VISIBLE
                    // A permanent failure only tags the message; the status tag stays cleared
                    // because the delete listener needs only the message.
                    holder.resendButton.setTag(messageTagId, pm)
                    holder.resendButton.setOnClickListener(deleteClickListener)
                    holder.resendIcon.setText(R.string.puck_x)
                } else if (pm.isPending) {
                    statusText = context.getString(R.string.sending_failed)
                    holder.resendButton.visibility = View.VISIBLE
                    // The status view is tagged so that resendClickListener can switch the text to
                    // sending immediately, before the background resend starts.
                    holder.resendButton.setTag(statusTagId, holder.status)
                    holder.resendButton.setTag(messageTagId, pm)
                    holder.resendButton.setOnClickListener(resendClickListener)
                    holder.resendIcon.setText(R.string.puck_refresh)
                } else if (pm.sendAttemptCount >= 0) {
                    statusText = context.getString(R.string.sending)
                }
            }
            if (statusText == null) {
                holder.status!!.visibility = View.GONE
            } else {
                holder.status!!.text = statusText
                holder.status!!.visibility = View.VISIBLE
                statusApplied = true
            }
        } else {
            val holder = msgHolder as ReceivedMessageHolder

            val sender = message.senderId
            var senderName: String? = null
            var photoUri: String? = null
            // A sender found in neither map leaves both the name and the photo null; the name view
            // then shows empty text and the avatar loads a null Uri.
            val record = messagesByCode[sender] ?: messagesByCodeSparse[sender]
            if (record != null) {
                // The name falls back in three steps: contact name, then senderNames at the
                // record's index in messageRecords, then messageUtil. For example, an empty
                // contact name at index 2 uses senderNames[2]; a record found only in the sparse
                // map has index -1 and goes to getSenderName. This path requires senderNames to be
                // non-null.
                if (!TextUtils.isEmpty(record.contact.name)) {
                    senderName = record.contact.name
                } else {
                    val recordIndex = messageRecords.indexOf(record)
                    senderName = if (recordIndex >= 0) senderNames!![recordIndex] else getSenderName(record)
                }
                photoUri = record.contact.photoUrl
            }

            msgHolder.bubble.setBackgroundResource(
                if (isContinuing) R.drawable.bg_chat_receive_above else R.drawable.bg_chat_receive,
            )
            // These layout params are mutated in place below to move the bubble and the name
            // label.
            val lp = msgHolder.bubble.layoutParams as RelativeLayout.LayoutParams
            val nameLp = holder.senderName.layoutParams as RelativeLayout.LayoutParams

            // The blocked flag for this row is the result of the identities' isContactPresent
            // check on the sender id.
            val isBlocked = account.identities().isContactPresent(message.senderId)
            val messageId = message.id

            // Only the first row of a run from one sender shows the name and, when blocked, the
            // block icon.
            if (isRepeat) {
                holder.blockIcon.visibility = View.GONE
                holder.senderName.visibility = View.GONE
            } else {
                holder.blockIcon.visibility = if (isBlocked) View.VISIBLE else View.GONE
                holder.senderName.visibility = View.VISIBLE
                holder.senderName.text = senderName
            }

            // Hide the photo if it isn't the last message from the same sender
            if (isContinuing) {
                holder.photo.visibility = View.GONE
                holder.photo.setOnClickListener(detailsClickListener)
                lp.leftMargin = noAvatarMargin
            } else {
                holder.photo.visibility = View.VISIBLE
                holder.photo.loadUri(
                    if (photoUri == null) null else Uri.parse(photoUri),
                    holder.photo.layoutParams.width,
                )
                holder.photo.setOnClickListener(detailsClickListener)
                lp.leftMargin = 0
            }

            // Set the left right layout params as required
            val shouldShiftRight =
                !(isRepeat || !isContinuing || holder.blockIcon.visibility == View.VISIBLE)
            nameLp.leftMargin = if (shouldShiftRight) {
                noAvatarMargin + bubbleArrowOffset
            } else {
                bubbleArrowOffset
            }

            // A fresh listener replaces the previous one on each bind. Confirming clears the
            // blocked state for the sender, starts the sync service action that sends blocked
            // updates, and invalidates the data set so every row rebinds with the new state.
            holder.blockIcon.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle(Html.fromHtml(context.getString(R.string.unblock_contact_confirm, record?.contact?.name ?: getSenderName(record))))
                    builder.setPositiveButton(R.string.unblock, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            account.identities().updateBlockedState(message.senderId, false)
                            MessageSyncService.startServiceAction(account,
                                "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null)
                            notifyDataSetInvalidated()
                            dialog.dismiss()
                        }
                    })
                    builder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                        }
                    })
                    val alert = builder.create()
                    alert.show()
                }
            })

            // The placeholder hides the content only when the sender is blocked, messagesByCode
            // holds more than one participant, and the user has not already revealed this message
            // id.
            val showGhostMessage = isBlocked
                    && messagesByCode.size > 1
                    && !revealedMessageIds.contains(messageId)

            holder.messageAndAttachment.visibility =
                if (showGhostMessage) View.GONE else View.VISIBLE
            holder.blockedMessage.visibility =
                if (showGhostMessage) View.VISIBLE else View.GONE

            if (showGhostMessage) {
                // Revealing records the id first, so later binds and recycled rows keep showing
                // the content; the views are then toggled directly without notifying the adapter.
                holder.blockedMessage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        revealedMessageIds.add(messageId)
                        holder.messageAndAttachment.visibility = View.VISIBLE
                        holder.blockedMessage.visibility = View.GONE
                    }
                })
            }
        }

        // Only the very last row shows a relative timestamp, and only when no status line took its
        // place; for example, a last row still sending shows the status instead.
        if (position == count - 1 && !statusApplied) {
            msgHolder.timestamp.visibility = View.VISIBLE
            msgHolder.timestamp.text = TimeUtils.formatTimeAgo(context, message.sentAt)
        } else {
            msgHolder.timestamp.visibility = View.GONE
        }

        // A larger gap, differentContactsMargin, separates sender runs, but only when the previous
        // position holds an item; a row right after a timestamp header gets 0.
        if (!isRepeat && MessageGroup.getAdapterItem(groups, position - 1) != null) {
            convView.setPadding(
                convView.paddingLeft, differentContactsMargin,
                convView.paddingRight, convView.paddingBottom
            )
        } else {
            convView.setPadding(
                convView.paddingLeft, 0,
                convView.paddingRight, convView.paddingBottom
            )
        }

        // wire both message text and attachments together with same click listener
        if (pm != null && pm.isPermFailed) {
            // A permanently failed bubble cannot be tapped to resend, but a long press still
            // reaches the copy handler with the pending message in the tag.
            msgHolder.bubble.setTag(statusTagId, msgHolder.status)
            msgHolder.bubble.setTag(messageTagId, pm)
            msgHolder.bubble.setOnClickListener(null)
            msgHolder.bubble.setOnLongClickListener(messageLongClickListener)
        } else if (pm != null && pm.isPending) {
            // Tapping a pending bubble resends it through the same listener as the resend button,
            // using the status view from the tag.
            msgHolder.bubble.setTag(statusTagId, msgHolder.status)
            msgHolder.bubble.setTag(messageTagId, pm)
            msgHolder.bubble.setOnClickListener(resendClickListener)
            msgHolder.bubble.setOnLongClickListener(messageLongClickListener)
        } else {
            // Delivered or server messages carry the message itself, which the click and
            // long-click listeners read back from the tag.
            msgHolder.bubble.setTag(messageTagId, message)
            msgHolder.bubble.setOnClickListener(messageClickListener)
            msgHolder.bubble.setOnLongClickListener(messageLongClickListener)
        }

        // render attachments
        val messageBody = account.messageUtil.toSpanned(message.body)
        // hasText decides whether a spacer goes before the first attachment, so text and
        // attachments do not touch.
        val container = msgHolder.attachmentsContainer
        val attachments = message.attachments
        val hasText = !TextUtils.isEmpty(messageBody)

        if (container != null) {
            if (attachments != null && !attachments.isEmpty()) {
                // Existing attachment views are saved for reuse before the container is cleared.
                // Only children that contain an icon view qualify, so the spacer views added
                // earlier are dropped.
                val attachmentCount = container.childCount
                val attachmentViews = ArrayList<View>()
                for (i in 0..<attachmentCount) {
                    val attachmentView = container.getChildAt(i)
                    if (attachmentView != null) {
                        // Ensure this is an attachmentView, as the container may have had border
                        // views added for padding that should not be re-used
                        if (attachmentView.findViewById<View?>(R.id.icon) != null) {
                            attachmentViews.add(attachmentView)
                        }
                    }
                }

                container.removeAllViews()
                val iter: Iterator<View> = attachmentViews.iterator()
                var attachmentCounter = 0
                // Each attachment takes the next saved view or inflates a new one, so no view is
                // used twice; saved views left over when there are fewer attachments are
                // discarded.
                for (attachment in attachments) {
                    // Re-use attachment view if possible
                    val attachmentView = if (iter.hasNext()) iter.next() else
                        inflater!!.inflate(R.layout.message_attachment_layout, container, false)

                    // Any attachment type other than NOTE gets the notebook label.
                    val attachmentTextRes =
                        if (attachment.type == AttachmentType.NOTE) R.string.puck_attachment_note else R.string.puck_attachment_notebook
                    ContextCompat.getColor(context, R.color.message_attachment_bg)
                    val colorTextPrimaryLight = ContextCompat.getColor(
                        context,
                        R.color.message_attachment_type,
                    )
                    // The attachment is stored as the view's plain tag, where the attachment click
                    // and long-click listeners read it back.
                    attachmentView.tag = attachment
                    attachmentView.setOnClickListener(attachmentClickListener)
                    attachmentView.setOnLongClickListener(attachmentLongClickListener)
                    ((attachmentView
                        .findViewById<View?>(R.id.icon)) as TextView).text =
                        context.getString(attachmentTextRes)
                    (attachmentView
                        .findViewById<View?>(R.id.icon) as TextView).setTextColor(
                        colorTextPrimaryLight,
                    )
                    (attachmentView.findViewById<View?>(R.id.title) as TextView).text =
                        attachment.title
                    (attachmentView.findViewById<View?>(R.id.title) as TextView).setTextColor(
                        colorTextPrimaryLight,
                    )

                    val snippetText = attachment.snippet
                    val snippetTextView =
                        attachmentView.findViewById<TextView>(R.id.snippet)
                    val snippetDivider =
                        attachmentView.findViewById<View>(R.id.snippet_divider)
                    // Snippets are rendered as HTML; the divider is shown and hidden together with
                    // the snippet.
                    if (!TextUtils.isEmpty(snippetText)) {
                        snippetTextView.visibility = View.VISIBLE
                        snippetTextView.text = Html.fromHtml(snippetText)
                        snippetDivider.visibility = View.VISIBLE
                    } else {
                        snippetTextView.visibility = View.GONE
                        snippetDivider.visibility = View.GONE
                    }

                    // Add spacing between multiple attachments, or between text and an attachment
                    if (attachmentCounter > 0 || hasText) {
                        // The spacer is a blank view 1 pixel wide and attachmentPadding tall. For
                        // example, text plus two attachments gives four children: spacer,
                        // attachment, spacer, attachment.
                        container.addView(View(context), 1, attachmentPadding)
                    }
                    // -2 is WRAP_CONTENT for both width and height.
                    container.addView(attachmentView, -2, -2)
                    attachmentCounter++
                    if (!self) {
                        // Show the attachment tooltip once
                        val attachmentType = attachment.type
                        // The tooltip is only for received attachments on accounts with work
                        // chats. The preference is written before the popup is shown, so it
                        // appears at most once for that preference, under the first qualifying
                        // attachment and 20 pixels higher.
                        if (account.accountInfo().hasWorkChats()
                            && !AppPreferences.getDefaultBoolean("WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN",
                                false)
                        ) {

                            AppPreferences.writeDefaultBoolean(
                                "WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN",
                                true,
                            )

                            val tooltipView = inflater!!.inflate(R.layout.tool_tip_dialog, null)
                            val tooltipTitle =
                                tooltipView.findViewById<TextView>(R.id.title)

                            if (attachmentType == AttachmentType.NOTE) {
                                tooltipTitle.setText(R.string.note_attachment_tooltip_title)
                            } else {
                                tooltipTitle.setText(R.string.notebook_attachment_tooltip_title)
                            }
                            val tooltipPopup = TooltipPopup(context, tooltipView)
                            tooltipPopup.showAsDropDown(attachmentView, 0, -20)
                        } else if (DEBUG_MODE) {
                            LOG.debug(
                                "User not registered through messaging or WORK_CHAT_ATTACHMENT_TOOLTIP already shown",
                                null,
                            )
                        }
                    }
                }
            } else {
                container.removeAllViews()
            }
        }

        msgHolder.messageText.text = messageBody
        if (container != null) {
            // -1 (MATCH_PARENT) lets the text span the full bubble when attachments are present;
            // otherwise -2 (WRAP_CONTENT) keeps the bubble as narrow as the text.
            msgHolder.messageText.layoutParams.width =
                if (container.childCount > 0) -1 else -2
        } else {
            msgHolder.messageText.layoutParams.width = -2
        }
        // Pending messages are never reported as read; every other bound message moves the read
        // marker forward.
        if (pm == null) {
            // mark message read if it isn't a pending message
            markMessageRead(message.id)
        }

        return convView
    }

    /**
     * Appends a pending message to the last group when messageUtil says it belongs with the last
     * item, or else starts a new group at its sentAt. An empty groups list always gets a new
     * group. This path expects the last group to be non-null and to hold at least one item.
     */
    fun addPendingMessage(pm: PendingMessage) {
        // find latest item
        var item: AdapterItem? = null
        if (groups.size > 0) {
            val group = groups[groups.size - 1]
            item = group!!.items[group.items.size - 1]
        }

        // build adapter item based on pending message
        val proposedItem = AdapterItem(pm)
        // Every call notifies the adapter, so updateData notifies once per pending message and
        // once more at the end.
        if (item == null || !account.messageUtil.areInSameGroup(item, proposedItem)) {
            // create new group
            val group = MessageGroup(proposedItem.sentAt)
            groups.add(group)
            group.items.add(proposedItem)
        } else {
            val group = groups[groups.size - 1]
            group!!.items.add(proposedItem)
        }

        // update the ui
        this.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return MessageGroup.countItems(groups)
    }

    /**
     * For a position that maps to no item, the groups are walked: each group spans items.size + 1
     * positions. For example, with group sizes 2 and 3, position 4 becomes 4 - 3 = 1, which falls
     * inside the second group, so that group's timestamp is returned as a Long. A position that
     * fits no group throws on the !!.
     */
    override fun getItem(position: Int): Any {
        val adapterItem = MessageGroup.getAdapterItem(groups, position)
        if (adapterItem != null) {
            return adapterItem
        }
        // was null, must be a group - so return the timestamp
        var i = position
        var group: MessageGroup? = null
        if (i >= 0) {
            for (g in groups) {
                val gSize = g!!.items.size + 1
                if (i < gSize) {
                    group = g
                    break
                } else {
                    i -= gSize
                }
            }
        }
        return group!!.timestamp
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they change whenever rows are inserted above.
        return position.toLong()
    }

    /**
     * Checks are made in order: no item means a timestamp row; a reshare message is outbound when
     * it is a PendingMessage and inbound otherwise; any other message is sent or received by
     * sender id. So a reshare the user sent that has already synced renders as PEEK_INBOUND with
     * the "you included" text.
     */
    override fun getItemViewType(position: Int): Int {
        val item = MessageGroup.getAdapterItem(groups, position)

        if (item == null) {
            return ViewTypes.THREAD_TIME
        }

        val message = item.message
        if (message != null) {
            // Determine whether it is own message, a resharing message, or a participant's message
            if (message.isReshareMessage) {
                if (message is PendingMessage) {
                    return ViewTypes.PEEK_OUTBOUND
                } else {
                    return ViewTypes.PEEK_INBOUND
                }
            }
            val isMine = item.senderId == selfUserId.toLong()
            return if (isMine) ViewTypes.SENT else ViewTypes.RECEIVED
        } else {
            // Thread changes are either renames or identity changes
            val messageThreadChange = item.threadChange
            // Any change type other than a rename, or a change item with no threadChange at all,
            // falls through to the identity row.
            if (messageThreadChange != null) {
                return when (messageThreadChange.changeType) {
                    ChangeType.MESSAGE_THREAD_RENAMED -> ViewTypes.THREAD_CHANGE_RENAME
                    else -> ViewTypes.THREAD_CHANGE_IDENTITY
                }
            } else {
                return ViewTypes.THREAD_CHANGE_IDENTITY
            }
        }
    }

    override fun getViewTypeCount(): Int {
        // ListView keeps one recycle pool per type, so this count must cover every id in
        // ViewTypes, which run from 0 to 6.
        return ViewTypes.NUM_TYPES
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewType = getItemViewType(position)
        when (viewType) {
            ViewTypes.SENT -> {
                return getBubbleView(position, convertView, parent, true)
            }

            ViewTypes.RECEIVED -> {
                return getBubbleView(position, convertView, parent, false)
            }

            ViewTypes.THREAD_TIME -> {
                var view = convertView

                if (view == null) {
                    view = inflater!!.inflate(R.layout.message_timestamp, parent, false)
                }

                // The timestamp item is a Long in milliseconds; the date line is relative and the
                // time line shows only the time of day.
                val dt = getItem(position) as Long

                (view!!.findViewById<View>(R.id.date) as TextView).text =
                    TimeUtils.formatRelativeDate(context, dt)
                (view.findViewById<View>(R.id.time) as TextView).text =
                    DateUtils.formatDateTime(context, dt, DateUtils.FORMAT_SHOW_TIME)

                // The first row of the list takes its own top padding; every other time pill uses
                // the shared value.
                val topPadding =
                    if (position == 0) firstTimestampPaddingTop else otherTimestampPaddingTop
                view.setPadding(
                    view.paddingLeft,
                    topPadding,
                    view.paddingRight,
                    view.paddingBottom,
                )
                return view
            }

            ViewTypes.THREAD_CHANGE_RENAME -> {
                val myThreadChange = (getItem(position) as AdapterItem)
                    .threadChange

                var threadView = convertView
                if (convertView == null) {
                    threadView = inflater!!.inflate(R.layout.message_thread_change, parent, false)
                }
                // The thread name is null when there is no thread info or no thread.
                var threadName: String? = null
                if (threadInfo != null && threadInfo!!.messageThread != null) {
                    threadName = threadInfo!!.messageThread.name
                }
                // The changer's name is looked up only when someone else made the change;
                // findMessage returns null for user id 0, and getSenderName still receives it.
                val changedByMe = myThreadChange!!.changedByUserId == selfUserId
                var changedByName: String? = null
                if (!changedByMe) {
                    changedByName =
                        getSenderName(findMessage(myThreadChange.changedByUserId))
                }

                (threadView as TextView).text = account.messageUtil.formatThreadChange(
                    context, threadName, changedByMe,
                    changedByName, myThreadChange.stringValue, true,
                )
                applyTopPadding(position, threadView)
                // The change's own id moves the read marker, the same way a message id does.
                markMessageRead(myThreadChange.id)
                return threadView
            }

            ViewTypes.THREAD_CHANGE_IDENTITY -> {
                val myThreadChange = (getItem(position) as AdapterItem)
                    .threadChange

                var identityView = convertView
                if (convertView == null) {
                    identityView = inflater!!.inflate(R.layout.message_thread_change, parent, false)
                }
                // The subject and the changer are resolved separately; the subject is looked up by
                // identity id in the full map and then the sparse map.
                val identityIsMe =
                    myThreadChange!!.identityValue.userId == selfUserId
                val changedByMe = myThreadChange.changedByUserId == selfUserId
                var changedByName: String? = null
                if (!changedByMe) {
                    changedByName =
                        getSenderName(findMessage(myThreadChange.changedByUserId))
                }
                var theyAreIt: String? = null
                if (!identityIsMe) {
                    val identityId = myThreadChange.identityValue.id
                    var participantRecord = messagesById[identityId]
                    if (participantRecord == null) {
                        participantRecord = messagesByIdSparse[identityId]
                    }
                    theyAreIt = getSenderName(participantRecord)
                }

                (identityView as TextView).text = account.messageUtil.formatIdentityChange(
                    context, myThreadChange.changeType,
                    identityIsMe, changedByMe, changedByName, theyAreIt, true,
                )
                applyTopPadding(position, identityView)
                markMessageRead(myThreadChange.id)
                return identityView
            }

            ViewTypes.PEEK_INBOUND -> {
                val item = getItem(position) as AdapterItem
                val myMessage = item.message

                val resources = context.resources

                var inflReshare: View
                val reshareHolder: ReshareHolder
                if (convertView == null) {
                    // no extant view, make a new one
                    inflReshare = inflater!!.inflate(R.layout.reshare_message, parent, false)
                    // create views
                    reshareHolder = ReshareHolder()
                    reshareHolder.topText = inflReshare.findViewById(R.id.top_text)
                    reshareHolder.noteIcon = inflReshare.findViewById(R.id.note_icon)
                    reshareHolder.noteText = inflReshare.findViewById(R.id.note_text)
                    reshareHolder.spaceIfBothVisible =
                        inflReshare.findViewById(R.id.space_if_both_visible)
                    reshareHolder.notebookIcon = inflReshare.findViewById(R.id.notebook_icon)
                    reshareHolder.notebookText = inflReshare.findViewById(R.id.notebook_text)
                    inflReshare.tag = reshareHolder
                } else {
                    // if we already have a view for some reason, just point it to our holder for use later
                    inflReshare = convertView
                    reshareHolder = convertView.tag as ReshareHolder
                }

                // determine number of notes and notebooks being shared
                var numNotes = 0
                // Only NOTE and NOTEBOOK attachments are counted; other types count toward
                // neither.
                var numNotebooks = 0
                val attachments =
                    myMessage?.attachments

                if (myMessage != null && attachments != null) {
                    for (attachment in attachments) {
                        numNotes += if (attachment.type == AttachmentType.NOTE) 1 else 0
                        numNotebooks += if (attachment.type == AttachmentType.NOTEBOOK) 1 else 0
                    }
                }

                // A reshare with no notes or notebooks hides the whole row, but it still reaches
                // markMessageRead below.
                if (numNotes == 0 && numNotebooks == 0) {
                    // if there were no reshared elements, hide this view
                    inflReshare.visibility = View.GONE
                } else {
                    // show it since we'll need it eventually
                    inflReshare.visibility = View.VISIBLE

                    // set appropriate text for note and notebook share counts
                    reshareHolder.noteIcon.visibility =
                        if (numNotes > 0) View.VISIBLE else View.GONE
                    reshareHolder.noteText.visibility =
                        if (numNotes > 0) View.VISIBLE else View.GONE
                    // The count is substituted for the N placeholder in the plural string. For
                    // example, 2 notes and 1 notebook show both lines plus the spacer between
                    // them.
                    reshareHolder.noteText.text = pluralFormatter.format(R.string.plural_x_notes,
                        "N",
                        Integer.toString(numNotes))
                    reshareHolder.notebookIcon.visibility =
                        if (numNotebooks > 0) View.VISIBLE else View.GONE
                    reshareHolder.notebookText.visibility =
                        if (numNotebooks > 0) View.VISIBLE else View.GONE
                    reshareHolder.notebookText.text = pluralFormatter.format(
                        R.string.plural_x_notebooks,
                        "N",
                        Integer.toString(numNotebooks))
                    reshareHolder.spaceIfBothVisible.visibility =
                        if (numNotebooks > 0 && numNotes > 0) View.VISIBLE else View.GONE
                }
                markMessageRead(myMessage!!.id)
                // set correct top text depending on who sent this
                val topText: String
                // The header reads "you included" for the user's own reshares and names the sender
                // otherwise.
                if (myMessage.senderId == selfUserId) {
                    topText = resources.getString(R.string.you_included)
                } else {
                    val participantRecord = findMessage(myMessage.senderId)

                    val senderName =
                        getSenderName(participantRecord)
                    topText = resources.getString(R.string.x_included, senderName)
                }
                reshareHolder.topText.text = topText

                return inflReshare
            }

            ViewTypes.PEEK_OUTBOUND -> {
                val myPeekMessage = (getItem(position) as AdapterItem)
                    .message as PendingMessage?

                var inflPeekOut: View
                val peekHolder: OutboundReshareHolder

                if (convertView == null) {
                    inflPeekOut = inflater!!.inflate(R.layout.outbound_reshare_message, parent,
                        false)
                    peekHolder = OutboundReshareHolder()
                    val topBg = inflPeekOut.findViewById<View>(R.id.top_background)
                    peekHolder.deleteButton = inflPeekOut.findViewById(R.id.delete_btn)
                    peekHolder.resendIcon = inflPeekOut.findViewById(R.id.resend_icon)
                    peekHolder.statusBackground = inflPeekOut.findViewById(R.id.status_background)
                    peekHolder.statusText = inflPeekOut.findViewById(R.id.status_text)

                    // Rounded corners with a 4 dp radius: the top background rounds its upper
                    // corners and the status strip its lower ones, so the two join as one card.
                    ViewUtils.setBackgroundWithSomeRoundedCorners(topBg, context.getThemeColor(
                        R.attr.bgPrimary), NetworkUtils.dpToPx(4.0f), true, true, false, false)
                    ViewUtils.setBackgroundWithSomeRoundedCorners(peekHolder.statusBackground,
                        context.getThemeColor(R.attr.accentGreen),
                        NetworkUtils.dpToPx(4.0f), false, false, true, true)

                    inflPeekOut.tag = peekHolder
                } else {
                    inflPeekOut = convertView
                    peekHolder = convertView.tag as OutboundReshareHolder
                }
                if (myPeekMessage != null) {
                    // A permanent failure shows a delete button and makes the status text inert.
                    if (myPeekMessage.isPermFailed) {
                        peekHolder.statusText.setText(R.string.reshare_perm_failed)
                        ViewUtils.setBackgroundWithSomeRoundedCorners(peekHolder.statusBackground,
                            context.getThemeColor(R.attr.iconsPrimary), NetworkUtils.dpToPx(4.0f), false, false,
                            true, true)
                        peekHolder.statusText.setOnClickListener(null)
                        peekHolder.deleteButton.setTag(messageTagId, myPeekMessage)
                        peekHolder.deleteButton.visibility =
                            View.VISIBLE
                        peekHolder.deleteButton.setOnClickListener(deleteClickListener)
                        peekHolder.resendIcon.visibility = View.GONE
                    } else if (myPeekMessage.isPending) {
                        // A pending reshare is tagged with its status text, background, resend
                        // icon and message, so resendClickListener can switch all of them to the
                        // sending look at once.
                        peekHolder.statusText.setText(R.string.sending_failed)
                        ViewUtils.setBackgroundWithSomeRoundedCorners(peekHolder.statusBackground,
                            context.getThemeColor(R.attr.iconsTertiary), NetworkUtils.dpToPx(4.0f), false, false,
                            true, true)
                        peekHolder.statusText.setTag(statusTagId, peekHolder.statusText)
                        peekHolder.statusText.setTag(statusBgTagId, peekHolder.statusBackground)
                        peekHolder.statusText.setTag(resendTagId, peekHolder.resendIcon)
                        peekHolder.statusText.setTag(messageTagId, myPeekMessage)
                        peekHolder.statusText.setOnClickListener(resendClickListener)
                        peekHolder.resendIcon.visibility = View.VISIBLE
                        peekHolder.deleteButton.visibility = View.GONE
                    } else {
                        // The sending state clears the listener and hides both buttons, so a
                        // recycled row keeps no earlier action.
                        peekHolder.statusText.setText(R.string.sending)
                        ViewUtils.setBackgroundWithSomeRoundedCorners(peekHolder.statusBackground,
                            context.getThemeColor(R.attr.accentGreen), NetworkUtils.dpToPx(4.0f),
                            false, false, true, true)
                        peekHolder.statusText.setOnClickListener(null)
                        peekHolder.resendIcon.visibility = View.GONE
                        peekHolder.deleteButton.visibility = View.GONE
                    }
                }
                return inflPeekOut
            }

            else -> throw IllegalArgumentException("Missing view type")
        }
    }

    /**
     * Ignores the call when there is no thread info or the id is not above the current marker.
     * Otherwise it records the id and posts at most one runnable. The runnable clears its flag,
     * then starts a thread that reads lastReadMessageId when it runs, so the highest id wins. For
     * example, from marker 9, binding 10, 12 and 11 in one frame posts once and sends 12.
     */
    fun markMessageRead(messageId: Long) {
        // invalid situation - can't mark anything if we don't know about a thread
        if (threadInfo == null) {
            return
        }

        // optimization - if we've already marked this has being read, do nothing
        if (messageId <= lastReadMessageId) {
            return
        }

        // update locally with latest message id
        lastReadMessageId = messageId

        if (markReadRunnable == null) {
            markReadRunnable = object : Runnable {
                override fun run() {
                    // Clearing the flag first lets a later call post a fresh runnable while this
                    // update is still running.
                    markReadRunnable = null
                    object : Thread() {
                        override fun run() {
                            LOG.debug(
                                "Marked message id: " + lastReadMessageId + " as max",
                                null,
                            )
                            // update remotely with the latest message id
                            MessageSyncService.updateReadStatus(account,
                                threadInfo!!.messageThread.id, lastReadMessageId,
                                3)
                        }
                    }.start()
                }
            }
            handler.post(markReadRunnable!!)
        }
    }

    /**
     * Refresh the adapter data.
     * @param threadInfo Unread message count, etc.
     * @param aGroups Message groups to display.
     * @param pendingMessages Pending (perm fail + unsent) messages.
     * @param participants Participants in the thread.
     * @param senderNames Sender names for all participants.
     * @param sparseParticipants Sparsely populated participants that represent users that are no longer contacts or participants.
     */
    fun updateData(
        threadInfo: MessageThread?, aGroups: List<MessageGroup?>?,
        pendingMessages: List<PendingMessage>?, participants: List<ChatParticipant>?,
        senderNames: List<String>?,
        sparseParticipants: Collection<ChatParticipant>?,
    ) {
        // Replaces the whole snapshot. lastReadMessageId only moves forward, messageThreadId is
        // kept when the new thread info has no thread, and revealedMessageIds is left untouched.
        this.threadInfo = threadInfo
        if (threadInfo != null) {
            if (threadInfo.isSetMessageThread) {
                this.messageThreadId = threadInfo.messageThread.id
            }
            if (threadInfo.lastReadMessageId >= this.lastReadMessageId) {
                this.lastReadMessageId = threadInfo.lastReadMessageId
            }
        }
        // update cache
        this.groups = if (aGroups == null) ArrayList() else ArrayList(aGroups)
        // groups were replaced just above, so pending messages are added again on top of the fresh
        // groups.
        pendingMessages?.forEach { message: PendingMessage -> addPendingMessage(message) }
        // The full maps are cleared and refilled together so messageRecords stays aligned with the
        // new senderNames.
        this.messagesByCode.clear()
        this.messageRecords.clear()
        this.messagesById.clear()
        participants?.forEach { record: ChatParticipant ->
            this.messagesByCode[record.userId] = record
            this.messagesById.put(record.identityId, record)
            this.messageRecords.add(record)
        }
        // The sparse maps are rebuilt the same way, again leaving out userId 0 from the userId
        // map.
        this.messagesByCodeSparse.clear()
        this.messagesByIdSparse.clear()
        sparseParticipants?.forEach { record: ChatParticipant ->
            val userId = record.userId
            if (userId != 0) {
                this.messagesByCodeSparse.put(userId, record)
            }
            this.messagesByIdSparse.put(record.identityId, record)
        }
        this.senderNames = senderNames
        // process new data
        this.notifyDataSetChanged()
    }

    /**
     * View types returned by [getItemViewType].
     */
    private object ViewTypes {
        /**
         * These are the ids returned by getItemViewType; they must stay contiguous from 0 and
         * below NUM_TYPES.
         */
        const val SENT = 0
        const val RECEIVED = 1
        const val THREAD_TIME = 2
        const val THREAD_CHANGE_RENAME = 3
        const val THREAD_CHANGE_IDENTITY = 4
        const val PEEK_INBOUND = 5
        const val PEEK_OUTBOUND = 6
        const val NUM_TYPES = 7
    }

    private class SentMessageHolder : MessageHolder() {
        lateinit var resendButton: View
        lateinit var resendIcon: TextView
    }

    private class ReceivedMessageHolder : MessageHolder() {
        lateinit var senderName: TextView
        lateinit var photo: AvatarImageView
        lateinit var messageAndAttachment: View
        lateinit var blockedMessage: View
        lateinit var blockIcon: TextView
    }

    /**
     * Storage for data about a particular message to avoid constant view lookups as the ListView
     * is scrolling.
     */
    private open class MessageHolder() {
        /**
         * Null for received rows, which have no status view.
         */
        var status: TextView? = null
        lateinit var messageText: TextView
        lateinit var timestamp: TextView
        lateinit var bubble: View
        /**
         * Nullable because findViewById finds nothing when a layout has no attachments container;
         * rendering then skips attachments.
         */
        var attachmentsContainer: ViewGroup? = null
    }

    /**
     * Storage for items in the OutboundReshare view.
     */
    private class OutboundReshareHolder {
        lateinit var deleteButton: View
        lateinit var resendIcon: TextView
        lateinit var statusBackground: View
        lateinit var statusText: TextView
    }

    /**
     * Storage for items in the Reshare view.
     */
    private class ReshareHolder {
        lateinit var topText: TextView
        lateinit var noteIcon: View
        lateinit var noteText: TextView
        lateinit var spaceIfBothVisible: View
        lateinit var notebookIcon: View
        lateinit var notebookText: TextView
    }

    /**
     * Opens attached notes and notebooks on background threads. A set of GUIDs currently being
     * opened turns a repeated tap into a logged no-op.
     */
    class NoteOpener(
        val account: Account,
        val fragment: EvernoteFragment,
        val handler: Handler,
        val shouldOpenFull: Boolean,
    ) {
        /**
         * A synchronized set, because GUIDs are added by the caller and removed from the
         * background threads.
         */
        val openingGuids: MutableSet<String> = Collections.synchronizedSet(HashSet())

        /**
         * Marks the GUID as opening, then calls messageUtil.openNote on a new thread. A false
         * result is only logged.
         */
        fun viewNote(info: NoteLinks.NoteLinkInfo, messageThreadId: Long) {
            if (openingGuids.contains(info.noteGuid)) {
                LOG.warn("viewNote: already attempting to open, ignore", null)
                return
            }
            LOG.info("viewNote: " + info.noteGuid, null)
            openingGuids.add(info.noteGuid)
            val viewNoteThread: Thread = object : Thread() {
                override fun run() {
                    try {
                        val success = account.messageUtil.openNote(
                            fragment, handler,
                            info, messageThreadId,
                            shouldOpenFull,
                        )
                        if (!success) {
                            LOG.error("Couldn't view note", null)
                        }
                    } finally {
                        // Removing the GUID in finally lets the note be opened again even when
                        // openNote throws.
                        openingGuids.remove(info.noteGuid)
                    }
                }
            }
            viewNoteThread.start()
        }

        /**
         * Same guard and thread pattern as viewNote, but it takes a SharedWithMeItem and calls
         * openNotebook.
         */
        fun viewNotebook(info: SharedWithMeItem, messageThreadId: Long) {
            if (openingGuids.contains(info.getGuid())) {
                LOG.warn("viewNotebook: already attempting to open, ignore", null)
                return
            }
            LOG.info("viewNotebook: " + info.getGuid(), null)
            openingGuids.add(info.getGuid())
            val viewNotebookThread: Thread = object : Thread() {
                override fun run() {
                    try {
                        val success = account.messageUtil.openNotebook(
                            fragment, handler,
                            info, messageThreadId,
                        )
                        if (!success) {
                            LOG.error("Couldn't view notebook", null)
                        }
                    } finally {
                        openingGuids.remove(info.getGuid())
                    }
                }
            }
            viewNotebookThread.start()
        }
    }

    /**
     * Each access to this property creates a new listener object, as with the other listeners
     * below. It reads the message from the tag and logs a warning when the tag holds none.
     */
    private val messageClickListener: View.OnClickListener get() = object : View.OnClickListener {
        override fun onClick(v: View) {
            val msg = v.getTag(messageTagId) as? Message2
            if (msg != null) {
                val messageId = msg.id
            } else {
                LOG.warn("onClick() - Message in view tag was null", null)
            }
        }
    }

    /**
     * Copies the message body as plain text to the clipboard. Empty text, a missing clipboard
     * manager or a NullPointerException from the copy all show the failure toast. It returns true
     * whenever the tag held a message, even on failure, and false otherwise.
     */
    private val messageLongClickListener: View.OnLongClickListener get() = object : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            val msg: Message2? = v!!.getTag(messageTagId) as? Message2

            if (msg != null) {
                val text = account.messageUtil.toSpanned(msg.body).toString()
                var success = false
                if (!TextUtils.isEmpty(text)) {
                    val cmgr = SystemServices.getClipboardManager(context)
                    if (cmgr != null) {
                        try {
                            cmgr.setText(text)
                            ToastUtils.showResourceAtGravity(
                                R.string.clipboard_copy_success,
                                Gravity.NO_GRAVITY,
                                0,
                            )
                            success = true
                        } catch (e: NullPointerException) {
                            success = false
                        }
                    }
                }
                if (!success) {
                    ToastUtils.showResourceAtGravity(R.string.operation_failed,
                        Gravity.NO_GRAVITY,
                        0)
                }
                return true
            } else {
                LOG.warn("onLongClick() - Message in view tag was null", null)
            }

            return false
        }
    }

    /**
     * Click listener for attachments
     */
    private val attachmentClickListener: View.OnClickListener get() = object : View.OnClickListener {
        // NOTE attachments go through NoteOpener.viewNote. NOTEBOOK attachments repeat its GUID
        // guard inline and start a NotebookOpenThread with a NoteLinkInfo; other types are
        // ignored.
        override fun onClick(v: View) {
            val attachment = v.getTag() as Attachment2?
            if (attachment != null) {
                if (attachment.type == AttachmentType.NOTE) {
                    noteOpener!!.viewNote(NoteLinks.NoteLinkInfo(attachment.guid, attachment.shardId, attachment.noteStoreUrl, attachment.userId), messageThreadId)
                } else if (attachment.type == AttachmentType.NOTEBOOK) {
                    val opener = noteOpener!!
                    val guid = attachment.guid
                    val info = NoteLinks.NoteLinkInfo(guid, attachment.shardId, attachment.noteStoreUrl, attachment.userId)
                    if (opener.openingGuids.contains(guid)) {
                        LOG.warn("viewNotebook: already attempting to open, ignore", null)
                    } else {
                        LOG.info("viewNotebook: " + guid, null)
                        opener.openingGuids.add(guid)
                        NotebookOpenThread(opener, info, messageThreadId).start()
                    }
                }
            } else {
                LOG.warn("onClick() - Message in view tag was null", null)
            }
        }
    }

    /**
     * Long click listener for attachments
     */
    private val attachmentLongClickListener: View.OnLongClickListener get() =
        object : View.OnLongClickListener {
            // The fragment, the attachment and the pressed view are passed to
            // `MessageThreadChatFragment$38`, and execute is called on it. It returns false only
            // when the view has no attachment tag.
            override fun onLongClick(v: View): Boolean {
                val attachment = v.getTag() as Attachment2?
                if (attachment != null) {
                    `MessageThreadChatFragment$38`(fragment, attachment, v).execute()
                } else {
                    LOG.warn("onLongClick() - Message in view tag was null", null)
                    return false
                }

                return true
            }
        }

    /**
     * Every tag read is optional: bubbles and sent-message buttons carry only the status and
     * message tags, while outbound reshare status text also carries the background and resend
     * icon. The UI switches to sending before any work starts.
     */
    private val resendClickListener: View.OnClickListener get() = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val datum = v!!.getTag(statusTagId) as TextView?
            if (datum != null) {
                datum.setText(R.string.sending)
            }
            // update background
            val bgView = v.getTag(statusBgTagId) as View?
            if (bgView != null) {
                ViewUtils.setBackgroundWithSomeRoundedCorners(bgView,
                    context.getThemeColor(R.attr.accentGreen), NetworkUtils.dpToPx(4.0f),
                    false, false, true, true)
            }
            // hide button
            val button = v.getTag(resendTagId) as View?
            if (button != null) {
                button.visibility = View.GONE
            }
            // attempt resend

            val pendingMessage = v.getTag(messageTagId) as PendingMessage?
            if (pendingMessage == null) {
                // With no message in the tag, the fragment's pending send runs directly without
                // resetting any failed state.
                fragment.sendPendingMessage()
                return
            }

            // reset the send count of the pending message so it can be re-sent
            val messageId = pendingMessage.id

            // The failed state is reset to zero attempts with no fail type on a background thread.
            // The finally block triggers the send whether or not the reset succeeded.
            object : Thread() {
                override fun run() {
                    try {
                        if (messageId >= 0) {
                            MessageSyncService.updateOutboundMessageFailedState(account, messageId,
                                0, SendFailType.NONE, true)
                        } else {
                            LOG.error("Error resetting send count on message - no message id", null)
                        }
                    } catch (e: Exception) {
                        LOG.error("Error resetting send count on message", e)
                    } finally {
                        // send after the reset in the background
                        fragment.sendPendingMessage()
                    }
                }
            }.start()
        }
    }

    private val deleteClickListener: View.OnClickListener get() = object : View.OnClickListener {
        /**
         * Delete the failed message.
         */
        override fun onClick(v: View) {
            // A missing tag turns into id -1, which takes the error branch and shows the failure
            // toast.
            val datum = v.getTag(messageTagId) as PendingMessage?

            // remove the pending message
            val messageId = if (datum == null) -1L else datum.id

            object : Thread() {
                override fun run() {
                    var showFailedToast = true
                    try {
                        if (messageId >= 0) {
                            // delete the pending message with this message id
                            val numDeleted = MessageSyncService.deleteMessage(account, messageId)
                            // A refresh is requested after the delete call; a count of zero or
                            // less still shows the failure toast.
                            fragment.requestRefresh(false)
                            // if anything was deleted we are ok, otherwise not
                            showFailedToast = numDeleted <= 0
                        } else {
                            LOG.error("Error delete message, no message id", null)
                            showFailedToast = true
                        }
                        // Deleting a reshare also invalidates its thread through messageUtil.
                        if (datum!!.isReshareMessage) {
                            account.messageUtil.invalidateThread(datum.messageThreadId)
                        }
                    } catch (e: Exception) {
                        LOG.error("Error delete message", e)
                    } finally {
                        if (showFailedToast) {
                            ToastUtils.showResourceAtGravity(R.string.error_deleting_message,
                                Gravity.NO_GRAVITY,
                                0)
                        }
                    }
                }
            }.start()
        }
    }

    private val detailsClickListener: View.OnClickListener get() = object : View.OnClickListener {
        override fun onClick(v: View) {
            LOG.error("mDetailsClickListener/onClick - unhandled click!!!", null)
        }
    }

    companion object {
        /**
         * The companion's values are shared by every adapter instance.
         */
        protected val LOG: Logger2 = Logger2(MessageThreadAdapter::class.java.simpleName, null)

        /**
         * Extra debug logging, such as the tooltip message, is enabled only on builds that are not
         * public.
         */
        private val DEBUG_MODE = !Evernote.isPublicBuild()

        /**
         * Resource ids used as keys for setTag and getTag, linking views to the messages and
         * status views their listeners act on.
         */
        protected var statusTagId: Int = R.id.tag_status
        protected var statusBgTagId: Int = R.id.tag_status_bg
        protected var resendTagId: Int = R.id.tag_resend_icon

        /**
         * View tag for associated message
         */
        protected var messageTagId: Int = R.id.tag_message

        private var topPaddingDefault = 0
        private var topPaddingWrtMessage = 0
        private var topPaddingWrtTimePill = 0

        /**
         * The three padding values are read once from the application context when the class first
         * loads, in pixels truncated by getDimensionPixelOffset, and applyTopPadding uses them for
         * every adapter.
         */
        init {
            val context = Evernote.getAppContext()
            topPaddingDefault =
                context.resources.getDimensionPixelOffset(R.dimen.mtc_top_padding_default)
            topPaddingWrtMessage =
                context.resources.getDimensionPixelOffset(R.dimen.mtc_top_padding_wrt_msg)
            topPaddingWrtTimePill =
                context.resources.getDimensionPixelOffset(R.dimen.mtc_top_padding_wrt_time_pill)
        }
    }
}
