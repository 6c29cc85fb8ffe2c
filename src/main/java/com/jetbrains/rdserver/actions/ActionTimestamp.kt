package com.jetbrains.rdserver.actions

/** Holds an opaque flow value: null, under which its callers take their normal path. */
object ActionTimestamp {
  fun getFlag(): String? = null
}
