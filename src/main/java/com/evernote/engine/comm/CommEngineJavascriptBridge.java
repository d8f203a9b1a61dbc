/*
 * Receives base64-encoded Thrift messages from page JavaScript and runs them through a
 * ClientMessageProcessor bound to a listener for the communications engine. The listener is a
 * CommEngineListener built lazily from the manager given to the constructor and then kept, so
 * every message decoded by handleJavascriptEvent reaches the same listener instance. If the
 * manager is null, no listener is made and both getters return null.
 */
package com.evernote.engine.comm;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.edam.communicationengine.clientv2.ClientMessageProcessor;
import com.evernote.edam.communicationengine.clientv2.MessageListener;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TIOStreamTransport;
import com.evernote.ui.helper.HelperBase;

import app.messaging.CommEngineListener;
import app.messaging.CommEngineManager;

import logging.Logger2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * This is a wrapper for JavaScript to communicate with the communications engine.
 */
public class CommEngineJavascriptBridge extends HelperBase {

    // ----------------------------------------------------------------------------------------
    // STATIC MEMBERS
    // ----------------------------------------------------------------------------------------

    protected static final Logger2 logger = Logger2.forClass(CommEngineJavascriptBridge.class);

    /**
     * Only gates the debug log in getMainAppIface; the value is fixed for the life of the process.
     */
    private static final boolean debug = !Evernote.isPublicBuild();

    // ----------------------------------------------------------------------------------------
    // INSTANCE MEMBERS
    // ----------------------------------------------------------------------------------------

    private CommEngineManager commEngine;

    /**
     * Stays null until first requested, and stays null afterwards if the manager is null, so
     * creation is retried on every call.
     */
    private MessageListener mainAppIface;

    // ----------------------------------------------------------------------------------------
    // PUBLIC
    // ----------------------------------------------------------------------------------------

    public CommEngineJavascriptBridge(CommEngineManager inCommEngine) {
        super();
        commEngine = inCommEngine;
    }

    public
    @Nullable
    CommEngineListener getCommEngineClientHandler() {

        // The cast holds because the field is only ever assigned a CommEngineListener; a null
        // field passes through the cast as null.
        return (CommEngineListener) getMainAppIface();
    }

    // Returns the native client interface for the communications engine. This is created once on-demand.
    public
    @Nullable
    MessageListener getMainAppIface() {

        if (mainAppIface == null) {

            if (debug) {
                logger.debug("getMainAppIface - initializing new CommEngineClientHandler", null);
            }

            if (commEngine != null) {
                mainAppIface = new CommEngineListener(commEngine);
            } else {
                logger.warn("getMainAppIface - mCommEngine is null!", null);
            }
        }

        return mainAppIface;
    }

    // ----------------------------------------------------------------------------------------
    // THRIFT METHODS
    // ----------------------------------------------------------------------------------------

    @JavascriptInterface
    public void handleJavascriptEvent(String b64Message) {

        try {
            // Convert the b64-encoded message to a byte array suitable for use with Thrift ...
            byte[] rawMessage = Base64.decode(b64Message, Base64.DEFAULT);

            // Only the input stream carries data; the output buffer takes whatever the processor
            // writes back and is never read, and 1024 is just its starting capacity.
            final TIOStreamTransport fromTransport = new TIOStreamTransport(new ByteArrayInputStream(rawMessage), new ByteArrayOutputStream(1024));
            // By the Thrift constructor's parameters, strict reading is off and strict writing is
            // on, so messages without a version header are still accepted.
            final TBinaryProtocol inProtocol = new TBinaryProtocol(fromTransport, false, true);

            // Convert the byte array into a thrift object
            final ClientMessageProcessor sharedClientProcessor = new ClientMessageProcessor(getMainAppIface());
            sharedClientProcessor.process(inProtocol, inProtocol);
        } catch (Exception e) {
            // Any exception from base64 decoding, Thrift decoding or processing ends here, so
            // JavaScript never sees it; the raw message is logged for diagnosis.
            logger.error("handleJavascriptEvent - exception thrown processing message = " + b64Message, e);
        }
    }
}
