// Stand-in for the host IDE's message bundle. The host's texts are not here: a message is its key, then its parameters.
package com.intellij.ide

object IdeBundle {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = listOf(key, *params).joinToString(" ")
}
