package randomsource

abstract class IntSource {

  abstract fun nextInt() : Int

  // The companion delegates to the shared thread-local instance
  companion object : IntSource() {
    val instance: IntSource = ThreadLocalIntSource()

    override fun nextInt(): Int {
      return instance.nextInt()
    }
  }
}
