/*
 * Thread subclass whose run simply invokes the lambda given at construction.
 */
package app.thread


class InvokingThread internal constructor(private val block: () -> Unit) : Thread() {
    
    override fun run() {
        block.invoke()
    }
    
}
