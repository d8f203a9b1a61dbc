/*
 * Shared factory reached through its single static instance; each call to get returns a new
 * TemplateGalleryModule.
 */
package com.evernote.ui.templates.gallery;

public final class SingletonFactory implements dagger.internal.Factory {

    private static final SingletonFactory instance = new SingletonFactory();

    public static SingletonFactory getInstance() {
        return instance;
    }

    @Override
    public Object get() {
        return new TemplateGalleryModule();
    }
}
