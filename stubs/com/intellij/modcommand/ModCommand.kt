// Stand-in for the host IDE's mod-commands: what an action asks the host to do, as data.
package com.intellij.modcommand

sealed interface ModCommand {
  companion object {
    @JvmStatic
    fun error(message: String): ModCommand = ModDisplayMessage(message)
  }
}
