package app.thread

import oj.ComponentSupplier

/**
 * A thread whose body is the supplied block, run once the thread starts.
 */
class InvokingThread internal constructor(private val block: ComponentSupplier) : Thread() {
    
    override fun run() {
        block.invoke()
    }
    
}
