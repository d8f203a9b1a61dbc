/*
 * A text view that lists chat participants' names fitted into the available width and lines, with
 * a count suffix for those that don't fit, for example "A, B and C + 2 others". setContacts and
 * setMessageContacts store the participants. If every name is known, the text is laid out at once.
 * If any name is empty, a throttled LayoutListener is queued to look the names up and write names
 * and othersCount on the main thread. computeTextWidth does the layout: it tries full names, then
 * short names, and falls back to a plain summary, while fitNames packs names greedily by measured
 * pixel width. The lookup scheduler exists only while the view is attached to a window.
 */
package com.evernote.messaging.ui

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.help.ThrottledScheduler
import com.evernote.messaging.ChatParticipant
import com.evernote.messaging.IdentityUtil
import com.evernote.util.OfflineSearchUtil
import com.evernote.util.ViewUtils
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import app.account.Contact2
import logging.Logger2
import java.util.TreeMap

open class ThreadUserInfoView : AppCompatTextView {
    /**
     * Every constructor fetches this formatter through ComponentLocator, and it builds the "N
     * others" strings.
     */
    private val formatter: PluralFormatter
    @set:JvmName("setParticipants")
    protected var contacts: List<ChatParticipant>? = null
    /**
     * The names actually shown; fitNames and buildSummaryText assume this is non-null.
     */
    protected var names: List<String>? = null
    /**
     * The number of participants with no shown name, such as unknown users, added to the "others"
     * count.
     */
    protected var othersCount = 0
    /**
     * When true, the text starts with " + " and that prefix's width is reserved before fitting.
     */
    private var startWithEnabled = false
    /**
     * Created in onAttachedToWindow and cleared on detach, so name lookups queued while detached
     * are dropped.
     */
    private var contactsFetcher: ThrottledScheduler<IdentityUtil.NameFormat>? = null
    private var maxLines: Int = Int.MAX_VALUE // corresponds to no maxLines set

    // 1 lets the text use maxLines lines, anything else a single line
    private var lineMode: Int = 1

    // 0 keeps the names unsorted, 1 sorts them by width
    private var orderingPolicy: Int = 1

    constructor(context: Context) : super(context) {
        formatter = ComponentLocator.find(context, PluralFormatterProvider::class.java).getFormatter()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        formatter = ComponentLocator.find(context, PluralFormatterProvider::class.java).getFormatter()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        formatter = ComponentLocator.find(context, PluralFormatterProvider::class.java).getFormatter()
    }

    /**
     * One name is shown as is. Otherwise every participant is counted, so 3 names and 2 others
     * format the plural string with N=5.
     */
    private fun buildSummaryText() = if (names!!.size == 1) {
        names!![0]
    } else {
        val totalSize = names!!.size + othersCount
        formatter.format(R.string.choice_n_others, "N", totalSize.toString())
    }

    /**
     * Fit the names into the available lines
     *
     * @param text      the StringBuilder to append the values to as we fit them
     * @param otherText the width already taken before the names
     * @return a result object with the usedWidth, which is the total number of pixels taken,
     * and the fittedCount, which is the number of names that fit
     */
    private fun fitNames(
        text: StringBuilder,
        otherText: Int,
        elementWidth: Int,
        maxElements: Int,
        showShortName: Boolean
    ): LayoutResult {
        val contacts = names!!
        val context = getContext()
        val bounds = Rect()
        val paint = paint
        val and = context.getString(R.string.and)
        // Separator widths are measured once in pixels with this view's paint so that each name's
        // cost can be added up.
        val andWidth = paint.measureText(and).toInt()
        val comma = paint.measureText(", ").toInt()
        val singleSpace = paint.measureText(" ").toInt()

        val result = LayoutResult()
        // The run starts with the width already reserved for the prefix and suffix, so names
        // compete only for what is left.
        result.usedWidth = otherText
        val textMap: MutableMap<Int, MutableList<String>>
        // A TreeMap iterates keys in ascending width, so the narrowest names are placed first and
        // as many as possible fit; a HashMap gives no defined order.
        textMap = if (orderingPolicy == 0) {
            HashMap<Int, MutableList<String>>()
        } else {
            // Order them by size.
            TreeMap<Int, MutableList<String>>()
        }

        val participants: List<String> = if (showShortName) {
            val shortNameList = ArrayList<String>(contacts.size)
            for (participant in contacts) {
                // Short form keeps only the first name, except that names containing CJK
                // characters are kept whole.
                if (!OfflineSearchUtil.containsCjk(participant)) {
                    shortNameList.add(IdentityUtil.formatName(participant, IdentityUtil.NameFormat.FIRST))
                } else {
                    shortNameList.add(participant)
                }
            }
            shortNameList
        } else {
            contacts
        }

        for (name in participants) {
            // The key is the right edge of the name's text bounds. Names of equal width share one
            // key and keep their input order in the list.
            paint.getTextBounds(name, 0, name.length, bounds)
            // make it an array list, so we can have a deterministic access order
            var names = textMap[bounds.left + bounds.width()]
            if (names == null) {
                names = ArrayList()
            }
            names.add(name)
            textMap[bounds.left + bounds.width()] = names
        }

        var lineCount = 1

        result.fittedCount = 0
        val contactCount = participants.size
        outer@ for ((pixels, stringList) in textMap) {
            for (name in stringList) {
                var text_to_append: CharSequence = name
                var proposedWidth = pixels
                // The running fittedCount decides the separator: the last name (when not the
                // first) gets the and-string, spaced on both sides, in front, the second-to-last
                // gets nothing, and every other name gets ", ". Four names give "A, B, C and D".
                if (result.fittedCount != 0 && result.fittedCount == contactCount - 1) {
                    proposedWidth += singleSpace * 2 + andWidth
                    // last name, we must add " and " before it!
                    text_to_append = " " + and + " " + text_to_append
                } else if (contactCount != 1 && result.fittedCount != contactCount - 2) {
                    proposedWidth += comma
                    // not last, so append this string and grab the next one
                    text_to_append = text_to_append.toString() + ", "
                }
                var shouldFit = false
                if (result.usedWidth.toLong() + proposedWidth < elementWidth.toLong() * lineCount) {
                    shouldFit = true
                    result.usedWidth += proposedWidth
                } else {
                    // maxElements is the line limit; once it is reached, the first name that
                    // doesn't fit ends the whole loop.
                    if (lineCount < maxElements) {
                        lineCount += 1
                        shouldFit = true
                        // the name starts the next line
                        result.usedWidth = elementWidth * (lineCount - 1) + proposedWidth
                    } else {
                        shouldFit = false
                    }
                }
                if (shouldFit) {
                    text.append(text_to_append)
                    result.fittedCount++
                } else {
                    break@outer
                }
            }
        }
        // For each contact in the contacts, we appended a ", "
        // when adding it to the StringBuilder. Take away that last ", "
            if (text.lastIndexOf(", ") == text.length - 2 && text.length - 2 >= 0) {
                text.setLength(text.length - 2)
            }
        return result
    }

    /**
     * Compute the width of the text and update the view
     *
     * @param width   where we are clipping the text by width
     * @param relayout Whether we should recompute layout
     * @return the size that we computed
     */
    protected fun computeTextWidth(width: Int, relayout: Boolean): Int {
        val currentNames = names
        val currentContacts = contacts
        // Without names or participants, nothing is laid out.
        if (currentNames == null || currentContacts == null) {
            return 0
        }

        // first see if our text will fit
        val context = getContext()
        val resources = context.resources
        if (width == 0) {
            return 0
        }
        val paint = paint
        val bounds = Rect()

        // Several lines are used only when setMaxLines has set a positive, finite value; otherwise
        // the text is fitted to one line.
        var actualMaxLines = 1
        if (lineMode == 1 && maxLines > 0 && maxLines < Int.MAX_VALUE) {
            actualMaxLines = maxLines
        }

        // The width of " + N others" with N as the name count, used as the space reserved for a
        // count suffix.
        val joints = paint.measureText(
            " + " + formatter.format(
                R.string.choice_n_others,
                "N",
                currentNames.size.toString()
            )
        ).toInt()

        // A single name never needs the suffix, so nothing is reserved for it.
        val cumulative = if (currentNames.size > 1) {
            joints
        } else {
            0
        }

        // If the suffix alone exceeds all the available space, names are not fitted at all. For
        // example, a width of 50 on one line against a suffix of 80 shows only buildSummaryText.
        if (cumulative.toLong() > width.toLong() * actualMaxLines) {
            logger.debug("Too small to fit one name + ___ more, just show the name or number, setting to short strings." + " cumulative width: " + cumulative + " availableWidth: " + width * actualMaxLines, null)
            val finalText = buildSummaryText()
            setTextTitle(finalText)
            // onMeasure passes false, so measuring sets the text without queueing yet another
            // layout pass.
            if (relayout) {
                post(object : Runnable {
                    override fun run() {
                        requestLayout()
                        invalidate()
                    }
                })
            }

            paint.getTextBounds(finalText, 0, finalText.length, bounds)
            // The returned width is the right edge of the final text's bounds, not the measured
            // advance.
            return bounds.left + bounds.width()
        } else {
            var otherText = paint.measureText(" + ").toInt()
            if (!startWithEnabled) otherText = 0
            val text = StringBuilder()
            text.append(if (startWithEnabled) " + " else "")
            // add " + " to the amount of pixels taken by other
            // add " + N others" to pixels taken by other
            if (othersCount > 0) {
                otherText += joints
            }

            // The first attempt uses full names.
            var showThis = fitNames(
                text,
                otherText,
                width,
                actualMaxLines,
                false
            )

            // If not every name fits, the buffer is reset, keeping the optional prefix, and
            // fitting is retried with short names.
            if (showThis.fittedCount < currentNames.size) {
                text.setLength(0)
                //try with short strings
                text.append(if (startWithEnabled) " + " else "")
                showThis = fitNames(
                    text,
                    otherText,
                    width,
                    actualMaxLines,
                    true
                )
            }

            // if we are already touching maxWidth, we shouldn't bother showing names
            if (showThis.fittedCount == 0) {
                val text_body = buildSummaryText()
                // The " + " is added only when a count follows a list, meaning more than one name.
                val html_string = if (currentNames.size > 1)
                    " + " + text_body
                else
                    text_body
                setTextTitle(html_string)
                if (relayout) {
                    post(object : Runnable {
                        override fun run() {
                            requestLayout()
                            invalidate()
                        }
                    })
                }

                paint.getTextBounds(html_string, 0, html_string.length, bounds)
                return bounds.left + bounds.width()
            } else {
                // Some names were dropped, so suffix space is reserved if it wasn't already, short
                // names are refitted in the smaller space, and the rest are counted. For example,
                // 5 names, 1 other and 3 fitted give N=3 after "A, B, C".
                if (showThis.fittedCount != currentNames.size) {
                    if (othersCount == 0) {
                        otherText += joints
                    }
                    text.setLength(0)
                    text.append(if (startWithEnabled) " + " else "")

                    val lastFit = fitNames(
                        text,
                        otherText,
                        width,
                        actualMaxLines,
                        true
                    )

                    val msTotal = currentNames.size + othersCount - lastFit.fittedCount
                    text.append(" + ").append(
                        formatter.format(
                            R.string.choice_n_others,
                            "N",
                            msTotal.toString()
                        )
                    )
                } else if (othersCount > 0) {
                    // fitted all
                    text.append(" + ").append(
                        formatter.format(
                            R.string.choice_n_others,
                            "N",
                            othersCount.toString()
                        )
                    )
                }
                val finalText = text.toString()
                setTextTitle(finalText)
                if (relayout) {
                    post(object : Runnable {
                        override fun run() {
                            requestLayout()
                            invalidate()
                        }
                    })
                }

                paint.getTextBounds(finalText, 0, finalText.length, bounds)
                return bounds.left + bounds.width()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new scheduler is made on each attach, since detaching shuts the old one down.
        contactsFetcher = LayoutListener()
    }

    /**
     * Searches the names of the current contacts, throttled to 150 ms, keeping only the latest request; a search
     * whose contacts changed meanwhile is dropped, otherwise the view re-measures on the main thread.
     */
    inner class LayoutListener : ThrottledScheduler<IdentityUtil.NameFormat>(150, true) {
        @JvmField
        val outer: ThreadUserInfoView = this@ThreadUserInfoView

        override fun process(nameType: IdentityUtil.NameFormat) {
            try {
                // The list is captured before the search so that the main-thread check can tell
                // whether the participants changed meanwhile.
                val mContacts = contacts
                val account = ViewUtils.accountFromView(this@ThreadUserInfoView)
                val searchResults =
                    account.messagingHelper.searchContacts(mContacts!!, nameType, false)
                if (searchResults != null) {
                    this@ThreadUserInfoView.post {
                        // Kotlin's == compares the lists' contents, so results are applied only
                        // while the view still shows the same participants.
                        if (mContacts == contacts) {
                            names = searchResults.names
                            othersCount = searchResults.unnamedCount
                            this.handler.post(WidthRefreshTask(this))
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures are logged and swallowed, which leaves the previous text in place.
                ThrottledScheduler.LOGGER.error("Error fetching names for contacts", e)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        contactsFetcher?.also {
            // Shutting down and nulling the scheduler means setMessageContacts will skip
            // enqueueing until the view is attached again.
            it.shutdown()
            contactsFetcher = null
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // UNSPECIFIED width becomes Int.MAX_VALUE, which is why the fitting code uses long
        // arithmetic.
        if (widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.AT_MOST) widthSize =
            Int.MAX_VALUE
        if (widthSize > 0) {
            // Called mainly for its side effect, which is setting the fitted text before
            // super.onMeasure measures it with the original specs.
            if (computeTextWidth(widthSize, false) <= widthSize) {
                if (widthMode != MeasureSpec.EXACTLY) {
                    widthSize = paddingLeft + paddingRight
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setContacts(contacts: List<Contact2>?) {
        // A null list clears the participants and text and cancels any pending lookup.
        if (contacts == null) {
            this.contacts = null
            contactsFetcher?.cancel()
            setTextTitle(null)
            return
        }
        val parts = ArrayList<ChatParticipant>()
        for (contact in contacts) {
            parts.add(ChatParticipant(contact))
        }
        setMessageContacts(parts)
    }

    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        this.maxLines = maxLines
        // Setting lineMode to 1 lets computeTextWidth spread the names over these lines on the
        // next layout.
        lineMode = 1
        requestLayout()
        invalidate()
    }

    fun setMessageContacts(participants: List<ChatParticipant>?) {
        // Full name format is the default for lookups.
        setMessageContacts(participants, IdentityUtil.NameFormat.FULL)
    }

    fun setOrderingPolicy(orderingPolicy: Int) {
        if (orderingPolicy != 0 &&
            orderingPolicy != 1
        ) {
            // Only 0 (unsorted) and 1 (sorted by width) are accepted.
            throw IllegalArgumentException()
        } else {
            this.orderingPolicy = orderingPolicy
            // Recomputes with the current width; before the first layout the width is 0 and the
            // call returns early.
            computeTextWidth(width, true)
        }
    }

    fun setStartWithAndEnabled(b: Boolean) {
        // Takes effect at the next computeTextWidth; no layout is requested here.
        startWithEnabled = b
    }

    fun setTextTitle(title: CharSequence?) {
        super.setText(title)
    }

    fun setMessageContacts(
        participants: List<ChatParticipant>?,
        nameType: IdentityUtil.NameFormat
    ) {

        // Null and empty lists both clear the participants and the text.
        if (participants == null || participants.isEmpty()) {
            this.contacts = null
            setTextTitle(null)
            return
        }

        var needFetch = false
        val contactsName: MutableList<String> = ArrayList()
        // The copy keeps later changes by the caller from affecting the next comparison.
        val contactsCopy: List<ChatParticipant> = ArrayList(participants)

        // An equal list does nothing at all, so the text is not recomputed.
        val contactsChanged = contactsCopy != contacts
        contacts = contactsCopy
        if (contactsChanged) {
            for (c in contactsCopy) {
                val contactName = c.contact.name
                // Unknown users are skipped and end up in othersCount through the size difference.
                // For example, 4 participants with 1 unknown give 3 names and 1 other.
                if (resources
                        .getString(R.string.unknown_evernote_user) == contactName
                ) {
                    continue
                }
                contactsName.add(contactName)
                // One empty name sends the whole list to the lookup; the names built so far are
                // discarded and the old text stays until results arrive.
                if (TextUtils.isEmpty(contactName)) {
                    needFetch = true
                    break
                }
            }
            if (needFetch) {
                // When the view is detached, contactsFetcher is null and nothing is queued.
                contactsFetcher?.enqueue(nameType)
            } else {
                names = contactsName
                othersCount = contactsCopy.size - contactsName.size
                computeTextWidth(width, true)
            }
        }
    }

    /**
     * fittedCount is how many names were placed, and usedWidth is the running pixel total measured
     * across all the lines used.
     */
    private class LayoutResult {
        var fittedCount = 0
        var usedWidth = 0
    }

    companion object {
        protected val logger = Logger2("ThreadUserInfoView", null)
    }
}
