// Stand-in for the host IDE's registry of advanced flags: a flag is on when the system property of its key is "true".
package com.intellij.openapi.util.registry

object Registry {
  @JvmStatic
  fun `is`(key: String): Boolean = java.lang.Boolean.getBoolean(key)
}
