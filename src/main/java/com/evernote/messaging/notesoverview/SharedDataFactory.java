package com.evernote.messaging.notesoverview;

import android.content.Context;

import com.evernote.messaging.MessageUtil;

import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Contexts and MessageUtil are pulled from their providers on each get(), so every CardHandler
 * gets current instances.
 */
public final class SharedDataFactory implements Factory
{

    private final Provider<Context> contextProvider;
    private final Provider<MessageUtil> messageUtilProvider;

    public SharedDataFactory(Provider<Context> contextProvider, Provider<MessageUtil> messageUtilProvider)
    {
        this.contextProvider = contextProvider;
        this.messageUtilProvider = messageUtilProvider;
    }

    @Override
    public Object get()
    {
        return new CardHandler(contextProvider.get(), messageUtilProvider.get());
    }
}
