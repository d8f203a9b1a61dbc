/*
 * Receives Thrift calls and turns each into a call on a listener. process reads the message
 * header, looks up the method name in a map of handlers filled by the constructor, and passes the
 * seqid and both protocols to that handler. Each handler reads its argument struct, ends the input
 * message and acts on the arguments; none writes a normal reply. Output goes out only as Thrift
 * exception messages (type 3): for an argument struct that fails to parse, or for a method name
 * not in the map.
 */
package com.evernote.edam.communicationengine.clientv2;

import app.messaging.CommEngineListener;
import app.messaging.CommEngineStateStore;

import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Objects;

public class ClientMessageProcessor {
    /**
     * Keyed by the method name exactly as it arrives in the header; filled once in the constructor
     * and read by process. Being protected, it can be extended by a subclass.
     */
    protected final HashMap<String, ProcessFunction> methodHandlers;
    /**
     * Declared as MessageListener but cast to CommEngineListener in every handler, so a listener
     * of another type fails with ClassCastException on the first call.
     */
    private MessageListener handler;

    private class DismissMessageProcessor implements ProcessFunction {
        private DismissMessageProcessor() {
        }

        /**
         * On a bad argument struct, the handler ends the input message and replies with a
         * TApplicationException of type PROTOCOL_ERROR, message type 3, under the same seqid so the
         * caller can match it. It then returns without calling the listener.
         */
        public void invoke(int seqid, TProtocol inProtocol, TProtocol outProtocol) throws TException {
            DismissMessageArgs dismissmessageargs = new DismissMessageArgs();
            try {
                dismissmessageargs.read(inProtocol);
            } catch (TProtocolException e) {
                inProtocol.readMessageEnd();
                TApplicationException appException = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                outProtocol.writeMessageBegin(new TMessage("dismissMessage", (byte) 3, seqid));
                appException.write(outProtocol);
                outProtocol.getTransport().flush();
                return;
            }
            // Ends the input message before the listener runs, so the input protocol is already
            // past this message whatever the listener does.
            inProtocol.readMessageEnd();
            ((CommEngineListener) ClientMessageProcessor.this.handler).dismissMessage(dismissmessageargs.placement);
        }
    }

    /**
     * Handles fetchHtml: passes the parsed uri to the listener's fetchHtml.
     */
    private class FetchHtmlProcessor implements ProcessFunction {
        private FetchHtmlProcessor() {
        }

        public void invoke(int seqid, TProtocol inProtocol, TProtocol outProtocol) throws TException {
            FetchHtmlArgs fetchhtmlargs = new FetchHtmlArgs();
            try {
                fetchhtmlargs.read(inProtocol);
            } catch (TProtocolException e) {
                // Same error path as dismissMessage: the bad message is finished, then a
                // PROTOCOL_ERROR exception tagged fetchHtml with the caller's seqid is flushed.
                inProtocol.readMessageEnd();
                TApplicationException appException = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                outProtocol.writeMessageBegin(new TMessage("fetchHtml", (byte) 3, seqid));
                appException.write(outProtocol);
                outProtocol.getTransport().flush();
                return;
            }
            inProtocol.readMessageEnd();
            ((CommEngineListener) ClientMessageProcessor.this.handler).fetchHtml(fetchhtmlargs.uri);
        }
    }

    /**
     * Handles log: forwards the parsed message string to the listener's log.
     */
    private class LogProcessor implements ProcessFunction {
        private LogProcessor() {
        }

        public void invoke(int seqid, TProtocol inProtocol, TProtocol outProtocol) throws TException {
            LogArgs logargs = new LogArgs();
            try {
                logargs.read(inProtocol);
            } catch (TProtocolException e) {
                inProtocol.readMessageEnd();
                TApplicationException appException = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                outProtocol.writeMessageBegin(new TMessage("log", (byte) 3, seqid));
                appException.write(outProtocol);
                outProtocol.getTransport().flush();
                return;
            }
            inProtocol.readMessageEnd();
            ((CommEngineListener) ClientMessageProcessor.this.handler).log(logargs.message);
        }
    }

    /**
     * invoke gets the seqid from the message header so an error reply can carry it back. The input
     * protocol is positioned just after that header, at the argument struct.
     */
    protected interface ProcessFunction {
        void invoke(int seqid, TProtocol inProtocol, TProtocol outProtocol) throws TException;
    }

    /**
     * Handles placementsAvailable, passing the parsed placements to the listener.
     */
    private class PlacementsAvailableProcessor implements ProcessFunction {
        private PlacementsAvailableProcessor() {
        }

        public void invoke(int seqid, TProtocol inProtocol, TProtocol outProtocol) throws TException {
            PlacementsAvailableArgs placementsavailableargs = new PlacementsAvailableArgs();
            try {
                placementsavailableargs.read(inProtocol);
            } catch (TProtocolException e) {
                inProtocol.readMessageEnd();
                TApplicationException appException = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                outProtocol.writeMessageBegin(new TMessage("placementsAvailable", (byte) 3, seqid));
                appException.write(outProtocol);
                outProtocol.getTransport().flush();
                return;
            }
            inProtocol.readMessageEnd();
            ((CommEngineListener) ClientMessageProcessor.this.handler).placementsAvailable(placementsavailableargs.placements);
        }
    }

    /**
     * Handles saveState. It does not hand the state to the listener; it checks that the listener
     * field is non-null and then stores the state through the static
     * CommEngineStateStore.saveState.
     */
    private class SaveStateProcessor implements ProcessFunction {
        private SaveStateProcessor() {
        }

        public void invoke(int seqid, TProtocol inProtocol, TProtocol outProtocol) throws TException {
            SaveStateArgs savestateargs = new SaveStateArgs();
            try {
                savestateargs.read(inProtocol);
            } catch (TProtocolException e) {
                inProtocol.readMessageEnd();
                TApplicationException appException = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                outProtocol.writeMessageBegin(new TMessage("saveState", (byte) 3, seqid));
                appException.write(outProtocol);
                outProtocol.getTransport().flush();
                return;
            }
            inProtocol.readMessageEnd();
            // A null listener throws NullPointerException here, before any state is stored.
            Objects.requireNonNull((CommEngineListener) ClientMessageProcessor.this.handler);
            CommEngineStateStore.saveState(savestateargs.state);
        }
    }

    /**
     * Handles sendAnalyticsEvent, forwarding the parsed event to the listener.
     */
    private class SendAnalyticsEventProcessor implements ProcessFunction {
        private SendAnalyticsEventProcessor() {
        }

        public void invoke(int seqid, TProtocol inProtocol, TProtocol outProtocol) throws TException {
            SendAnalyticsEventArgs sendanalyticseventargs = new SendAnalyticsEventArgs();
            try {
                sendanalyticseventargs.read(inProtocol);
            } catch (TProtocolException e) {
                inProtocol.readMessageEnd();
                TApplicationException appException = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                outProtocol.writeMessageBegin(new TMessage("sendAnalyticsEvent", (byte) 3, seqid));
                appException.write(outProtocol);
                outProtocol.getTransport().flush();
                return;
            }
            inProtocol.readMessageEnd();
            ((CommEngineListener) ClientMessageProcessor.this.handler).sendAnalyticsEvent(sendanalyticseventargs.event);
        }
    }

    /**
     * Handles show, passing the parsed request to the listener's show.
     */
    private class ShowProcessor implements ProcessFunction {
        private ShowProcessor() {
        }

        public void invoke(int seqid, TProtocol inProtocol, TProtocol outProtocol) throws TException {
            ShowArgs showargs = new ShowArgs();
            try {
                showargs.read(inProtocol);
            } catch (TProtocolException e) {
                inProtocol.readMessageEnd();
                TApplicationException appException = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                outProtocol.writeMessageBegin(new TMessage("show", (byte) 3, seqid));
                appException.write(outProtocol);
                outProtocol.getTransport().flush();
                return;
            }
            inProtocol.readMessageEnd();
            ((CommEngineListener) ClientMessageProcessor.this.handler).show(showargs.request);
        }
    }

    /**
     * Handles syncMessages; the wire name and the listener method differ, and the parsed request
     * goes to getMessages.
     */
    private class SyncMessagesProcessor implements ProcessFunction {
        private SyncMessagesProcessor() {
        }

        public void invoke(int seqid, TProtocol inProtocol, TProtocol outProtocol) throws TException {
            SyncMessagesArgs syncmessagesargs = new SyncMessagesArgs();
            try {
                syncmessagesargs.read(inProtocol);
            } catch (TProtocolException e) {
                inProtocol.readMessageEnd();
                TApplicationException appException = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                outProtocol.writeMessageBegin(new TMessage("syncMessages", (byte) 3, seqid));
                appException.write(outProtocol);
                outProtocol.getTransport().flush();
                return;
            }
            inProtocol.readMessageEnd();
            ((CommEngineListener) ClientMessageProcessor.this.handler).getMessages(syncmessagesargs.request);
        }
    }

    /**
     * Registers one handler per method name. Each inner class reaches the listener through this
     * instance, so all handlers share the same handler field.
     */
    public ClientMessageProcessor(MessageListener messageListener) {
        this.methodHandlers = new HashMap();
        this.handler = messageListener;
        this.methodHandlers.put("syncMessages", new SyncMessagesProcessor());
        this.methodHandlers.put("show", new ShowProcessor());
        this.methodHandlers.put("sendAnalyticsEvent", new SendAnalyticsEventProcessor());
        this.methodHandlers.put("log", new LogProcessor());
        this.methodHandlers.put("dismissMessage", new DismissMessageProcessor());
        this.methodHandlers.put("saveState", new SaveStateProcessor());
        this.methodHandlers.put("placementsAvailable", new PlacementsAvailableProcessor());
        this.methodHandlers.put("fetchHtml", new FetchHtmlProcessor());
    }

    /**
     * Returns true for every message, known or not; a TException from reading or writing
     * propagates instead. For example, a header naming "fooBar" with seqid 7 finds no handler, so
     * its argument struct is skipped and an UNKNOWN_METHOD exception message named fooBar with
     * seqid 7 is flushed.
     */
    public boolean process(TProtocol inProtocol, TProtocol outProtocol) throws TException {
        TMessage tmessage = inProtocol.readMessageBegin();
        ProcessFunction processfunction = (ProcessFunction) this.methodHandlers.get(tmessage.name);
        if (processfunction != null) {
            // The handler consumes the rest of the message, including readMessageEnd, and writes
            // any error reply itself.
            processfunction.invoke(tmessage.seqid, inProtocol, outProtocol);
            return true;
        }
        // Unknown method: skip its arguments and answer with an application exception
        TProtocolUtil.skip(inProtocol, TType.STRUCT, Integer.MAX_VALUE);
        // After the skip, ending the message leaves the input protocol at the start of the next
        // one.
        inProtocol.readMessageEnd();
        // The reply reuses the incoming name and seqid.
        TApplicationException appException = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + tmessage.name + "'");
        outProtocol.writeMessageBegin(new TMessage(tmessage.name, (byte) 3, tmessage.seqid));
        appException.write(outProtocol);
        // Flushing sends the exception reply at once, as the handlers' error paths do.
        outProtocol.getTransport().flush();
        return true;
    }
}
