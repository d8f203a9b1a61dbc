/*
 * Small animation helpers: one makes views drop their animation when it ends, the other loads an
 * animation resource by id.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

object AnimationHelper {
    @JvmStatic
    fun clearOnEnd(vararg view: View?) {
        // Null entries are skipped; a view with no current animation throws, which the catch logs
        // before moving on to the next view.
        for (v in view) {
            try {
                if (v != null) {
                    // This replaces any listener already on the animation, since an Animation
                    // holds only one.
                    v.animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {}
                        override fun onAnimationEnd(animation: Animation?) {
                            v.clearAnimation()
                        }

                        override fun onAnimationRepeat(animation: Animation?) {}
                    })
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun loadAnimation(context: Context?, id: Int): Animation {
        val animation: Animation = AnimationUtils.loadAnimation(context, id)
        return animation
    }
}
