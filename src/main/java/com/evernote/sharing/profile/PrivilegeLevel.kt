package com.evernote.sharing.profile

/**
 * The edit levels of a profile share link, 1 private, 2 on request, 3 public, and the flag each is
 * stored and sent as: the link privilege code of ProfileShareLinkSettingFragment (0 private,
 * 1 request, 2 public), which is also the EditPrivilege ordinal.
 */
object PrivilegeLevel {
    @JvmField
    val converter = Converter()

    class Converter {
        fun toFlag(level: Int): Int = level - 1
    }
}
