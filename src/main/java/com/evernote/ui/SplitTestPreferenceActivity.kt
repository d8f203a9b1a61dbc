/*
 * Builds a debug preference screen that lists experiments and their groups and lets the user
 * override or clear each experiment's group. buildPreferenceScreen first walks the experiments
 * set, then each GtmExperiment value that has a baseTest and matches the search query, and always
 * ends by installing a brand-new screen. Every change and click listener that alters an override
 * calls it again, so the screen reflects the new state. experiments is lateinit, so it must be set
 * before onCreate reaches the build. The search view in the options menu sets searchQuery and
 * rebuilds the screen; its subscriptions stay in disposables until onDestroy.
 */
package com.evernote.ui

import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.view.Menu
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import com.evernote.android.experiment.BaseExperiment
import com.evernote.android.experiment.Experiment
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.GtmExperiment
import com.evernote.ui.pinlock.LockablePreferenceActivity
import com.evernote.util.DrawableTintUtil
import com.jakewharton.rxbinding2.support.v7.widget.queryTextChangeEvents
import com.jakewharton.rxbinding2.view.clicks
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign

class SplitTestPreferenceActivity : LockablePreferenceActivity() {
    /**
     * Null until the search view first emits; it filters only the GtmExperiment section, never the
     * experiments set.
     */
    private var searchQuery: String? = null
    private val disposables = CompositeDisposable()
    /**
     * Reading this before it is assigned throws, so every build depends on it being set
     * beforehand.
     */
    lateinit var experiments: Set<Experiment<out ExperimentGroup>>

    /**
     * Builds every category from scratch and installs the result only at the end, so a listener
     * can call it again at any time to refresh the screen; nothing from the previous screen is
     * reused.
     */
    fun buildPreferenceScreen() {
        TestGroups.clearCache()
        val preferenceScreen = preferenceManager.createPreferenceScreen(this)

        for (experiment in experiments) {
            val preferenceCategory = PreferenceCategory(this)
            preferenceCategory.title = experiment.experimentName
            preferenceScreen.addPreference(preferenceCategory)
            // Only BaseExperiment entries get the group rows and the override actions; any other
            // Experiment shows just its title and an inclusion row.
            val isExperiment = experiment is BaseExperiment

            if (isExperiment) {
                experiment as BaseExperiment<ExperimentGroup>
                Preference(this).run {
                    title = "Groups = ${(experiment).groups.joinToString { it.groupName }}"
                    preferenceCategory.addPreference(this)
                }

                Preference(this).run {
                    // To show the natural group while an override is set, the current group is
                    // saved, the override is cleared, the group is read again, and the saved value
                    // is then restored. This leaves the experiment's override as it was before the
                    // screen was built.
                    val naturalGroup: ExperimentGroup = if (experiment.hasOverride()) {
                        val overrideGroup = experiment.getGroup()
                        experiment.setOverriddenGroup(null)
                        val naturalGroup = experiment.getGroup()
                        experiment.setOverriddenGroup(overrideGroup)
                        naturalGroup
                    } else {
                        experiment.getGroup()
                    }
                    title = "Natural group = $naturalGroup"
                    preferenceCategory.addPreference(this)
                }
            }

            Preference(this).run {
                // For an entry that is not a BaseExperiment, the short-circuit yields true without
                // the cast; otherwise the device counts as included when the experiment is not
                // locked.
                title = "Device is included in test = ${!isExperiment || !(experiment as BaseExperiment<ExperimentGroup>).isLocked()}"
                preferenceCategory.addPreference(this)
            }

            if (isExperiment) {
                Preference(this).run {
                    title = "Test is currently overridden = ${(experiment as BaseExperiment<ExperimentGroup>).hasOverride()}"
                    preferenceCategory.addPreference(this)
                }

                // The unset action appears only while an override exists; its click handling is
                // left to ExperimentClickListener.
                if ((experiment as BaseExperiment<ExperimentGroup>).hasOverride()) {
                    Preference(this).run {
                        title = "Overriden group = ${experiment.getGroup()}"
                        preferenceCategory.addPreference(this)
                    }

                    Preference(this).run {
                        title = "ACTION - Click here to unset overridden group"
                        onPreferenceClickListener = ExperimentClickListener(this@SplitTestPreferenceActivity, experiment)
                        preferenceCategory.addPreference(this)
                    }
                }

                // Keyed by the experiment name and persistent, so the picked value is also written
                // to the default shared preferences under that key; entries and entry values are
                // both the group names.
                ListPreference(this).run {
                    key = experiment.experimentName
                    isPersistent = true
                    title = "ACTION - Click here to override your group"
                    dialogTitle = "Pick your override group"
                    val groupValues = (experiment as BaseExperiment<ExperimentGroup>).groups.map { it.groupName }.toTypedArray()
                    entries = groupValues
                    entryValues = entries
                    // Preselects the overridden group so the dialog opens on the current choice;
                    // without an override, nothing is preselected.
                    if ((experiment as BaseExperiment<ExperimentGroup>).hasOverride()) {
                        value = experiment.getGroup().groupName
                    }
                    // Applying the choice is left to ExperimentGroupChangeListener, which receives
                    // this activity and the experiment.
                    onPreferenceChangeListener = ExperimentGroupChangeListener(this@SplitTestPreferenceActivity, experiment)
                    preferenceCategory.addPreference(this)
                }
            }
        }

        for (gtmExperiment in GtmExperiment.values()) {
            val test = gtmExperiment.baseTest

            // GtmExperiment values without a baseTest get no category at all.
            if (test != null) {
                val preferenceCategory = PreferenceCategory(this)
                val testName = test.testIdAsString
                val query = searchQuery

                // A blank or null query shows every test; otherwise a test is shown when its id
                // contains the query, ignoring case.
                if (query.isNullOrBlank() || testName.contains(query, ignoreCase = true)) {
                    preferenceCategory.title = testName
                    preferenceScreen.addPreference(preferenceCategory)

                    Preference(this).run {
                        title = "Groups = ${test.groupNames}"
                        preferenceCategory.addPreference(this)
                    }

                    // Bucket, hash and the version-code flag are shown only for tests flagged as
                    // V2.
                    if (gtmExperiment.isV2Test) {
                        Preference(this).run {
                            title = "Bucket = ${test.getTestBucket(this@SplitTestPreferenceActivity)}; " +
                                    "Hash = ${test.getTestHash(this@SplitTestPreferenceActivity)}"
                            preferenceCategory.addPreference(this)
                        }

                        Preference(this).run {
                            title = "Uses VERSION_CODE in hash = ${test.useVersionCodeInBucketCalculation()}"
                            preferenceCategory.addPreference(this)
                        }
                    }

                    Preference(this).run {
                        title = "Natural group = ${test.getEnabledTestGroup(false)}"
                        preferenceCategory.addPreference(this)
                    }

                    Preference(this).run {
                        title = "Test is currently overridden = ${test.isGroupOverridden}"
                        preferenceCategory.addPreference(this)
                    }

                    Preference(this).run {
                        title = "Device is included in test = ${test.shouldIncludeDeviceInTest()}"
                        preferenceCategory.addPreference(this)
                    }

                    if (test.isGroupOverridden) {
                        Preference(this).run {
                            title = "Override group = ${test.overrideGroup}"
                            preferenceCategory.addPreference(this)
                        }

                        Preference(this).run {
                            title = "ACTION - Click here to unset overridden group"
                            onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                                override fun onPreferenceClick(preference: Preference?): Boolean {
                                    // Clears the override, then rebuilds the screen so the
                                    // override rows disappear.
                                    test.clearGroupOverride()
                                    buildPreferenceScreen()
                                    return false
                                }
                            }
                            preferenceCategory.addPreference(this)
                        }
                    }

                    // Tests with a known list of groups get a list picker; tests with none get a
                    // free-text field instead.
                    if (test.testGroups.isNotEmpty()) {
                        ListPreference(this).run {
                            key = testName
                            isPersistent = true
                            title = "ACTION - Click here to override your group"
                            dialogTitle = "Pick your override group"
                            entries = test.groupNamesArray
                            entryValues = test.groupNamesArray
                            if (test.isGroupOverridden) {
                                value = test.overrideGroup
                            }
                            onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                                // Returning false tells the preference not to store newValue
                                // itself, so the override is kept only through setOverrideGroup
                                // and the rebuilt screen shows it.
                                override fun onPreferenceChange(pref: Preference?, newValue: Any?): Boolean {
                                    test.setOverrideGroup(newValue as String)
                                    buildPreferenceScreen()
                                    return false
                                }
                            }
                            preferenceCategory.addPreference(this)
                        }
                    } else {
                        EditTextPreference(this).run {
                            dialogTitle = "Set your override value"
                            title = "ACTION - Click here to override your group"
                            key = testName
                            isPersistent = true
                            if (test.isGroupOverridden) {
                                // EditTextPreference is given the override as its default value,
                                // not as its current text, so the field starts with the override.
                                setDefaultValue(test.overrideGroup)
                            }
                            onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                                override fun onPreferenceChange(pref: Preference?, newValue: Any?): Boolean {
                                    // The typed value is trimmed before it is stored, so " groupA
                                    // " becomes "groupA".
                                    test.setOverrideGroup((newValue as String).trim())
                                    buildPreferenceScreen()
                                    return false
                                }
                            }
                            preferenceCategory.addPreference(this)
                        }
                    }

                    Preference(this).run {
                        title = "ACTION - Clear test state data"
                        preferenceCategory.addPreference(this)
                        // Clicks here go to ClearTestStateListener for this test; unlike the other
                        // actions, this row does not rebuild the screen.
                        onPreferenceClickListener = ClearTestStateListener(test)
                    }
                }
            }
        }
        setPreferenceScreen(preferenceScreen)
    }

    /**
     * The component callback runs before super.onCreate and before buildPreferenceScreen, because
     * the build reads the lateinit experiments set.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        //增加测试列表的注入
        ComponentLocator.find(this, SplitTestPreferenceCallback::class.java).onSplitTestActivity(this)
        super.onCreate(savedInstanceState)
        setSupportActionBar(mToolBar)
        // setSupportActionBar on the line before gives this call an action bar, which the !!
        // relies on.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or
                ActionBar.DISPLAY_HOME_AS_UP)
        // Tints the back icon white before setting it as the toolbar's navigation icon.
        val drawable = resources.getDrawable(R.drawable.ic_back_green)
        DrawableTintUtil.tintDrawable(drawable, resources.getColor(R.color.white), false)
        mToolBar.navigationIcon = drawable

        buildPreferenceScreen()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.test_pref_menu, menu)

        val searchMenuItem = menu.findItem(R.id.search)
        val view = searchMenuItem.actionView as SearchView
        // The search view opens expanded with an empty query, and clearFocus keeps it from taking
        // input focus as soon as the menu appears.
        view.isIconified = false
        view.setQuery("", false)
        view.clearFocus()

        // Every change of the query text, clearing it included, stores the text and rebuilds the
        // screen, so the GtmExperiment section is filtered again.
        disposables += view.queryTextChangeEvents()
                .map { it.queryText().toString() }
                .subscribe(Consumer<String> { query ->
                    searchQuery = query
                    buildPreferenceScreen()
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())

        val closeButton = view.findViewById<View>(R.id.search_close_btn)
        disposables += closeButton.clicks()
                .subscribe(object : Consumer<Unit> {
                    override fun accept(unit: Unit) {
                        // Setting an empty query with submit true emits a text change, so the
                        // subscription above rebuilds the screen unfiltered; the keyboard is then
                        // hidden on the UI thread.
                        view.setQuery("", true)
                        runOnUiThread(HideKeyboardRunnable(this@SplitTestPreferenceActivity, view))
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())

        return true
    }

    override fun onStop() {
        super.onStop()
        // The TestGroups cache is cleared when the screen stops, and again at the start of every
        // build.
        TestGroups.clearCache()
    }

    override fun onDestroy() {
        // Subscriptions are disposed of when the activity is destroyed, so the menu bindings
        // stay active while the activity is only in the background.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Returns false for every fragment name, so no preference fragment can be started through this
     * activity.
     */
    override fun isValidFragment(fragmentName: String): Boolean {
        return false
    }
}
