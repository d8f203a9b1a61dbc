package membership

import account3.ServicePlan
import com.obnevio.oldEverTask.R

/**
 * The string resource naming each service plan, as the upgrade prompts show it.
 */
object TierNames {
    @JvmStatic
    fun nameRes(plan: ServicePlan): Int = when (plan) {
        ServicePlan.BASIC -> R.string.basic
        ServicePlan.PLUS -> R.string.plus
        ServicePlan.PREMIUM -> R.string.premium
        ServicePlan.BUSINESS -> R.string.redesign_account_business
        ServicePlan.PRO -> R.string.pro
    }
}
