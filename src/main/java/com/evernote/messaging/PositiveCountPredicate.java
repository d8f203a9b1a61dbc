/*
 * Maps an Integer to a Boolean that is true only when the value is above zero.
 */
package com.evernote.messaging;

class PositiveCountPredicate implements io.reactivex.functions.Function {

    @Override
    public Object apply(Object integer) throws Exception {
        return ((Integer) integer).intValue() > 0;
    }
}
