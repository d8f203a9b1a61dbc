/*
 * Anything that resolves to a KnownPriteTo; DEFAULT is a plain int constant.
 */
package priteto

interface PriteTo{
  companion object {
    const val DEFAULT: Int = 0
  }

  fun toSupportedPriteTo() : KnownPriteTo
}
