/*
 * Holds static constants for the gtm package; loading the class reads the RegAllocationTimeoutTest
 * control-group flag and runs the internal-build feature check in its static block.
 */
package com.evernote.client.gtm;

import com.evernote.client.gtm.tests.RegAllocationTimeoutTest;
import com.evernote.util.Global2;

import java.util.HashSet;
import java.util.Set;

public class GtmConstants {

    public static final int ZERO = 0;

    private static final boolean REG_ALLOCATION_TIMEOUT = RegAllocationTimeoutTest.isControlGroup();


    private static final logging.Logger2 log = logging.Logger2.forClass(GtmConstants.class);

    private static final Set<String> GTM_DISABLE_WHITELIST = new HashSet<String>();

    static {
        Global2.features().isInternalBuild();
    }

    /**
     * Built with String.valueOf, so it holds the decimal text of that number.
     */
    private static final String RESTART_X = String.valueOf(2364);
}
