/*
 * Screen for choosing the app's theme. On creation, it shows a custom toolbar title and preselects
 * the radio button that matches the stored theme preferences. Later selections go to
 * DarkModelRadioListener. Below Android 10, the follow-system option is hidden and only dark or
 * light can be chosen.
 */
package com.obnevio.task

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.Pref
import com.obnevio.base.BaseFragment
import com.obnevio.oldEverTask.R

class DarkModelFragment : BaseFragment() {
    var mode = DEFAULT_MODE

    /**
     * 是否低于android10 系统版本
     */
    private val legacyVersionCheck by lazy {
        // Evaluated once, on first use; the running SDK level does not change while the app runs.
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    }

    companion object {
        const val DEFAULT_MODE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dark, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tb: Toolbar = requireView().findViewById(R.id.toolBar)
        setToolbar(tb)
        // Throws if setToolbar left no toolbar. The built-in title is cleared so that only the
        // toolbar_title view shows text.
        val _tb = getToolbar()!!
        _tb.setTitle("")
        val title = _tb.findViewById<TextView>(R.id.toolbar_title)
        title.text = resources.getString(R.string.dark_model_title)
        if (legacyVersionCheck) {
            //低于android10
            requireView().findViewById<RadioButton>(R.id.rb_follow_model).visibility = View.GONE
            requireView().findViewById<RadioGroup>(R.id.rg_dark)
                .check(
                    if (Pref.USE_DARK_THEME.value) R.id.rb_dark_model
                    else R.id.rb_light_model
                )
        } else {//android10及以上
            requireView().findViewById<RadioButton>(R.id.rb_follow_model).visibility = View.VISIBLE
            // Follow-system takes precedence: it is selected whenever its preference is on,
            // whatever the dark preference holds.
            requireView().findViewById<RadioGroup>(R.id.rg_dark)
                .check(
                    if (Pref.USE_FOLLOW_SYSTEM.value)
                        R.id.rb_follow_model
                    else if (Pref.USE_DARK_THEME.value) R.id.rb_dark_model
                    else R.id.rb_light_model
                )

        }
        // The listener is set after the initial check, so preselecting a button does not reach it.
        requireView().findViewById<RadioGroup>(R.id.rg_dark)
            .setOnCheckedChangeListener(DarkModelRadioListener(this))
    }
}
