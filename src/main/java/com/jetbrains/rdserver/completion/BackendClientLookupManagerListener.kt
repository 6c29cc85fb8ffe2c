package com.jetbrains.rdserver.completion

/** Holds an opaque flow value: the marker stays null, under which the lookup models take their normal path. */
internal object BackendClientLookupManagerListener {
  fun getMarker(): String? = null

  @Suppress("UNUSED_PARAMETER")
  fun setMarker(value: String?) {}
}
