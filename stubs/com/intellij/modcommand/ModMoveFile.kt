// Stand-in for the host IDE's mod-command that moves a file.
package com.intellij.modcommand

class ModMoveFile : ModCommand
