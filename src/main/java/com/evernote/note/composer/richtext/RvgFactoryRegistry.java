package com.evernote.note.composer.richtext;

import com.evernote.note.composer.richtext.Views.ViewGroupFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The composer's view group factories by type name ("EditTextViewGroup", "ToDoViewGroup", ...); one
 * of them is the default that other groups revert to.
 */
public class RvgFactoryRegistry {

    private final Map<String, ViewGroupFactory> factories = new HashMap<>();
    private ViewGroupFactory defaultFactory;

    public void register(ViewGroupFactory factory, String typeName, boolean isDefault) {
        factories.put(typeName, factory);
        if (isDefault) {
            defaultFactory = factory;
        }
    }

    /** The factory registered under typeName, or null. */
    public ViewGroupFactory getFactory(String typeName) {
        return factories.get(typeName);
    }

    public ViewGroupFactory getDefaultFactory() {
        return defaultFactory;
    }

    /** Hands the composer's watcher to every registered factory, so the groups they make report to it. */
    public void setRichTextWatcher(RichTextComposer.RichTextWatcher watcher) {
        for (ViewGroupFactory factory : factories.values()) {
            factory.setComposerCallback(watcher);
        }
    }
}
