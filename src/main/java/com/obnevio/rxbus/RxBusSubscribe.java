package com.obnevio.rxbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of one parameter that receives the bus's events of that parameter's type once
 * its object is registered with the bus. A sticky subscriber also receives, on registration, the
 * last such event posted before it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RxBusSubscribe {

    boolean sticky() default false;
}
