// Stand-in for the host IDE's mod-command that copies a text to the clipboard.
package com.intellij.modcommand

class ModCopyToClipboard : ModCommand
