// Stand-in for the host IDE's registry of advanced settings: a key is on when the system property of that name is
// "true".
package com.intellij.openapi.util.registry

object Registry {
  @JvmStatic
  fun `is`(key: String): Boolean = java.lang.Boolean.getBoolean(key)
}
