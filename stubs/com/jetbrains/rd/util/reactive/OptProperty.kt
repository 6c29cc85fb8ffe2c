// Stand-in for the reactive protocol framework's optional property: unset until its first value.
package com.jetbrains.rd.util.reactive

class OptProperty<T : Any> {
  @Volatile
  var valueOrNull: T? = null
    private set

  fun set(value: T) {
    valueOrNull = value
  }
}
