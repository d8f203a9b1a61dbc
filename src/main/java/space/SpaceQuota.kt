package space

/**
 * Bit tests on a space's quota flags, as NotesHelper.getSpaceRestrictions returns them. Each test
 * reads one bit. The note screen uses these bits to choose its space quota toast.
 */
object SpaceQuota {
    private const val OVER_QUOTA = 0x1
    private const val SIZE_EXCEEDED = 0x2
    private const val SINGLE_SIZE_EXCEEDED = 0x4
    private const val NUM_EXCEEDED = 0x8
    private const val QUOTA_EXCEEDED = 0x10

    @JvmStatic
    fun isOverQuota(flags: Int): Boolean = (flags and OVER_QUOTA) != 0

    @JvmStatic
    fun isSizeExceeded(flags: Int): Boolean = (flags and SIZE_EXCEEDED) != 0

    @JvmStatic
    fun isSingleSizeExceeded(flags: Int): Boolean = (flags and SINGLE_SIZE_EXCEEDED) != 0

    @JvmStatic
    fun isNumExceeded(flags: Int): Boolean = (flags and NUM_EXCEEDED) != 0

    @JvmStatic
    fun isQuotaExceeded(flags: Int): Boolean = (flags and QUOTA_EXCEEDED) != 0
}
