// Stand-in for the host IDE's mod-command that creates a file.
package com.intellij.modcommand

class ModCreateFile : ModCommand
