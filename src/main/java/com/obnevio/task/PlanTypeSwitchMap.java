/*
 * Assigns each listed ServiceLevel a branch number from 1 to 6, indexed by the constant's ordinal,
 * so code can switch on a plain int; any level not listed keeps the array default of 0.
 */
package com.obnevio.task;

import app.account.ServiceLevel;

/**
 * 按会员等级分支时使用的序号映射表
 */
public final class PlanTypeSwitchMap {
    public static final int[] BRANCH_BY_SERVICE_LEVEL = new int[ServiceLevel.values().length];

    static {
        BRANCH_BY_SERVICE_LEVEL[ServiceLevel.BASIC.ordinal()] = 1;
        BRANCH_BY_SERVICE_LEVEL[ServiceLevel.PLUS_MINUS.ordinal()] = 2;
        BRANCH_BY_SERVICE_LEVEL[ServiceLevel.PLUS.ordinal()] = 3;
        BRANCH_BY_SERVICE_LEVEL[ServiceLevel.PREMIUM.ordinal()] = 4;
        BRANCH_BY_SERVICE_LEVEL[ServiceLevel.PRO.ordinal()] = 5;
        BRANCH_BY_SERVICE_LEVEL[ServiceLevel.BUSINESS.ordinal()] = 6;
    }
}
