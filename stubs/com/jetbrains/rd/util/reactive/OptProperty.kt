// Stand-in for the reactive protocol framework's optional properties: a property that holds no value until one is
// set.
package com.jetbrains.rd.util.reactive

class OptProperty<T : Any> {
  @Volatile
  var valueOrNull: T? = null
    private set

  fun set(value: T) {
    valueOrNull = value
  }
}
