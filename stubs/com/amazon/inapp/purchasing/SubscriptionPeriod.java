// Stand-in for Amazon's in-app purchasing SDK (v1, not served): when a subscription runs.
package com.amazon.inapp.purchasing;

import java.util.Date;

public final class SubscriptionPeriod {
    private final Date startDate;
    private final Date endDate;

    public SubscriptionPeriod(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    /** Null while the subscription runs. */
    public Date getEndDate() {
        return endDate;
    }
}
