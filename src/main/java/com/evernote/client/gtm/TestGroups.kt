/*
 * Resolves which experiment group a device falls into for a GtmExperiment, with groupCache holding
 * earlier answers. getEnabledTestGroupStatic asks the experiment's base test and falls back to
 * that test's default group when the device is excluded. getEnabledTestGroupNonNull calls it
 * without reading the cache and substitutes the default group for a null result. isGroupEnabled
 * instead compares a split-test value by name and reports the allocation to the experiment tracker
 * on a match.
 */
package com.evernote.client.gtm

import com.evernote.ApplicationComponent
import com.evernote.Evernote
import com.evernote.client.gtm.tests.ExperimentGroup
import com.evernote.util.TextHighlightUtil

object TestGroups {
    val LOG = logging.Logger2.forClass(TestGroups::class.java)
    val nullTestIds: MutableSet<GtmExperiment> = java.util.Collections.synchronizedSet(HashSet())
    /**
     * Stores null groups too, so containsKey, not a null result, decides whether a lookup counts
     * as a cache hit.
     */
    val groupCache: MutableMap<GtmExperiment, ExperimentGroup?> = HashMap()

    @JvmStatic
    @Synchronized
    fun clearCache() {
        groupCache.clear()
    }

    @JvmStatic
    fun <T : ExperimentGroup> getEnabledTestGroupNonNull(testId: GtmExperiment): T? {
        // Passing useCache = false means each call re-resolves the group rather than returning a
        // cached one.
        var enabledGroup = getEnabledTestGroupStatic<T>(testId, false)
        if (enabledGroup == null) {
            LOG.warn("getEnabledTestGroupNonNull - enabledGroup is null for testId = $testId; using getDefaultGroup()", null)
            enabledGroup = testId.baseTest.defaultGroup as T?
        }
        LOG.debug("getEnabledTestGroupNonNull - $testId -> " + if (enabledGroup == null) "null" else enabledGroup.groupName, null)
        return enabledGroup
    }

    @JvmStatic
    fun <T : ExperimentGroup> getEnabledTestGroupStatic(
        testId: GtmExperiment,
        useCache: Boolean
    ): T? {
        synchronized(TestGroups::class.java) {
            val enabledGroup: T?
            if (useCache && groupCache.containsKey(testId)) {
                return groupCache[testId] as T?
            }
            val safeTest = testId.baseTest
            // Excluded devices get the default group, and it is cached even when useCache is
            // false; the enabled-group branch writes to the cache only when useCache is true.
            enabledGroup = if (!safeTest.shouldIncludeDeviceInTest()) {
                LOG.debug("getEnabledTestGroupStatic - user cannot be included for test $testId so returning default group", null)
                groupCache[testId] = safeTest.defaultGroup
                //noinspection unchecked
                safeTest.defaultGroup as T
            } else {
                val groupName = safeTest.getEnabledTestGroup(true)
                if (useCache) groupCache[testId] = groupName
                groupName as T?
            }
            return enabledGroup
        }
    }

    @JvmStatic
    fun isGroupEnabled(
        experiment: GtmExperiment, expectedGroup: String,
        defaultGroupName: String?, record: Boolean
    ): Boolean {
        val comp = component.ComponentLocator.find(
            Evernote.getAppContext(),
            ApplicationComponent::class.java
        )
        val tracker = comp.experimentTracker()
        // Both branches fetch the same value; the v2 flag only decides whether the
        // unsupported-test debug line is logged.
        val firebaseTest = experiment.isV2Test
        var group: String? = null
        if (firebaseTest) {
            group = SplitTestManager.getSplitTest().getValue(experiment, true, record)
        } else {
            LOG.debug("isGroupEnabled - called with unsupported testId = $experiment", null)
            group = SplitTestManager.getSplitTest().getValue(experiment, true, record)
        }
        // nullTestIds is a synchronized set, so it is changed here without the class lock that the
        // lookup uses.
        if (group == null) {
            // the missing value is logged only once per test id
            if (nullTestIds.add(experiment)) {
                LOG.debug("isGroupEnabled - null value for testId = " + experiment + "; using default = " + defaultGroupName, null)
            }
            group = defaultGroupName
        }
        // Names are compared through TextHighlightUtil.areEqual, and a group that is still null
        // after the default fallback never matches.
        val isMatch = group != null && TextHighlightUtil.areEqual(expectedGroup, group)
        // Allocation is tracked only for matches on Firebase tests, and it is recorded under the
        // expected group's name.
        if (isMatch && experiment.isFirebaseTest) {
            tracker.trackAllocationByName(
                experiment.id,
                expectedGroup,
                experiment.baseTest.sendAnalyticsEventOnlyOnce(),
                experiment.splitTestAction
            )
        }
        return isMatch
    }
}
