/*
 * Holds helpers for a mind-map feature: service binding through the ServiceBinder override, PDF
 * export through iText, a per-note mind-map mode limited by the current account's plan, an
 * empty-note ENML template, intent building from key/value pairs, and a set of attribute-id
 * arrays. exportPdf builds a reader, stamper and document, passes them together to PdfPageRenderer
 * in a RenderContext, then closes them in a fixed order. getMindMapMode and setMindMapMode share
 * the preference key "MindMapModeKey_" plus the note guid. Both consult isOutlineAllowed, which
 * reads the globally current account rather than the account argument.
 */
package com.davemorrissey.labs.subscaleview

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import com.evernote.Evernote
import com.evernote.ServiceBinder
import com.evernote.client.Account
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument
import com.evernote.util.Global
import com.itextpdf.text.Document
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.PdfStamper
import com.obnevio.mindmap.MindMapMode2
import com.obnevio.oldEverTask.R
import app.ui.PreferenceHelper
import app.fonts.PdfPageRenderer
import app.fonts.RenderContext
import com.itextpdf.license.LicenseKey
import account3.ServicePlan
import permission.MindMapPermission
import org.jetbrains.anko.AnkoException
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable

open class MindMapUtils : ServiceBinder {

    /**
     * Delegates straight to the given Context, so the result is whatever Context.bindService
     * reports: true when the system accepted the bind request.
     */
    override fun bindService(context: Context, service: Intent, conn: ServiceConnection, flags: Int): Boolean {
        return context.bindService(service, conn, flags)
    }

    /**
     * Renders the DOM document onto the PDF read from documentFileUri and writes the result to
     * outputFile. Returns true on success, and false on a null document, null children or any
     * exception; in the exception case a partly written outputFile is removed if its stream had
     * been opened.
     */
    fun exportPdf(
        context: Context,
        documentFileUri: Uri,
        document: DaltetroMultipageDomDocument?,
        outputFile: File,
        resources: Resources,
        title: String
    ): Boolean {
        // Checked before any file is touched, so a null document leaves outputFile as it was.
        if (document == null || document.children == null) return false
        // Declared outside the try so the catch can close it and can tell whether outputFile was
        // created. If the FileOutputStream constructor itself fails, the field stays null and
        // nothing is deleted.
        var fileOutputStream: FileOutputStream? = null
        try {
            // The iText license is read from the app's assets on every call, before any file
            // exists, so a missing asset fails the export without creating outputFile.
            LicenseKey.loadLicenseFile(context.assets.open("itextkey.xml"))
            // Opened through the content resolver, so content URIs as well as file URIs can be
            // read.
            val inputStream = context.contentResolver.openInputStream(documentFileUri)
            val pdfDocument = Document()
            fileOutputStream = FileOutputStream(outputFile)
            val reader = PdfReader(inputStream, "".toByteArray())
            // The stamper is built with append set to true, so it copies the reader's original
            // bytes to fileOutputStream and adds the changes after them instead of rewriting the
            // whole file.
            val stamper = PdfStamper(reader, fileOutputStream, '1', true)
            // Opened before the renderer receives it, since an iText Document accepts content only
            // while open.
            pdfDocument.open()
            // Bundles the stamper, the reader, the open document and context.resources, so the
            // page renderer works on a single set of output objects.
            val renderContext = RenderContext(
                stamper,
                reader,
                pdfDocument,
                context.resources
            )
            val pdfRenderer = PdfPageRenderer(renderContext)
            // Rendering gets the separately passed resources, which need not be the
            // context.resources held in renderContext.
            pdfRenderer.exportDocument(document, resources, context, documentFileUri, title)
            // Close order matters. The document closes first, then the stamper, which finishes
            // writing the PDF into fileOutputStream, and only then the stream itself; closing the
            // stream earlier would cut off the stamper's output.
            pdfDocument.close()
            stamper.close()
            // If an exception is thrown earlier, the input stream is not closed here. The catch
            // closes the output stream and deletes the partially written outputFile.
            fileOutputStream.close()
        } catch (e: Exception) {
            // Logged under the tag CreatePdfTask with the full stack trace.
            Log.e("CreatePdfTask", e.toString(), e)
            if (fileOutputStream != null) {
                try {
                    // A failure while closing is swallowed so the delete below still runs.
                    fileOutputStream.close()
                } catch (ignored: Exception) {
                }
                outputFile.delete()
            }
            return false
        }
        return true
    }

    companion object {
        /**
         * Returns MIND when account is null or outline is not allowed. Otherwise it returns the
         * stored value for the note, or OUTLINE when noteGuid is null or nothing is stored. For
         * example, a stored 0 gives MIND, a stored 2 gives OUTLINE, and a missing entry reads as
         * -1 and gives OUTLINE.
         */
        @JvmStatic
        fun getMindMapMode(context: Context, account: Account?, noteGuid: String?): MindMapMode2 {
            return if (account != null) {
                if (noteGuid != null && isOutlineAllowed()) {
                    // The key is the prefix joined to the guid, so guid abc reads
                    // MindMapModeKey_abc; -1 is the default that marks a missing entry.
                    val mode = PreferenceHelper.getInt(context, "MindMapModeKey_$noteGuid", -1)
                    if (mode == -1) {
                        return if (isOutlineAllowed()) MindMapMode2.OUTLINE else MindMapMode2.MIND
                    }
                    // Any stored value other than 0 maps to OUTLINE, so only 0 reads back as MIND.
                    return if (mode != 0) MindMapMode2.OUTLINE else MindMapMode2.MIND
                } else if (isOutlineAllowed()) {
                    MindMapMode2.OUTLINE
                } else {
                    MindMapMode2.MIND
                }
            } else {
                MindMapMode2.MIND
            }
        }

        /**
         * Stores mode.value for the note under the same key that getMindMapMode reads. It does
         * nothing without an account or guid, and it ignores a request for OUTLINE when the
         * current plan lacks it, leaving any earlier stored value in place.
         */
        @JvmStatic
        fun setMindMapMode(context: Context, account: Account?, noteGuid: String?, mode: MindMapMode2): Unit {
            if (account == null || noteGuid == null) return
            if (!isOutlineAllowed() && mode == MindMapMode2.OUTLINE) return
            PreferenceHelper.putInt(context, "MindMapModeKey_$noteGuid", mode.value)
        }

        /**
         * Returns ENML markup for a new mind map: an en-note whose hidden center element carries a
         * JSON root node with id 1 and the localized untitled name.
         */
        @JvmStatic
        fun buildEmptyMindMapNote(): String {
            // The name is read from the global app context's resources at call time, so it follows
            // the locale that is active when this runs.
            val rootNodeJson = """
        {"id":"1","name":"${Evernote.getAppContext().getString(R.string.untitled_mindmap)}"}
    """.trimIndent()
            // trimIndent drops the blank first and last lines and strips the smallest shared
            // indent. The XML declaration is the least indented line, so it starts at column 0,
            // while the center line keeps three extra spaces.
            return """
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>$rootNodeJson</center>
             </en-note>
            """.trimIndent()
        }

        /**
         * Builds a permission bit set from the globally current account's service plan and tests
         * whether every bit of PERMISSION_OUTLINE is in it; the accounts passed to the mode
         * methods play no part here.
         */
        @JvmStatic
        fun isOutlineAllowed(): Boolean {
            var permissionBit = 0
            val permission = MindMapPermission.PERMISSION_OUTLINE
            // Plans are compared by identity with ===, so a match requires the very object held by
            // the ServicePlan constant.
            val accountType = Global.accountManager().account.accountType
            // Only PRO accounts get the outline permission
            if (accountType === ServicePlan.PRO) permissionBit =
                MindMapPermission.PERMISSION_OUTLINE.getValue() or permissionBit
            // PREMIUM and PRO both gain the export-image and notebook-dir bits; these change the
            // result only if their values share bits with PERMISSION_OUTLINE.
            if (accountType === ServicePlan.PREMIUM || accountType === ServicePlan.PRO)
                permissionBit =
                    permissionBit or (MindMapPermission.PERMISSION_EXPORT_IMG.getValue() or MindMapPermission.PERMISSION_NOTEBOOK_DIR.getValue())
            // Masking and then comparing against the full value requires every outline bit. A
            // PREMIUM account holds only the other two bits, so it gets false.
            return (permissionBit and permission.getValue()) == permission.getValue()
        }

        /**
         * Exposed as a plain static field, so Java code reads it directly and any caller can
         * reassign it.
         */
        @JvmField
        var PUBLIC_KEY: String =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB"

        @JvmField
        var initialized: Boolean = false

        /**
         * Creates an explicit intent for cls and copies each pair in as an extra. Pairs are
         * applied in argument order, so a repeated key keeps the value of its last pair, and an
         * unsupported value type throws AnkoException.
         */
        @JvmStatic
        fun createIntentWithExtras(context: Context, cls: Class<*>?, vararg extras: Pair<String, Any?>): Intent {
            val intent = Intent(context, cls)
            if (extras.isNotEmpty()) {
                for (extra in extras) {
                    // A first value that is not a String throws. A
                    // null second value is stored as a null Serializable extra under that key.
                    if (extra.second == null) {
                        intent.putExtra(extra.first as String, null as Serializable?)
                    } else if (extra.second is Int) {
                        intent.putExtra(extra.first as String, extra.second as Int)
                    } else if (extra.second is Long) {
                        intent.putExtra(extra.first as String, extra.second as Long)
                    } else if (extra.second is CharSequence) {
                        intent.putExtra(extra.first as String, extra.second as CharSequence)
                    } else if (extra.second is String) {
                        intent.putExtra(extra.first as String, extra.second as String)
                    } else if (extra.second is Float) {
                        intent.putExtra(extra.first as String, extra.second as Float)
                    } else if (extra.second is Double) {
                        intent.putExtra(extra.first as String, extra.second as Double)
                    } else if (extra.second is Char) {
                        intent.putExtra(extra.first as String, extra.second as Char)
                    } else if (extra.second is Short) {
                        intent.putExtra(extra.first as String, extra.second as Short)
                    } else if (extra.second is Boolean) {
                        intent.putExtra(extra.first as String, extra.second as Boolean)
                    } else if (extra.second is Serializable) {
                        // Boxed numbers, chars and booleans are caught by the branches above, so
                        // this branch receives the other Serializable values.
                        intent.putExtra(extra.first as String, extra.second as Serializable)
                    } else if (extra.second is Bundle) {
                        intent.putExtra(extra.first as String, extra.second as Bundle)
                    } else if (extra.second is Parcelable) {
                        intent.putExtra(extra.first as String, extra.second as Parcelable)
                    } else if (extra.second is Array<*>) {
                        val array = extra.second as Array<*>
                        when {
                            array.isArrayOf<CharSequence>() -> {
                                intent.putExtra(
                                    extra.first as String,
                                    extra.second as Serializable
                                )
                            }
                            array.isArrayOf<String>() -> {
                                intent.putExtra(
                                    extra.first as String,
                                    extra.second as Serializable
                                )
                            }
                            array.isArrayOf<Parcelable>() -> {
                                intent.putExtra(
                                    extra.first as String,
                                    extra.second as Serializable
                                )
                            }
                            else -> throw AnkoException("Intent extra " + extra.first + " has wrong type " + array.javaClass.name)
                        }
                    } else if (extra.second is IntArray) {
                        intent.putExtra(extra.first as String, extra.second as IntArray)
                    } else if (extra.second is LongArray) {
                        intent.putExtra(extra.first as String, extra.second as LongArray)
                    } else if (extra.second is FloatArray) {
                        intent.putExtra(extra.first as String, extra.second as FloatArray)
                    } else if (extra.second is DoubleArray) {
                        intent.putExtra(extra.first as String, extra.second as DoubleArray)
                    } else if (extra.second is CharArray) {
                        intent.putExtra(extra.first as String, extra.second as CharArray)
                    } else if (extra.second is ShortArray) {
                        intent.putExtra(extra.first as String, extra.second as ShortArray)
                    } else if (extra.second is BooleanArray) {
                        intent.putExtra(extra.first as String, extra.second as BooleanArray)
                    } else {
                        // The message names the key and the value's runtime class; a null value
                        // never gets here because it is handled first.
                        throw AnkoException("Intent extra " + extra.first + " has wrong type " + extra.second!!.javaClass.name)
                    }
                }
            }
            // Returned even when no pairs were given, as a bare explicit intent for cls.
            return intent
        }

        /**
         * Each array lists attribute ids in a fixed order, and an id's position is the index used
         * to read it from a TypedArray obtained with that array. Here index 3 reads src and index
         * 5 reads zoomEnabled, so inserting or reordering entries shifts every later index for
         * callers.
         */
        @JvmField
        val SUBSCALE_IMAGE_VIEW_ATTRS: IntArray = intArrayOf(
            R.attr.assetName,
            R.attr.panEnabled,
            R.attr.quickScaleEnabled,
            R.attr.src,
            R.attr.tileBackgroundColor,
            R.attr.zoomEnabled
        )

        /**
         * val fixes only the reference; the ints inside stay writable, so a caller that changes an
         * entry changes it for every other user of the array.
         */
        @JvmField
        val ACCOUNT_VIEW_ATTRS: IntArray = intArrayOf(
            R.attr.account_avatar,
            R.attr.account_checked,
            R.attr.account_email,
            R.attr.account_is_business,
            R.attr.account_name
        )

        @JvmField
        val PERCENT_LAYOUT_ATTRS: IntArray = intArrayOf(
            R.attr.heightSpace,
            R.attr.widthPercent
        )

        /**
         * Platform ids from android.R.attr sit beside app ids: index 0, columnWidth, is a
         * framework attribute and index 1, maxColumns, is an app one.
         */
        @JvmField
        val GRID_VIEW_ATTRS: IntArray = intArrayOf(
            android.R.attr.columnWidth,
            R.attr.maxColumns
        )

        /**
         * maxHeight and maxWidth also appear in other arrays here, each time at that array's own
         * index: 1 and 2 here, but 0 and 1 in SPLIT_HINT_ATTRS.
         */
        @JvmField
        val EDITABLE_SIZE_ATTRS: IntArray = intArrayOf(
            R.attr.editable,
            R.attr.maxHeight,
            R.attr.maxWidth
        )

        @JvmField
        val CIRCLE_IMAGE_ATTRS: IntArray = intArrayOf(
            R.attr.civ_border_color,
            R.attr.civ_border_overlay,
            R.attr.civ_border_width,
            R.attr.civ_circle_background_color
        )

        /**
         * Index 0, orientation, and index 1, background, are framework attributes; the app ones
         * run from centered at index 2 to strokeWidth at index 8.
         */
        @JvmField
        val PAGE_INDICATOR_ATTRS: IntArray = intArrayOf(
            android.R.attr.orientation,
            android.R.attr.background,
            R.attr.centered,
            R.attr.fillColor,
            R.attr.pageColor,
            R.attr.radius,
            R.attr.snap,
            R.attr.strokeColor,
            R.attr.strokeWidth
        )

        /**
         * Eighteen ids, from click_remove_id at index 0 to use_default_controller at index 17.
         */
        @JvmField
        val DRAG_SORT_LIST_ATTRS: IntArray = intArrayOf(
            R.attr.click_remove_id,
            R.attr.collapsed_height,
            R.attr.drag_enabled,
            R.attr.drag_handle_id,
            R.attr.drag_scroll_start,
            R.attr.drag_start_mode,
            R.attr.drop_animation_duration,
            R.attr.fling_handle_id,
            R.attr.float_alpha,
            R.attr.float_background_color,
            R.attr.max_drag_scroll_speed,
            R.attr.remove_animation_duration,
            R.attr.remove_enabled,
            R.attr.remove_mode,
            R.attr.slide_shuffle_speed,
            R.attr.sort_enabled,
            R.attr.track_drag_sort,
            R.attr.use_default_controller
        )

        @JvmField
        val BANNER_ATTRS: IntArray = intArrayOf(
            R.attr.actionStr,
            R.attr.bannerType,
            R.attr.customLayoutId,
            R.attr.descriptionStr,
            R.attr.descriptionStyle,
            R.attr.dismissableImage,
            R.attr.hideAction,
            R.attr.hideDescription,
            R.attr.hideTitle,
            R.attr.image,
            R.attr.imagePlacement,
            R.attr.leftButtonText,
            R.attr.rightButtonText,
            R.attr.textPlacement,
            R.attr.titleStr,
            R.attr.titleStyle
        )

        @JvmField
        val PASSWORD_ATTRS: IntArray = intArrayOf(
            R.attr.passwordHideShow,
            R.attr.passwordRevealTint
        )

        @JvmField
        val TEMPLATE_ATTRS: IntArray = intArrayOf(
            R.attr.item_template,
            R.attr.items_count
        )

        @JvmField
        val COMPOUND_DRAWABLE_ATTRS: IntArray = intArrayOf(
            R.attr.bottomDrawable,
            R.attr.maxWidth,
            R.attr.topDrawable
        )

        @JvmField
        val RANGE_ATTRS: IntArray = intArrayOf(
            R.attr.max,
            R.attr.min,
            R.attr.titleRes
        )

        /**
         * All framework ids: index 0 textSize, 1 textStyle, 2 textColor, 3 textColorLink.
         */
        @JvmField
        val TEXT_APPEARANCE_ATTRS: IntArray = intArrayOf(
            android.R.attr.textSize,
            android.R.attr.textStyle,
            android.R.attr.textColor,
            android.R.attr.textColorLink
        )

        @JvmField
        val FLOAT_LABEL_ATTRS: IntArray = intArrayOf(
            R.attr.floatLabelSidePadding,
            R.attr.floatLabelTextAppearance
        )

        @JvmField
        val FLOW_LAYOUT_ATTRS: IntArray = intArrayOf(
            R.attr.itemSpacing,
            R.attr.lineSpacing
        )

        @JvmField
        val GRADIENT_ATTRS: IntArray = intArrayOf(
            R.attr.angle,
            R.attr.endColor,
            R.attr.startColor
        )

        @JvmField
        val CONTINGENCY_ATTRS: IntArray = intArrayOf(
            R.attr.contingencyAction,
            R.attr.optionalChildId
        )

        @JvmField
        val CALENDAR_VIEW_ATTRS: IntArray = intArrayOf(
            R.attr.mcv_arrowColor,
            R.attr.mcv_dateTextAppearance,
            R.attr.mcv_firstDayOfWeek,
            R.attr.mcv_headerTextAppearance,
            R.attr.mcv_leftArrowMask,
            R.attr.mcv_monthLabels,
            R.attr.mcv_rightArrowMask,
            R.attr.mcv_selectionColor,
            R.attr.mcv_showOtherDates,
            R.attr.mcv_tileSize,
            R.attr.mcv_weekDayLabels,
            R.attr.mcv_weekDayTextAppearance
        )

        @JvmField
        val PROGRESS_SPINNER_ATTRS: IntArray = intArrayOf(
            R.attr.mps_background_color,
            R.attr.mps_foreground_color,
            R.attr.mps_strokeWidth
        )

        @JvmField
        val NUMBER_PICKER_ATTRS: IntArray = intArrayOf(
            R.attr.mtpv_numbersBackgroundColor,
            R.attr.mtpv_numbersSelectorColor,
            R.attr.mtpv_numbersTextColor
        )

        /**
         * relativePadToBound is shared with RELATIVE_LAYOUT_ATTRS, at index 1 here and index 2
         * there.
         */
        @JvmField
        val BOUND_RELATIVE_LAYOUT_ATTRS: IntArray = intArrayOf(
            R.attr.maxRelativeLayoutHeight,
            R.attr.relativePadToBound
        )

        @JvmField
        val BOUND_FRAME_LAYOUT_ATTRS: IntArray = intArrayOf(
            R.attr.frameLandscapeOnly,
            R.attr.framePadToBound,
            R.attr.frameTabletOnly,
            R.attr.maxFrameLayoutWidth
        )

        @JvmField
        val BOUND_LINEAR_LAYOUT_ATTRS: IntArray = intArrayOf(
            R.attr.linearLandscapeOnly,
            R.attr.linearPadToBound,
            R.attr.maxLinearLayoutEnforceHeightInTabletOnly,
            R.attr.maxLinearLayoutEnforceWidthInTabletOnly,
            R.attr.maxLinearLayoutHeight,
            R.attr.maxLinearLayoutWidth,
            R.attr.maxLinearLayoutWidthLandscape,
            R.attr.maxLinearLayoutWidthPortrait
        )

        @JvmField
        val RELATIVE_LAYOUT_ATTRS: IntArray = intArrayOf(
            R.attr.maxRelativeLayoutWidth,
            R.attr.relativeLandscapeOnly,
            R.attr.relativePadToBound
        )

        @JvmField
        val SWIPEABLE_ATTRS: IntArray = intArrayOf(
            R.attr.enforceHeightInPortraitOnly,
            R.attr.maxHeight,
            R.attr.swipeable
        )

        /**
         * Twenty ids, the longest list here, running from pstsDisableText at index 0 to
         * pstsUnderlineHeight at index 19.
         */
        @JvmField
        val PAGER_TAB_STRIP_ATTRS: IntArray = intArrayOf(
            R.attr.pstsDisableText,
            R.attr.pstsDividerColor,
            R.attr.pstsDividerPadding,
            R.attr.pstsDrawDivider,
            R.attr.pstsIndicatorColor,
            R.attr.pstsIndicatorHeight,
            R.attr.pstsIndicatorWidth,
            R.attr.pstsIndicatorWrap,
            R.attr.pstsMaxWidth,
            R.attr.pstsScrollOffset,
            R.attr.pstsShouldExpand,
            R.attr.pstsTabBackground,
            R.attr.pstsTabPaddingLeftRight,
            R.attr.pstsTextAllCaps,
            R.attr.pstsTextColor,
            R.attr.pstsTextSelectedStyle,
            R.attr.pstsTextSize,
            R.attr.pstsTextUnselectedStyle,
            R.attr.pstsUnderlineColor,
            R.attr.pstsUnderlineHeight
        )

        @JvmField
        val CAPTCHA_ATTRS: IntArray = intArrayOf(
            R.attr.captchaBorderColor,
            R.attr.captchaBorderRadius,
            R.attr.captchaBorderWidth,
            R.attr.captchaColor,
            R.attr.captchaLength,
            R.attr.captchaRadius,
            R.attr.captchaTextSize,
            R.attr.captchaViewPadding,
            R.attr.captchaViewSize,
            R.attr.captchaWidth
        )

        /**
         * A single attribute still needs the array form, and its value is read at index 0.
         */
        @JvmField
        val HIDE_UNSHARE_ATTRS: IntArray = intArrayOf(R.attr.hideUnshare)

        @JvmField
        val LEVEL_TEXT_ATTRS: IntArray = intArrayOf(
            R.attr.boldOnSelect,
            R.attr.showCurrentLevel,
            R.attr.useColorTheme
        )

        @JvmField
        val ANIMATED_ICON_ATTRS: IntArray = intArrayOf(
            R.attr.animateOnTap,
            R.attr.endBackground,
            R.attr.ffbicon,
            R.attr.iconColor,
            R.attr.startBackground,
            R.attr.text,
            R.attr.textCenter,
            R.attr.textColor
        )

        @JvmField
        val ICON_BADGE_ATTRS: IntArray = intArrayOf(
            R.attr.icon_bg,
            R.attr.icon_size,
            R.attr.icon_text,
            R.attr.icon_text_color,
            R.attr.rbv_icon,
            R.attr.selector
        )

        @JvmField
        val RECIPIENT_FIELD_ATTRS: IntArray = intArrayOf(
            R.attr.recipientFieldTheme,
            R.attr.showRecentGroupChats,
            R.attr.willProvideThreadList
        )

        @JvmField
        val ANIMATED_FRAMES_ATTRS: IntArray = intArrayOf(
            R.attr.frameDuration,
            R.attr.framesCount,
            R.attr.pivotX,
            R.attr.pivotY
        )

        /**
         * cornerRadius also sits at index 1 of SVG_ATTRS; both arrays hold the same attribute id.
         */
        @JvmField
        val CORNER_ATTRS: IntArray = intArrayOf(R.attr.cornerRadius)

        /**
         * scaleType at index 0 is the framework attribute; border_color through oval fill indexes
         * 1 to 5.
         */
        @JvmField
        val BORDERED_IMAGE_ATTRS: IntArray = intArrayOf(
            android.R.attr.scaleType,
            R.attr.border_color,
            R.attr.border_width,
            R.attr.corner_radius,
            R.attr.mutate_background,
            R.attr.oval
        )

        @JvmField
        val SPEED_ATTRS: IntArray = intArrayOf(
            R.attr.speed,
            R.attr.targetHeight
        )

        /**
         * Fifteen ids: spbStyle at index 0 comes before the spb_ entries, which run from index 1
         * to 14.
         */
        @JvmField
        val SEGMENTED_PROGRESS_BAR_ATTRS: IntArray = intArrayOf(
            R.attr.spbStyle,
            R.attr.spb_background,
            R.attr.spb_color,
            R.attr.spb_colors,
            R.attr.spb_generate_background_with_colors,
            R.attr.spb_interpolator,
            R.attr.spb_mirror_mode,
            R.attr.spb_progressiveStart_activated,
            R.attr.spb_progressiveStart_speed,
            R.attr.spb_progressiveStop_speed,
            R.attr.spb_reversed,
            R.attr.spb_sections_count,
            R.attr.spb_speed,
            R.attr.spb_stroke_separator_length,
            R.attr.spb_stroke_width
        )

        @JvmField
        val SPLIT_HINT_ATTRS: IntArray = intArrayOf(
            R.attr.maxHeight,
            R.attr.maxWidth,
            R.attr.splitHintFontEnd,
            R.attr.splitHintFontStart
        )

        @JvmField
        val SVG_ATTRS: IntArray = intArrayOf(
            R.attr.adjustHeight,
            R.attr.cornerRadius,
            R.attr.rawSvgResId,
            R.attr.roundBottomCorners,
            R.attr.roundTopCorners
        )

        @JvmField
        val FAR_LEFT_MARGIN_ATTRS: IntArray = intArrayOf(R.attr.removeFarLeftMargin)

        @JvmField
        val ROW_ATTRS: IntArray = intArrayOf(R.attr.maxRowCount)

        /**
         * Eight weight bounds grouped by orientation: the land entries take indexes 0 to 3 and the
         * port entries 4 to 7, each group in the order height max, height min, width max, width
         * min.
         */
        @JvmField
        val WEIGHT_ATTRS: IntArray = intArrayOf(
            R.attr.landHeightWeightMax,
            R.attr.landHeightWeightMin,
            R.attr.landWidthWeightMax,
            R.attr.landWidthWeightMin,
            R.attr.portHeightWeightMax,
            R.attr.portHeightWeightMin,
            R.attr.portWidthWeightMax,
            R.attr.portWidthWeightMin
        )

        /**
         * alignRowBottom at index 0, horizontalSpacing at 1 and verticalSpacing at 2.
         */
        @JvmField
        val ROW_LAYOUT_ATTRS: IntArray = intArrayOf(
            R.attr.alignRowBottom,
            R.attr.horizontalSpacing,
            R.attr.verticalSpacing
        )
    }

}
