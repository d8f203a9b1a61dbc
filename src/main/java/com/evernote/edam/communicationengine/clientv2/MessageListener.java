package com.evernote.edam.communicationengine.clientv2;

import api.types.AnalyticsEvent;
import api.types.MessageRequest;
import api.types.Placement;
import api.types.ShowRequest;
import com.evernote.thrift.TException;

import java.util.List;

/**
 * The main app's side of the communication engine: the calls the engine makes on the app, one per message that
 * ClientMessageProcessor reads.
 */
public interface MessageListener {

    void dismissMessage(Placement placement) throws TException;

    void fetchHtml(String uri) throws TException;

    void log(String message) throws TException;

    void placementsAvailable(List<Placement> placements) throws TException;

    void sendAnalyticsEvent(AnalyticsEvent event) throws TException;

    void show(ShowRequest request) throws TException;

    void getMessages(MessageRequest request) throws TException;
}
