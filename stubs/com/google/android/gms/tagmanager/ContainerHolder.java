// Stand-in for Google Tag Manager (play-services-tagmanager is not served): holds the container that was loaded.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {
    private final Status status;
    private Container container;

    ContainerHolder(Status status, Container container) {
        this.status = status;
        this.container = container;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public synchronized Container getContainer() {
        return container;
    }

    /** There is no tag server here to fetch newer values from, so the container stays as it is. */
    public void refresh() {
    }

    public synchronized void release() {
        container = null;
    }
}
