/*
 * IntSource whose ints come from the Random the subclass returns on each call.
 */
package randomsource

import java.util.Random

abstract class RandomIntSource: IntSource() {

  abstract fun random() : Random

  override fun nextInt(): Int {
    return random().nextInt()
  }
}
