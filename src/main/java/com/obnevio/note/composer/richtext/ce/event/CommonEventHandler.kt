/*
 * Keeps a shared registry of subscribers keyed by exact event class. Each incoming event goes only
 * to active subscribers registered from the same fragment as the event's context. Callers
 * subscribe with a class and a fragment, then attach callbacks through handle on the returned Mer.
 * A subscriber is removed when cancelled or when its fragment's lifecycle reaches ON_DESTROY.
 * Lookups use event.javaClass, so an event whose class is a subclass of a subscribed type is
 * neither claimed nor delivered.
 */
package com.obnevio.note.composer.richtext.ce.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.functions.Cancellable
import com.evernote.android.ce.event.CeEvent
import com.evernote.ui.note.CeNoteFragment
import app.log2.LogRouter

object CommonEventHandler : CeEventHandler {
    /**
     * Lists left empty are removed by cancel and destroy, so canHandle rejects types whose
     * subscribers are all gone.
     */
    private val listenersByEventType = HashMap<Class<out CeEvent>, MutableList<Mer<*>>>()

    override fun canHandle(event: CeEvent): Boolean {
        return listenersByEventType[event.javaClass] != null
    }

    override fun handle(event: CeEvent, context: EventContext) {
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "CeJavascriptBridge:  MindmapHandler:: $event")
        }

        val list = listenersByEventType[event.javaClass]
        list?.let {
            // Filtering into a new list first means the callbacks run over that copy. A callback
            // that cancels a subscriber therefore changes the registry list, not the one being
            // iterated here.
            val callbacks = it.mapNotNull { subscriber ->
                // 只处理在同一个fragment里面发送和订阅事件的
                if (subscriber.isActive() && subscriber.fragment == context.fragment) {
                    subscriber
                } else {
                    null
                }
            }

            callbacks.forEach { subscriber ->
                @Suppress("UNCHECKED_CAST")
                val typedSubscriber = subscriber as Mer<CeEvent>
                typedSubscriber.dispatch(event)
            }
        }
    }

    fun <T : CeEvent> subscribe(c: Class<T>, fragment: CeNoteFragment): Mer<T> {
        val subscriber = Mer(fragment, c)
        // Each call adds a new Mer, so two subscriptions for the same fragment and type both
        // receive every event.
        listenersByEventType.getOrPut(c) { ArrayList() }.add(subscriber)
        return subscriber
    }

    class Mer<T : CeEvent>(val fragment: CeNoteFragment, type: Class<T>) : LifecycleObserver, Cancellable {
        private val callbacks = ArrayList<(T) -> Unit>()

        private var active = true

        init {
            // Registering in init ties the subscriber to the fragment's lifecycle, which is what
            // calls destroy.
            fragment.lifecycle.addObserver(this)
        }

        fun isActive() = active

        fun dispatch(event: Any) {
            callbacks.forEach {
                @Suppress("UNCHECKED_CAST")
                it(event as T)
            }
        }

        fun handle(callback: (T) -> Unit) {
            callbacks.add(callback)
        }

        /**
         * Sweeps every type's list, not just this subscriber's, removing any inactive entry, then
         * drops keys whose lists are now empty.
         */
        override fun cancel() {
            active = false
            // 清除无用的listener
            listenersByEventType.forEach { (_, list) ->
                list.removeAll { !it.isActive() }
            }

            val keys = listenersByEventType.filterValues { it.isNullOrEmpty() }.keys
            keys.forEach {
                listenersByEventType.remove(it)
            }
        }

        /**
         * Removes every subscriber of this fragment for all event types. The first Mer of a
         * fragment to be destroyed clears the rest, and their own destroy calls then find nothing
         * left to remove.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun destroy() {
            // 清除相关fragment的listener
            listenersByEventType.forEach { (_, list) ->
                list.removeAll { it.fragment == fragment || !it.isActive() }
            }

            val keys = listenersByEventType.filterValues { it.isNullOrEmpty() }.keys
            keys.forEach {
                listenersByEventType.remove(it)
            }
        }
    }
}
