// Stand-in for the app maker's saved-state helper: marks a field that the class's $$StateSaver saves and restores.
package com.evernote.android.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface State {
    /** The bundler for a type that a Bundle can't hold; the default means none. */
    Class<? extends Bundler> value() default Bundler.class;
}
