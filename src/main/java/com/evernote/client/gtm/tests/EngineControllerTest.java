/*
 * Controls whether engines may initialize, based on the group of the ENGINE_CONTROLLER experiment.
 * The enabled group is looked up on each call. A null lookup is treated as CONTROL, and CONTROL is
 * the only group that blocks initialization. The declared default group is LOAD_AND_SHOW.
 */
package com.evernote.client.gtm.tests;

import com.evernote.Evernote;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;

import logging.Logger2;

public class EngineControllerTest extends BaseGroupTest<EngineControllerTest.EngineControllerGroup> {

    protected static final Logger2 LOGGER = new Logger2("EngineControllerTest", null);
    private static final boolean DEBUG = !Evernote.isPublicBuild();


    public EngineControllerTest() {
        super(GtmExperiment.ENGINE_CONTROLLER, EngineControllerTest.EngineControllerGroup.class);
    }


    /**
     * Returns false only for CONTROL; LOAD_AND_SHOW, the only other group, allows initialization.
     */
    public static boolean enginesAllowedToInitialize() {
        return !EngineControllerGroup.CONTROL.equals(getEnabledEngineTestGroup());
    }


    /**
     * Converts a null lookup into CONTROL, so an unresolved group blocks engine initialization
     * instead of falling through.
     */
    private static EngineControllerGroup getEnabledEngineTestGroup() {
        EngineControllerGroup enabledGroup = (EngineControllerGroup) TestGroups.getEnabledTestGroupStatic(GtmExperiment.ENGINE_CONTROLLER, false);

        if (enabledGroup == null) {
            if (DEBUG) {
                LOGGER.warn("getEnabledTestGroup - getEnabledTestGroup returned null; returning CONTROL", null);
            }
            return EngineControllerGroup.CONTROL;
        }

        if (DEBUG) {
            LOGGER.debug("getEnabledTestGroup - enabled group name = " + enabledGroup.name(), null);
        }

        return enabledGroup;
    }


    /**
     * This default is separate from the CONTROL fallback used when the static lookup returns null.
     */
    @Override
    public EngineControllerTest.EngineControllerGroup getDefaultGroup() {
        return EngineControllerGroup.LOAD_AND_SHOW;
    }


    @Override
    public boolean clearTestState() {
        return false;
    }


    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }


    public enum EngineControllerGroup implements ExperimentGroup {
        CONTROL("A_control"),
        LOAD_AND_SHOW("C_loadedShow");

        public String mGroupName;


        EngineControllerGroup(String groupName) {
            mGroupName = groupName;
        }


        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
