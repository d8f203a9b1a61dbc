/*
 * Wraps a raw input-method id and resolves it through KnownPriteTo.fromId.
 */
package priteto

class CustomPriteTo( private val imeId: String) : PriteTo {

  override fun toSupportedPriteTo(): KnownPriteTo {
    return KnownPriteTo.fromId(imeId)
  }
}
