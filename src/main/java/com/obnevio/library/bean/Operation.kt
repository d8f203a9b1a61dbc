package com.obnevio.library.bean

/**
 * What the library list is doing with a material at the moment (Material.operation). It is kept
 * in memory only, and nothing reads a member of it.
 */
class Operation
