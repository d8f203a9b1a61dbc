/*
 * Base for typed event senders: send hands the event to the subclass's dispatch, then logs it
 * verbosely.
 */
package app.eventbus

import app.log2.LogRouter

abstract class EventSender<T: EventSender<T, E>, E : EventSender.Event<T, E>> {

    interface Event<T: EventSender<T, E>, E : Event<T, E>>

    fun send(event: E) {
        dispatch(event)
        LogRouter.v { "Sent event $event" }
    }

    protected abstract fun dispatch(event: E)
}
