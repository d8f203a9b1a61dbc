/*
 * Shows a dialog telling the user that a mind map feature needs a higher account tier, and opens
 * the tier carousel when they choose to upgrade. showPayWall puts the pay wall type and note id
 * into the fragment arguments, and onCreate reads them back. onViewCreated then fills the banner,
 * title and description from the enum entry, wires both buttons and reports the show event. The
 * upgrade path reports a click, picks a target tier, starts the carousel and dismisses the dialog.
 */
package com.obnevio.mindmap.paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.account.ServiceLevel
import account3.ServicePlan
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.Global
import com.obnevio.mindmap.analytics.AnalyticsParams
import com.obnevio.oldEverTask.R
import membership.TierNames
import org.jetbrains.anko.sdk27.coroutines.onClick
import tracking.event.CustomDimension

class MindMapPayWall : DialogFragment() {
    /**
     * Both fields are set in onCreate and read in onViewCreated and the tracking methods, so
     * reading them before onCreate throws.
     */
    private lateinit var type: PayWallType
    private lateinit var noteId: String

    companion object {
        @JvmStatic
        fun showPayWall(manager: FragmentManager, type: PayWallType, noteId: String?) {
            val dialog = MindMapPayWall()
            val args = Bundle()
            args.putSerializable("type", type)
            args.putString("noteId", noteId)
            // Arguments are attached before show, so the framework restores them if the dialog is
            // recreated.
            dialog.arguments = args

            dialog.show(manager, "")

        }
    }

    /**
     * Each entry holds the banner drawable, the title and description string resources, and the
     * offer code passed to the carousel. For NODE_OVER, the description is a format string that
     * takes a tier name and a node limit.
     */
    enum class PayWallType(val icon: Int, val title: Int, val desc: Int, val offerCode: String) {
        EXPORT_MAP(
            R.drawable.icon_mind_map_pall_wall_export_map, R.string.mindmap_paywall_upgrade,
            R.string.mindmap_paywall_export_img, "mind_mapping_unpro_outline_exportpic_mode"
        ),
        OUTLINE_MODE(
            R.drawable.icon_mind_map_pall_wall_outline_mode,
            R.string.mindmap_paywall_upgrade, R.string.mindmap_paywall_outline_mode,
            "mind_mapping_unpro_outline_mode"
        ),
        NODE_OVER(
            R.drawable.icon_mind_map_pall_wall_node_limit,
            R.string.mindmap_paywall_node_exceeds_limit,
            R.string.mindmap_paywall_node_exceeds_limit_desc, "mindmap_node_limit_reached"
        ),
        NOTEBOOK_DIR(
            R.drawable.icon_mind_map_pall_wall_create_contents,
            R.string.mindmap_paywall_upgrade, R.string.mindmap_paywall_dir,
            "mindmap_create_mindmap_table"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the type argument is missing, the cast fails here with an exception.
        type = requireArguments().getSerializable("type") as PayWallType
        // The fragment is only reachable through showPayWall; a null noteId passed there is kept
        // as an empty string, since it is only used for tracking.
        noteId = requireArguments().getString("noteId") ?: ""
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.layout_mind_map_pay_wall, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<AppCompatImageView>(R.id.banner).setImageResource(type.icon)

        requireView().findViewById<TextView>(R.id.title).setText(type.title)

        if (type == PayWallType.NODE_OVER) {
            val serviceLevel = Global.accountManager().getAccount().accountType
            // The node limit comes from the account plan: BASIC gives 20, PREMIUM 200 and BUSINESS
            // -1, which is formatted as it stands. Any other plan throws, so this pay wall can
            // only be shown to accounts on these three plans.
            val param: Int = when (serviceLevel) {
                ServicePlan.BASIC -> 20
                ServicePlan.PREMIUM -> 200
                ServicePlan.BUSINESS -> -1
                else -> throw IllegalArgumentException()
            }

            val serviceName = TierNames.nameRes(serviceLevel)
            // The description is formatted with the tier's display name and the limit. A BASIC
            // account, for example, gets its tier name and 20.
            requireView().findViewById<TextView>(R.id.desc).text = getString(
                type.desc,
                getString(serviceName), param
            )
        } else {
            requireView().findViewById<TextView>(R.id.desc).setText(type.desc)
        }

        requireView().findViewById<Button>(R.id.upgrade).onClick {

            trackClick()

            // This picks the tier the carousel opens on. OUTLINE_MODE always opens on PRO.
            // NODE_OVER opens on PRO for a PREMIUM account and on PREMIUM for any other account.
            // EXPORT_MAP and NOTEBOOK_DIR open on PREMIUM.
            val serviceLevel = when (type) {
                PayWallType.OUTLINE_MODE -> ServiceLevel.PRO

                PayWallType.NODE_OVER -> {
                    val account = Global.accountManager().getAccount()
                    if (account.accountType == ServicePlan.PREMIUM) {
                        ServiceLevel.PRO
                    } else {
                        ServiceLevel.PREMIUM
                    }
                }

                else -> ServiceLevel.PREMIUM
            }
            val intent = NewTierCarouselActivity.createCarouselIntent(
                Global.accountManager().getAccount(),
                requireContext(),
                true,
                serviceLevel,
                type.offerCode)

            // The click is reported before the activity starts, so a failure to start the carousel
            // does not lose the event.
            startActivity(intent)

            // Dismissing this way does not throw if the fragment state was already saved while the
            // carousel was starting.
            dismissAllowingStateLoss()


        }

        requireView().findViewById<TextView>(R.id.cancel).onClick {
            dismissAllowingStateLoss()
        }
        // The show event is sent once per view creation, so a recreated dialog reports it again.
        trackShow()
    }

    // Reports that the upgrade button was clicked
    private fun trackClick() {
        // Each Triple holds category, action and label, in that order. Every current type maps to
        // a click event.
        val event = when (type) {
            PayWallType.NODE_OVER -> Triple("mindmap_editor", "click_accept_upsell", "mindmap_node_limit_reached")
            PayWallType.OUTLINE_MODE -> Triple("mindmap_outline", "click_switch_outline_show_accept", "paywall")
            PayWallType.NOTEBOOK_DIR -> Triple("mindmap_editor", "click_accept_upsell", "create_mindmap_table")
            PayWallType.EXPORT_MAP -> Triple("mindmap_editor", "click_exportpic_show_accept", "paywall")
            else -> null
        }
        if (event != null) {
            val params = AnalyticsParams()
            params.category = event.first
            params.label = event.third
            // noteId may be an empty string when showPayWall received null.
            params.addParam(CustomDimension.NOTE_ID to noteId)
            params.addParam(
                CustomDimension.USER_ID to Global.accountManager().getAccount().userId.toString()
            )
            // The category and label are read back from params, so the values sent match those set
            // above.
            Tracker2.trackEvent(params.category, event.second, params.label, params.params, null)
        }
    }

    // Reports that the pay wall was shown; the node limit pay wall is not reported
    private fun trackShow() {
        // NODE_OVER maps to null here, so no show event is sent for it.
        val event = when (type) {
            PayWallType.OUTLINE_MODE -> Triple("mindmap_outline", "click_switch_outline_show", "paywall")
            PayWallType.EXPORT_MAP -> Triple("mindmap_editor", "click_exportpic_show", "paywall")
            PayWallType.NOTEBOOK_DIR -> Triple("mindmap_editor", "show_upsell_message", "create_mindmap_table")
            else -> null
        }
        if (event != null) {
            val params = AnalyticsParams()
            params.category = event.first
            params.label = event.third
            params.addParam(CustomDimension.NOTE_ID to noteId)
            params.addParam(
                CustomDimension.USER_ID to Global.accountManager().getAccount().userId.toString()
            )
            Tracker2.trackEvent(params.category, event.second, params.label, params.params, null)
        }
    }


}
