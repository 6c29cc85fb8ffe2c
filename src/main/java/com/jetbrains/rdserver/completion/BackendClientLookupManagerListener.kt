package com.jetbrains.rdserver.completion

/** Holds an opaque flow value: the marker stays null, under which the lookup models take their normal path. */
internal object BackendClientLookupManagerListener {
  @Volatile
  private var marker: String? = null

  fun getMarker(): String? = marker

  fun setMarker(value: String?) {
    marker = value
  }
}
