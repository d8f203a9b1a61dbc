/*
 * Registers a handler under the rejected type that takes no action on any contact passed to it.
 */
package com.evernote.eninkcontrol.mutitouch;

public class RejectedTouchHandler extends TouchHandler
{
    public RejectedTouchHandler(TouchManager manager)
    {
        super(manager, HandlerType.TypeRejected);
    }

    @Override
    void handle(TouchContact touch)
    {
        // Rejected touches are ignored
    }
}
