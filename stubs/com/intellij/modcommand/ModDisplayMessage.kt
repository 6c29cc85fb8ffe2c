// Stand-in for the host IDE's mod-command that shows an error message.
package com.intellij.modcommand

data class ModDisplayMessage(val messageText: String) : ModCommand
