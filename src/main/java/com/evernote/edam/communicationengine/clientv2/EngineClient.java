/*
 * Sends engine events as Thrift call messages over one shared protocol, without reading any reply.
 * Each send method opens a message named for its event, with type byte 1 and the next sequence id.
 * It then serializes an argument struct built from its parameters and flushes the protocol's
 * transport. The same protocol is returned as the output protocol required by TServiceClient.
 */
package com.evernote.edam.communicationengine.clientv2;

import api.types.InitializeRequest;
import api.types.MessageResponse;
import api.types.Placement;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import java.util.Objects;

public class EngineClient implements TServiceClient {
    protected TProtocol protocol;
    /**
     * One counter shared by every send method. It is pre-incremented, so the first message carries
     * id 1 and each later one the next integer. Past Integer.MAX_VALUE it wraps to negative ids.
     */
    protected int seqId;

    public EngineClient(TProtocol prot) {
        this.protocol = prot;
    }

    public void sendHtmlFetched(String url, String html) throws TException {
        // Byte 1 is the Thrift call message type. The args struct has to follow this header
        // directly, because the receiver reads the message name and id before the arguments.
        this.protocol.writeMessageBegin(new TMessage("htmlFetched", (byte) 1, ++this.seqId));
        new HtmlFetchedArgs(url, html).write(this.protocol);
        Objects.requireNonNull(this.protocol);
        // Flushing pushes the buffered header and struct out now. Without it, a buffering
        // transport could hold the event until a later send.
        this.protocol.getTransport().flush();
    }

    @Override
    public TProtocol getOutputProtocol() {
        return this.protocol;
    }

    /**
     * Follows the same header, struct and flush sequence as sendHtmlFetched. Only the message name
     * and the argument struct differ.
     */
    public void sendInitialize(InitializeRequest request) throws TException {
        this.protocol.writeMessageBegin(new TMessage("initialize", (byte) 1, ++this.seqId));
        new InitializeArgs(request).write(this.protocol);
        Objects.requireNonNull(this.protocol);
        this.protocol.getTransport().flush();
    }

    public void sendPlacementIsVisible(Placement placement) throws TException {
        this.protocol.writeMessageBegin(new TMessage("placementIsVisible", (byte) 1, ++this.seqId));
        new PlacementIsVisibleArgs(placement).write(this.protocol);
        Objects.requireNonNull(this.protocol);
        this.protocol.getTransport().flush();
    }

    public void sendPlacementWasDismissed(Placement placement) throws TException {
        this.protocol.writeMessageBegin(new TMessage("placementWasDismissed", (byte) 1, ++this.seqId));
        new PlacementWasDismissedArgs(placement).write(this.protocol);
        Objects.requireNonNull(this.protocol);
        this.protocol.getTransport().flush();
    }

    public void sendPlacementWillNotBeVisible(Placement placement) throws TException {
        this.protocol.writeMessageBegin(new TMessage("placementWillNotBeVisible", (byte) 1, ++this.seqId));
        new PlacementWillNotBeVisibleArgs(placement).write(this.protocol);
        Objects.requireNonNull(this.protocol);
        this.protocol.getTransport().flush();
    }

    public void sendProcessServerResponse(MessageResponse response) throws TException {
        this.protocol.writeMessageBegin(new TMessage("processServerResponse", (byte) 1, ++this.seqId));
        new ProcessServerResponseArgs(response).write(this.protocol);
        Objects.requireNonNull(this.protocol);
        this.protocol.getTransport().flush();
    }

    public void sendRequestPlacement(Placement placement) throws TException {
        this.protocol.writeMessageBegin(new TMessage("requestPlacement", (byte) 1, ++this.seqId));
        new RequestPlacementArgs(placement).write(this.protocol);
        Objects.requireNonNull(this.protocol);
        this.protocol.getTransport().flush();
    }

    /**
     * The placement and kind travel in one UserActionArgs struct, under a single message id.
     */
    public void sendUserAction(Placement placement, String kind) throws TException {
        this.protocol.writeMessageBegin(new TMessage("userAction", (byte) 1, ++this.seqId));
        new UserActionArgs(placement, kind).write(this.protocol);
        Objects.requireNonNull(this.protocol);
        this.protocol.getTransport().flush();
    }
}
