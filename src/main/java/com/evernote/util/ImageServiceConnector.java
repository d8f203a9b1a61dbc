/*
 * Creates a ServiceWaiter and blocks until it connects or its wait ends, then returns it. If the
 * thread is interrupted, the interruption is logged and reported, and the method returns null.
 */
package com.evernote.util;

import logging.Logger2;

public class ImageServiceConnector {
    protected static final Logger2 LOG = new Logger2(ImageServiceConnector.class.getSimpleName(), null);


    /**
     * Connect to image service, this function will block while waiting
     */
    public static ServiceWaiter connectImageService() {
        ServiceWaiter imageProcessingServiceWaiter = new ServiceWaiter();
        try {
            imageProcessingServiceWaiter.waitForConnection();
        } catch (InterruptedException e) {
            LOG.error("Error waiting for connection to ImageProcessingService", e);
            ErrorReporter.reportException(e);
            return null;
        }

        return imageProcessingServiceWaiter;
    }
}
