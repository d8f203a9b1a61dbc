package com.evernote.eninkcontrol.model;

/**
 * Defaults for new ink pages.
 */
public final class ModelDefaults {
    private static final ModelDefaults INSTANCE = new ModelDefaults();

    private ModelDefaults() {
    }

    public static ModelDefaults getInstance() {
        return INSTANCE;
    }

    /** The paper of a page added without one: plain, as for pages made from resources. */
    public String getDefaultPaper() {
        return "";
    }
}
