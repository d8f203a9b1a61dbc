package com.evernote.edam.communicationengine.clientv2;

import api.types.AnalyticsEvent;
import api.types.MessageRequest;
import api.types.Placement;
import api.types.ShowRequest;
import com.evernote.thrift.TException;

import java.util.List;

/**
 * The app's side of the communication engine: the one-way calls that ClientMessageProcessor
 * decodes from the engine and hands on.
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
