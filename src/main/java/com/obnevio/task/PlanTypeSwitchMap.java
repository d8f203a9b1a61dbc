package com.obnevio.task;

import app.account.ServiceLevel;

/**
 * 按会员等级分支时使用的序号映射表
 */
public final class PlanTypeSwitchMap {
    /**
     * Indexed by ServiceLevel ordinal; any level not listed below stays 0, so a switch over this
     * table falls to its default branch for it.
     */
    public static final int[] $SwitchMap$membership$ServiceLevel = new int[ServiceLevel.values().length];

    static {
        $SwitchMap$membership$ServiceLevel[ServiceLevel.BASIC.ordinal()] = 1;
        $SwitchMap$membership$ServiceLevel[ServiceLevel.PLUS_MINUS.ordinal()] = 2;
        $SwitchMap$membership$ServiceLevel[ServiceLevel.PLUS.ordinal()] = 3;
        $SwitchMap$membership$ServiceLevel[ServiceLevel.PREMIUM.ordinal()] = 4;
        $SwitchMap$membership$ServiceLevel[ServiceLevel.PRO.ordinal()] = 5;
        $SwitchMap$membership$ServiceLevel[ServiceLevel.BUSINESS.ordinal()] = 6;
    }
}
