package priteto

/**
 * Reports the current default keyboard as an PriteTo.
 */
interface PriteToDetector {
  fun detect() : PriteTo
}
