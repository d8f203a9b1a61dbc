package com.obnevio.profile.bean

/** Bus event: the edit privilege chosen for a shared note, as its privilege code. */
data class FetchSharedEditPrivilege(val privilege: Int)
