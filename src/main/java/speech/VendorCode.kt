package speech

/**
 * Characters 1 and 2 of a real-time frame header: the speech vendor.
 */
enum class VendorCode(val value: String) {
    BIT_1_2_YX("01")
}
