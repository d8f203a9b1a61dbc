/*
 * Runs the create-space form: onViewCreated binds and configures the views, intents() turns title
 * edits and create clicks into presenter intents, and onStart renders presenter state until
 * onStop. Description and add-to-directory events are mapped but then dropped by always-false
 * filters, and their views are hidden. A state with an error shows a toast and closes. A state
 * with a created workspace returns its guid and name as the activity result. Any other state only
 * toggles the create button. intents() reads lateinit view fields, so it works only after
 * onViewCreated has assigned them.
 */
package com.evernote.ui.workspace.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import androidx.constraintlayout.widget.Group
import com.evernote.Evernote
import com.evernote.ui.NewlineReplacingWatcher
import com.evernote.ui.ObservableFragment
import com.evernote.util.Global
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.obnevio.oldEverTask.R
import createworkspace.CreateWorkspaceIntent
import createworkspace.CreateWorkspacePresenter
import createworkspace.CreateWorkspaceState
import createworkspace.CreateWorkspaceView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import io.reactivex.internal.functions.Functions
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import app.rx.replayLatest
import io.reactivex.android.schedulers.AndroidSchedulers
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView

class CreateWorkspaceFragment :
    ObservableFragment<CreateWorkspaceState, CreateWorkspaceIntent, CreateWorkspacePresenter, CreateWorkspaceView>(),
    CreateWorkspaceView {

    private lateinit var createButton: View
    private lateinit var titleView: EditText
    private lateinit var descriptionView: EditText
    private lateinit var addToSpaceDirectoryView: CompoundButton

    private lateinit var whatAreSpacesForGroup: Group
    private lateinit var whatAreSpacesForDesc: View
    private lateinit var whatAreSpacesForArrow: View

    /**
     * Current expand state of the "what are spaces for" section. Clicks flip it, and onViewCreated
     * resets it to false each time the view is created, so it does not survive recreation.
     */
    private var whatAreSpacesExpanded = false
    /**
     * Created fresh in every onStart and disposed in onStop, because a disposed
     * CompositeDisposable disposes anything added to it later.
     */
    private lateinit var startDisposable: CompositeDisposable

    /**
     * Resolved through the application context, so it does not need the fragment to be attached
     * when the activity reads it during onCreate.
     */
    override val toolbarTitle: String?
        get() = Evernote.getAppContext().getString(R.string.create_space)

    override fun getFragmentName() = "CreateWorkspaceFragment"

    override fun getDialogId() = 5625

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_create_workspace, container, false)
    }

    /**
     * The presenter gets the current account's workspace DAO and the global tracker.
     */
    override fun createPresenter(): CreateWorkspacePresenter {
        val repository = account.workspaceDao()
        val tracker = Global.tracker()
        return CreateWorkspacePresenter(repository, tracker)
    }

    override fun intents(): Observable<CreateWorkspaceIntent> {
        // RxTextView.textChanges emits the current text on subscription, so the presenter sees the
        // initial title (for example "") before any typing.
        val titleChangedIntent = RxTextView.textChanges(titleView)
            .map(TitleTextMapper)
            .ofType(CreateWorkspaceIntent::class.java)
        // Each description change becomes an intent, but DescriptionEmptyFilter rejects every one,
        // so none reaches the presenter.
        val descriptionChangedIntent = RxTextView.textChanges(descriptionView)
            .map(DescriptionTextMapper)
            .ofType(CreateWorkspaceIntent::class.java)
            .filter(DescriptionEmptyFilter)
        // checkedChanges also emits the switch's initial state, but ToggleIgnoreFilter drops that
        // emission and every later one.
        val toggleAddToDirectoryIntent = RxCompoundButton.checkedChanges(addToSpaceDirectoryView)
            .map(ToggleIntentMapper)
            .ofType(CreateWorkspaceIntent::class.java)
            .filter(ToggleIgnoreFilter)
        // Every click becomes the single CreateClicked object; the click payload is ignored.
        val createClickedIntent = RxView.clicks(createButton)
            .map(CreateClickMapper)
            .ofType(CreateWorkspaceIntent::class.java)

        // Intents from all four sources reach the presenter in the order they occur.
        return Observable.merge(
            titleChangedIntent,
            descriptionChangedIntent,
            toggleAddToDirectoryIntent,
            createClickedIntent
        )
    }
    
    override fun onStart() {
        super.onStart()

        startDisposable = CompositeDisposable()

        // State is observed on the main thread because every branch touches views. Stream errors
        // go to RxJava's missing-error handler, and completion and subscription use no-op
        // callbacks.
        val subscribe = presenter.state()
            .observeOn(AndroidSchedulers.mainThread())
            .replayLatest()
            .subscribe(
                { state ->
                    when {
                        // Error is checked first, so a state that carries both an error and a
                        // created workspace closes with a toast instead of returning a result.
                        state.error() != null -> {
                            ToastUtils.showShortResource(R.string.unknown_error)
                            finishActivity()
                        }
                        state.createdWorkspace() != null -> {
                            // The caller reads the new workspace from these two extras when it
                            // receives RESULT_OK.
                            val resultData = Intent()
                                .putExtra("EXTRA_CREATED_WORKSPACE_GUID", state.createdWorkspace().guid)
                                .putExtra("EXTRA_CREATED_WORKSPACE_NAME", state.createdWorkspace().name)
                            setResultData(Activity.RESULT_OK, resultData)
                            finishActivity()
                        }
                        else -> createButton.isEnabled = state.isCreateEnabled()
                    }
                },
                Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )

        startDisposable.add(subscribe)
    }

    override fun onStop() {
        // Stops rendering while the fragment is stopped. The next onStart subscribes again with a
        // new container.
        startDisposable.dispose()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The create button is looked up in the activity's views, not in the fragment's view.
        createButton = mActivity.findViewById<View>(R.id.action_create)
        titleView = view.findViewById(R.id.title)
        descriptionView = view.findViewById(R.id.description)
        addToSpaceDirectoryView = view.findViewById(R.id.add_to_space_directory_switch)

        whatAreSpacesForGroup = view.findViewById(R.id.what_are_spaces_for_group)
        whatAreSpacesForDesc = view.findViewById(R.id.what_are_spaces_for_desc)
        whatAreSpacesForArrow = view.findViewById(R.id.what_are_spaces_for_arrow)

        // Hidden because add-to-directory intents are never forwarded.
        view.findViewById<View>(R.id.add_to_space_group).visibility = View.GONE

        // Hidden because description intents are never forwarded.
        view.findViewById<View>(R.id.description_container).visibility = View.GONE

        titleView.imeOptions = EditorInfo.IME_ACTION_DONE
        // Title input is capped at 100 characters and description input at 300.
        titleView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        descriptionView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(300))
        titleView.addTextChangedListener(NewlineReplacingWatcher())

        // Every view referenced by the Group gets the same listener, so tapping any part of the
        // header toggles the section.
        val clickListener = View.OnClickListener { toggleWhatAreSpaces(!whatAreSpacesExpanded, animate = true) }
        whatAreSpacesForGroup.referencedIds.forEach {
            view.findViewById<View>(it).setOnClickListener(clickListener)
        }

        // The keyboard opens after 100 ms, and only on first creation, not after a state restore.
        if (savedInstanceState == null) {
            KeyboardUtils.showKeyboardDelayed(titleView, 100)
        }
        // The section starts collapsed, with zero duration, so it appears without animation.
        toggleWhatAreSpaces(false, animate = false)

        if (savedInstanceState == null) {
            val titleContainer = view.findViewById<TextInputLayout>(R.id.title_container)
            // The hint animation is turned off for the first layout pass. The posted Runnable
            // turns it back on once the queued message runs, which skips the hint animating on
            // open.
            titleContainer.isHintAnimationEnabled = false
            mHandler.post(TitleHintAnimator(titleContainer))
        }
    }

    private class TitleHintAnimator(private val layout: TextInputLayout) : Runnable {
        override fun run() {
            layout.isHintAnimationEnabled = true
        }
    }

    override fun releaseViews() {
    }

    /**
     * Running animations are cancelled first, so rapid taps don't stack. A cancelled collapse also
     * skips its end action, so expanding mid-fade does not leave the description GONE. With
     * animate = true the duration is 180 ms; with animate = false it is 0 and the change is
     * immediate. Expanding sets VISIBLE before fading to alpha 1 and rotates the arrow to 90°.
     * Collapsing fades to 0, sets GONE only when the fade ends, and rotates the arrow back to 0°.
     */
    private fun toggleWhatAreSpaces(expanded: Boolean, animate: Boolean) {
        val duration = if (animate) 180L else 0L
        whatAreSpacesForDesc.animate().cancel()
        whatAreSpacesForArrow.animate().cancel()
        if (expanded) {
            whatAreSpacesForDesc.visibility = View.VISIBLE
            whatAreSpacesForDesc.animate().alpha(1f).setDuration(duration).start()
            whatAreSpacesForArrow.animate()
                .rotation(90f)
                .setDuration(duration)
                .start()
        } else {
            whatAreSpacesForDesc.animate().alpha(0f).setDuration(duration).withEndAction {
                whatAreSpacesForDesc.visibility = View.GONE
            }.start()
            whatAreSpacesForArrow.animate()
                .rotation(0f)
                .setDuration(duration)
                .start()
        }
        // The click listener reads this value to choose the next direction.
        whatAreSpacesExpanded = expanded
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private object TitleTextMapper : Function<CharSequence, CreateWorkspaceIntent>
    {
        override fun apply(value: CharSequence): CreateWorkspaceIntent
        {
            return CreateWorkspaceIntent.TitleChanged(value.toString())
        }
    }

    private object DescriptionTextMapper : Function<CharSequence, CreateWorkspaceIntent>
    {
        override fun apply(value: CharSequence): CreateWorkspaceIntent
        {
            return CreateWorkspaceIntent.DescriptionChanged(value.toString())
        }
    }

    // Description changes are never passed on.
    private object DescriptionEmptyFilter : Predicate<CreateWorkspaceIntent>
    {
        override fun test(value: CreateWorkspaceIntent): Boolean
        {
            return false
        }
    }

    /**
     * Wraps the switch state in ToggleAddToDirectory.
     */
    private object ToggleIntentMapper : Function<Boolean, CreateWorkspaceIntent>
    {
        override fun apply(value: Boolean): CreateWorkspaceIntent {
            return CreateWorkspaceIntent.ToggleAddToDirectory(value)
        }

    }

    // Add-to-directory toggles are never passed on.
    private object ToggleIgnoreFilter : Predicate<CreateWorkspaceIntent>
    {
        override fun test(value: CreateWorkspaceIntent): Boolean
        {
            return false
        }
    }

    private object CreateClickMapper : Function<Any, CreateWorkspaceIntent>
    {
        override fun apply(value: Any): CreateWorkspaceIntent {
            return CreateWorkspaceIntent.CreateClicked
        }
    }
}
