// Stand-in for the host IDE's mod-command that deletes a file.
package com.intellij.modcommand

class ModDeleteFile : ModCommand
