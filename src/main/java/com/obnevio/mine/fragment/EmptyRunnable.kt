/*
 * A shared Runnable singleton whose run method does nothing at all.
 */
package com.obnevio.mine.fragment

object EmptyRunnable : Runnable {
    override fun run() {}
}
