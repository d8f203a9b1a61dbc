/*
 * Shows a form built from the injected request's elements, sends each text edit and menu tap to
 * the view model as events, and reacts to its states. Injection must run first in onCreate, since
 * the toolbar title, the menu and the lazily created view model all need the injected fields.
 * Views and subscriptions are set up in onStart and subscriptions are dropped in onStop, so they
 * follow visibility. Each state toggles the submit item, stores the latest response as the
 * activity result and may finish the activity.
 */
package com.evernote.android.ce.formdialogrequest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogTextInput
import com.evernote.util.KeyboardUtils
import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding3.widget.textChanges
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FormDialogRequestActivity : AppCompatActivity() {

    /**
     * Last allowSubmit seen; read when the menu is prepared and compared so the menu is rebuilt
     * only on a change.
     */
    private var submitEnabled = false

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    @Inject
    lateinit var request: FormDialogRequest

    @Inject
    lateinit var viewConverter: FormDialogViewConverter

    /**
     * Created on first access through the injected factory, so it must not be read before
     * inject(); because the result is cached, the lifecycle observer is registered only once.
     */
    private val viewModel: FormDialogRequestViewModel by object : ReadOnlyProperty<FragmentActivity, FormDialogRequestViewModel> {

        private var cached: FormDialogRequestViewModel? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): FormDialogRequestViewModel {
            return cached ?: ViewModelProviders.of(thisRef, factory).get(FormDialogRequestViewModel::class.java).also {
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it))
                cached = it
            }
        }
    }

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inject()
        setContentView(R.layout.ce_activity_save_as_template)

        val toolbar = findViewById<Toolbar>(R.id.ce_save_toolbar)
        toolbar.title = request.titleText
        setSupportActionBar(toolbar)
        // Navigation finishes directly, sending no event to the view model.
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun inject() {
        ComponentLocator.find(this, FormDialogRequestComponentProvider::class.java)
            .formDialogRequestComponentBuilder()
            .activity(this)
            .build()
            .inject(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ce_save_template_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Only the first item is touched; its title comes from the request and its enabled flag
        // from the latest state.
        menu.getItem(0)?.run {
            isEnabled = submitEnabled
            title = request.submitText
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item sends Dismissed, which the view model turns into a submitted, closing
        // state.
        viewModel.accept(FormDialogRequestEvent.Dismissed)
        return true
    }

    override fun onStart() {
        super.onStart()

        val formInputContainer = findViewById<LinearLayout>(R.id.form_input_container)

        // Building only into an empty container keeps elements from being added twice when the
        // activity is restarted after onStop.
        if (formInputContainer.childCount == 0) {
            buildFormElements(findViewById(R.id.form_input_container))
        }

        findViewById<LinearLayout?>(R.id.form_input_container)?.run {
            val childCount = childCount
            for (i in 0 until childCount) {
                getChildAt(i).let { child ->
                    if (i == 0) {
                        child.requestFocus()
                    }

                    if (child is FormDialogTextInput) {
                        // The view's id becomes the event id, which the view model matches against
                        // element ids; the text is reread from the field on each change, with null
                        // turned into an empty string.
                        disposables.add(child.findViewById<TextInputEditText>(R.id.text_input_edit_text).textChanges().map {
                            val id = child.id
                            val textString = child.findViewById<TextInputEditText>(R.id.text_input_edit_text).text?.toString() ?: ""
                            FormDialogRequestEvent.TextChanged(id, textString)
                        }.subscribe(viewModel))
                    }
                }
            }
        }

        disposables.add(viewModel.observeStates()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                if (submitEnabled != state.allowSubmit) {
                    // invalidateOptionsMenu leads to onPrepareOptionsMenu, which applies the new
                    // flag.
                    submitEnabled = state.allowSubmit
                    invalidateOptionsMenu()
                }

                // Each state carries a response, so the result is overwritten on every state and
                // the last one set before finish is what the caller receives.
                state.response?.let { response ->
                    setResult(Activity.RESULT_OK, Intent().apply { putExtra(EXTRA_FORM_DIALOG_RESPONSE, response) })
                }

                if (state.close) {
                    finish()
                }
            })
    }

    private fun buildFormElements(container: LinearLayout) {
        viewConverter.createViewsForRequest(
            this,
            request.formElements,
            container
        )
    }

    override fun onStop() {
        // clear rather than dispose keeps the container usable for the next onStart.
        disposables.clear()
        super.onStop()
    }

    override fun onPause() {
        KeyboardUtils.hideKeyboard(this)
        super.onPause()
    }

    companion object {
        const val EXTRA_FORM_DIALOG_REQUEST = "EXTRA_FORM_DIALOG_REQUEST"
        const val EXTRA_FORM_DIALOG_RESPONSE = "EXTRA_FORM_DIALOG_RESPONSE"
    }
}
