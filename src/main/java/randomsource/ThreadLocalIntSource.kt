/*
 * Each thread gets its own Random, created on first use, so nextInt calls never share one Random
 * across threads.
 */
package randomsource

import java.util.Random

class ThreadLocalIntSource: RandomIntSource() {
  private class RandomThreadLocal : ThreadLocal<Random>() {

      override fun initialValue(): Random {
          return Random()
      }
  }

  private val randomStorage = RandomThreadLocal()

  override fun random(): Random {
    return randomStorage.get()
  }
}
